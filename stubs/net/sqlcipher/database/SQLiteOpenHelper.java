// Stand-in for SQLCipher's SQLiteOpenHelper: opens the database file through the host's SQLite, runs the
// hook around the keying step and creates or upgrades by version. The password is taken and not applied.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

import net.sqlcipher.SQLException;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int newVersion;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            SQLiteDatabaseHook hook) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.newVersion = version;
        this.hook = hook;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.host.isOpen()) {
            return database;
        }
        // SQLCipher opens an in-memory database for a null name, while this stub passes every
        // name, null included, to getDatabasePath.
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        boolean success = false;
        try {
            if (hook != null) {
                hook.preKey(db);
            }
            // SQLCipher keys the database with the password here; the stand-in does not encrypt.
            if (hook != null) {
                hook.postKey(db);
            }
            int version = db.host.getVersion();
            if (version != newVersion) {
                if (version > newVersion) {
                    throw new SQLException("Can't downgrade database from version " + version + " to " + newVersion);
                }
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, newVersion);
                    }
                    db.host.setVersion(newVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            success = true;
        } finally {
            if (!success) {
                db.close();
            }
        }
        // SQLCipher then calls the overridable onOpen, which this stub does not have.
        database = db;
        return db;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
