package com.draderen.library.lottusse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class contains some methods for save and read lottusse's preferences as 
 * countryCode, languageCode, and the timestamp of the files downloaded from lottusse server.
 *
 */
public class LottusseSavedPreferences {

	/**
	 * All values live in one SharedPreferences file with this name.
	 */
	public static final String PREFS_NAME = "LottusseSavedPreferences";
    
    /**
     * Returns the saved country code preference value.
     * @param ctx
     * @return the country code.
     */
    protected static String getSelectedCountryCode(Context ctx) {
    	String cc = null;
    	// null when no country has been saved yet.
    	cc = readString(ctx, PREFS_NAME, "lottussePrefsCountry", cc);
    	return cc;
    }
    
    /**
     * Write the country code preference value.
     * @param ctx
     * @param countryCode
     */
    protected static void setSelectedCountryCode(Context ctx, String countryCode) {
    	writeString(ctx, PREFS_NAME, "lottussePrefsCountry", countryCode);
    }
    
    /**
     * Returns the saved language code preference value.
     * @param ctx
     * @return the language code.
     */
    protected static String getSelectedLanguageCode(Context ctx) {
    	String cc = null;
    	cc = readString(ctx, PREFS_NAME, "lottussePrefsLanguage", cc);
    	return cc;
    }
    
    /**
     * Write the language code preference value.
     * @param ctx
     * @param languageCode
     */
    protected static void setSelectedLanguageCode(Context ctx, String languageCode) {
    	writeString(ctx, PREFS_NAME, "lottussePrefsLanguage", languageCode);
    }
 
    /**
     * Returns the timestamp of a saved file.
     * @param ctx
     * @param fileName
     * @return
     */
    public static long getFileTimestamp(Context ctx, String fileName) {
    	long timestamp = 0;
    	// The key is the prefix followed by the file name, e.g. "a.json" gives
    	// "lottussePrefsTimestampa.json"; 0 when never written.
    	return readLong(ctx, PREFS_NAME, "lottussePrefsTimestamp" + fileName, timestamp);
    }
    
    /**
     * Write the timestamp value in shared pref.
     * @param ctx
     */
    public static void setFileTimestamp(Context ctx, String fileName, final long timestamp) {
    	writeLong(ctx, PREFS_NAME, "lottussePrefsTimestamp" + fileName, timestamp);
    }
    
    // Read String from SharedPreferences
    private static String readString(Context ctx, final String prefsname, final String key, final String defValue) {
    	String str = null;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = ctx.getSharedPreferences(prefsname, 0);
        str = sp.getString(key, defValue);
        return str;
    }
    
    // Read Long
    private static long readLong(Context ctx, final String prefsname, final String key, final long defValue) {
    	long l = 0;
        SharedPreferences sp = ctx.getSharedPreferences(prefsname, 0);
        l = sp.getLong(key, defValue);
        return l;
    }
 
    // Save String to SharedPreferences
	private static void writeString(Context ctx, final String prefsname, final String key, final String value) {
		SharedPreferences settings = ctx.getSharedPreferences(prefsname, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the caller blocks until the value is stored; its
		// boolean result is ignored.
		editor.commit();
	}
	
	// Save Long to SharedPreferences
	private static void writeLong(Context ctx, final String prefsname, final String key, final long value) {
		SharedPreferences settings = ctx.getSharedPreferences(prefsname, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		// Synchronous like writeString; a timestamp read right after this call sees the new value.
		editor.commit();
	}
}
