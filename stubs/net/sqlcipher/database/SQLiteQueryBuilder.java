// Stand-in for SQLCipher's SQLiteQueryBuilder: builds and runs the query with the host's
// android.database.sqlite.SQLiteQueryBuilder on the (unencrypted) host database.
package net.sqlcipher.database;

import android.database.Cursor;

import java.util.Map;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder host = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        host.setTables(inTables);
    }

    public void setProjectionMap(Map<String, String> columnMap) {
        host.setProjectionMap(columnMap);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return host.query(db.host, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
