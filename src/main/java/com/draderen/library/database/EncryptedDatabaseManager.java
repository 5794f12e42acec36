/*
 * Wraps a SQLCipher open helper so subclasses only supply the schema callbacks onCreate and
 * onUpgrade, which the inner DatabaseHelper forwards to them. Nothing touches the disk until
 * open(), which first closes any earlier helper, then builds a new one and opens a writable
 * database with the stored secret. getDatabase returns null before open and after close, so
 * callers check isOpen first. DBLOCK is static, so every instance of every subclass shares the
 * same lock.
 */
package com.draderen.library.database;

import android.content.Context;
import android.database.SQLException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base class for database management using SQLCipher android library (https://github.com/guardianproject/android-database-sqlcipher) 
 *
 */
public abstract class EncryptedDatabaseManager {
	
    protected final Context context; 
    /**
     * Replaced on each open(); released by close().
     */
    protected DatabaseHelper databaseHelper;
    /**
     * Null until open() succeeds and again after close().
     */
    protected SQLiteDatabase database;
 
    /**
     * Name of the database
     */
    protected final String databaseName;
    
    /**
     * Version of the database.
     */
    protected final int databaseVersion;
    
    /**
     * Password to access encrypted database.
     */
    private String secret;
    
    /**
     * DB_MUTEX
     */
    protected static final Object[] DBLOCK = new Object[0];
    
	/**
	 * Only stores the arguments; the database is opened lazily by open().
	 */
	public EncryptedDatabaseManager(Context ctx, final String databaseName, int databaseVersion, String secret) 
	{
        this.context = ctx;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
        this.secret = secret;
	}

	public EncryptedDatabaseManager open() throws SQLException {
	    // Closing first means a repeated open releases the previous helper before a new one
	    // replaces it.
	    close();
		databaseHelper = new DatabaseHelper(context);
        // The secret is the SQLCipher key; as SQLiteOpenHelper does, this creates the file if
        // absent and calls onCreate or onUpgrade when the stored version differs from
        // databaseVersion.
        database = databaseHelper.getWritableDatabase(secret);
        return this;
	}
    
    public SQLiteDatabase getDatabase() {
		return database;
	}
    
    public boolean isOpen() {
		return database != null && database.isOpen();
	}
    
    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        // Cleared even when no helper existed, so isOpen reports false afterwards.
        database = null;
    }

	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * A non-static inner class, so it reads the outer databaseName and databaseVersion and can
	 * call the outer callbacks.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context){
            super(context, databaseName, null, databaseVersion);
        }
		
		@Override
        public void onCreate(SQLiteDatabase db) {
			EncryptedDatabaseManager.this.onCreate(db);
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	EncryptedDatabaseManager.this.onUpgrade(db, oldVersion, newVersion);
        }
	}
}
