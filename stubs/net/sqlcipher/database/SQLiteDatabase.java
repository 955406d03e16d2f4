// Stand-in for SQLCipher's SQLiteDatabase: every call goes to the host's android.database.sqlite database.
// The encryption is not rebuilt: no password is applied, the file is plain SQLite.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

public class SQLiteDatabase {

    /** SQLCipher's cursor factory type; the stand-in hands it to the host's SQLite. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase host;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase host) {
        this.host = host;
    }

    /** SQLCipher loads its native library here; the host's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public static void loadLibs(Context context, File workingDir) {
    }

    public void execSQL(String sql) {
        host.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return host.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return host.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return host.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        host.beginTransaction();
    }

    public void setTransactionSuccessful() {
        host.setTransactionSuccessful();
    }

    public void endTransaction() {
        host.endTransaction();
    }

    public void close() {
        host.close();
    }
}
