// Stand-in for the SQLCipher class net.sqlcipher.database.SQLiteDatabase: only the members this
// project calls, each handed on to a wrapped android.database.sqlite.SQLiteDatabase (SQLCipher's
// native library does not load on this JVM). The data is NOT encrypted by this stand-in.
package net.sqlcipher.database;

import android.database.Cursor;
import android.database.SQLException;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    public void execSQL(String sql) throws SQLException {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        db.execSQL(sql, bindArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public boolean isOpen() {
        return db.isOpen();
    }
}
