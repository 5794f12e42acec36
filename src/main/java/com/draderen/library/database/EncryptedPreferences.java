/*
 * Stores typed preference values as text in one table of an encrypted database. Each row key is
 * EncryptionUtils.hashMD5 of the caller's key, and each value is a one-character PrefValue tag
 * followed by the value's text. The typed getters read the row through _getString, check the tag,
 * and return the caller's default when the row is absent, the tag is for another type, or parsing
 * fails. Reads and writes open the database lazily under the shared DBLOCK.
 */
package com.draderen.library.database;

import android.content.Context;
import android.database.Cursor;

import com.draderen.library.utils.DLog;
import com.draderen.library.utils.EncryptionUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implementation of EncryptedDatabaseManager to store some string values like SharedPreferences
 * in an encrypted way.
 *
 */
public class EncryptedPreferences extends EncryptedDatabaseManager {

	public static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_TABLE_PREFS = "preferences";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// prefkey is the primary key, so the INSERT OR REPLACE in _setString overwrites an
		// existing row; the column default "e" matches the ERROR tag.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PREFS + " (prefkey VARCHAR(32) NOT NULL PRIMARY KEY," +
				"prefvalue TEXT DEFAULT \"e\");");
	}

	/**
	 * With only version 1, there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public EncryptedPreferences(Context ctx, final String preferencesDatabaseName, String secret) {
		super(ctx, preferencesDatabaseName, DATABASE_VERSION, secret);
	}

	/**
	 * Returns the string value associated with the key, or null if no mapping exists for the given key.
	 * @param prefkey
	 * @return
	 */
	private String _getString(String prefkey) {
		// Stays null when no row matches, which the getters treat as "use the default".
		String returnValue = null;
		Cursor mCursor = null;
        try {
	        // Opened under the writers' lock, so a read never reopens the database under a write.
	        synchronized (DBLOCK) {
	        	if(!isOpen()) {
	    			open();
	    		}
	        }
    		
        	// The single column string is read by SQLite as two columns, so index 1 of the cursor
        	// is prefvalue.
        	mCursor = database.query(false, DATABASE_TABLE_PREFS, new String[] {"prefkey, prefvalue"}, 
    			"prefkey = \"" + EncryptionUtils.hashMD5(prefkey) + "\"",
    			null, null, null, null, null);
    		
        	if (mCursor != null && mCursor.moveToFirst()) {
        		returnValue = mCursor.getString(1);
        	}
        }
        catch(Exception e) {
        	DLog.e("Error", e);
        	// Any failure yields "e", the ERROR tag, which no getter accepts, so each one falls
        	// back to its default.
        	returnValue = PrefValue.ERROR.getChar() + "";
        }
        finally {
            try {
            	// Runs in finally, so the cursor is released on the error path as well.
            	if (mCursor != null && !mCursor.isClosed()) {
		        	mCursor.close();
            	}
        	} catch(Exception e) {}
        }
        
        return returnValue;
	}
	
	public String getPrefString(String prefkey, String defValue) {
		String retVal = defValue;
		String value = _getString(prefkey);
		if(value != null) {
			// Example: "shello" has tag 's' and returns "hello", while "n" returns null whatever
			// the default is; any other tag keeps defValue.
			PrefValue pv = PrefValue.fromChar(value.charAt(0));
			if(pv == PrefValue.STRING) {
				retVal = value.substring(1);
			}
			else if(pv == PrefValue.NULL) {
				retVal = null;
			}
		}

		return retVal;
	}
	
	public int getPrefInt(String prefkey, int defValue) {
		int retVal = defValue;
		String value = _getString(prefkey);
		if(value != null) {
			PrefValue pv = PrefValue.fromChar(value.charAt(0));
			if(pv == PrefValue.INTEGER) {
				try {
					// Example: "i42" gives 42; text that fails to parse is logged and the default
					// is kept.
					retVal = Integer.parseInt(value.substring(1));
				} catch(Exception e) {
					DLog.e("Error", e);
				}
			}
		}
		return retVal;
	}
	
	public long getPrefLong(String prefkey, long defValue) {
		long retVal = defValue;
		String value = _getString(prefkey);
		if(value != null) {
			PrefValue pv = PrefValue.fromChar(value.charAt(0));
			if(pv == PrefValue.LONG) {
				try {
					retVal = Long.parseLong(value.substring(1));
				} catch(Exception e) {
					DLog.e("Error", e);
				}
			}
		}
		return retVal;
	}
	
	public boolean getPrefBoolean(String prefkey, boolean defValue) {
		boolean retVal = defValue;
		String value = _getString(prefkey);
		if(value != null) {
			PrefValue pv = PrefValue.fromChar(value.charAt(0));
			if(pv == PrefValue.BOOL) {
				String b = value.substring(1);
				// Only the exact texts "true" and "false" are accepted; anything else keeps the
				// default.
				if(b.equals("true")) {
					retVal = true;
				} else if(b.equals("false")) {
					retVal = false;
				}
			}
		}
		return retVal;
	}
	
	public double getPrefDouble(String prefkey, double defValue) {
		double retVal = defValue;
		String value = _getString(prefkey);
		if(value != null) {
			PrefValue pv = PrefValue.fromChar(value.charAt(0));
			if(pv == PrefValue.DECIMAL) {
				try {
					// Example: "d3.5" gives 3.5.
					retVal = Double.parseDouble(value.substring(1));
				} catch(Exception e) {
					DLog.e("Error", e);
				}
			}
		}
		return retVal;
	}
	
	private void _setString(String prefkey, PrefValue pv, String newValue) {
        // Opening and writing both happen inside one lock, so concurrent writers cannot reopen the
        // database under one another.
        synchronized (DBLOCK) 
        {
			try {
				if(!isOpen()) {
		    		open();
		    	}
				
				String prefvalue;
				if(pv == PrefValue.NULL) {
					// The NULL tag is stored alone; concatenating the null newValue would give
					// "nnull".
					prefvalue = pv.getChar() + "";
				} else {
					prefvalue = pv.getChar() + newValue;
				}
				
				// values are bound as arguments so quotes in them cannot break the statement
		        database.execSQL("INSERT OR REPLACE INTO " + DATABASE_TABLE_PREFS + 
	        			" (prefkey, prefvalue) VALUES (?, ?)",
	        			new Object[] {EncryptionUtils.hashMD5(prefkey), prefvalue});
			}
			catch(Exception e) {
				// Failures are only logged; the caller receives no error and the previous value
				// stays.
				DLog.e("Error", e);
			}
        }
	}
	
	public void setPrefString(String prefkey, String newValue) {
		if(newValue == null) {
			_setString(prefkey, PrefValue.NULL, newValue);
		} else {
			_setString(prefkey, PrefValue.STRING, newValue);
		}
	}
	
	public void setPrefInt(String prefkey, int newValue) {
		// Example: 42 is stored as "i42".
		_setString(prefkey, PrefValue.INTEGER, String.valueOf(newValue));
	}
	
	public void setPrefLong(String prefkey, long newValue) {
		_setString(prefkey, PrefValue.LONG, String.valueOf(newValue));
	}
	
	public void setPrefDouble(String prefkey, double newValue) {
		_setString(prefkey, PrefValue.DECIMAL, String.valueOf(newValue));
	}
	
	public void setPrefBoolean(String prefkey, boolean newValue) {
		// String.valueOf gives exactly "true" or "false", the two texts getPrefBoolean accepts.
		_setString(prefkey, PrefValue.BOOL, String.valueOf(newValue));
	}
	
	/**
	 * Each constant's char is the tag stored first in a value; the seven tags are distinct, so
	 * fromChar has at most one match.
	 */
	public static enum PrefValue 
	{
		ERROR('e'),
		INTEGER('i'), 
		LONG('l'), 
		BOOL('b'), 
		STRING('s'),
		DECIMAL('d'),
		NULL('n');

		private final char c;
		
		private PrefValue(char c) {
	        this.c = c;
	    }

	    public char getChar() { 
	    	return c; 
	    }
	    
	    /**
	     * Scans the constants in order; a char matching no tag throws IllegalArgumentException.
	     */
	    public static PrefValue fromChar(char c) {
	        PrefValue matchedVal = null;
	        for (PrefValue v : PrefValue.values()) {
	            if (c == v.getChar()) {
	            	matchedVal = v;
	                break;
	            }
	        }
	        if ( matchedVal != null)
	            return matchedVal;
	        else
	            throw new IllegalArgumentException("Unsuppoted char type: " + c);
	    }
	}
}
