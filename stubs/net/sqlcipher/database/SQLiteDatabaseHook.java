// Stand-in for SQLCipher's SQLiteDatabaseHook: SQLiteOpenHelper calls preKey before and postKey after
// the point where SQLCipher applies the key (the stand-in applies no key: nothing is encrypted).
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
