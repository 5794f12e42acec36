/*
 * Static helpers that read and write single values in a named SharedPreferences file, opened in
 * private mode on every call. key names the file and field the entry. Booleans are stored as ints
 * 1/0, and doubles as floats, so values must be read back with the matching helper. Each setter
 * writes one field and commits synchronously.
 */
package com.draderen.library.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedPreferences {
	
	public static String getString(Context context, String key, String field, String defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return tmp.getString(field, defaultValue);
	}
	public static boolean getBoolean(Context context, String key, String field, boolean defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		int value = tmp.getInt(field, defaultValue ? 1:0); // el boolean se guarda como int (1/0)
		// Only a stored 1 reads as true; any other int, such as 2, reads as false.
		return (value == 1 ? true:false);
	}
	public static double getDouble(Context context, String key, String field, double defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Shares the float entry with getFloat and set(double), so a double round-trips through
		// float: 0.1 comes back as 0.10000000149011612.
		return tmp.getFloat(field, (float)defaultValue);  //Bug: en android el formato decimal no es double, es float!
	}
	public static float getFloat(Context context, String key, String field, float defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return tmp.getFloat(field, defaultValue);
	}
	public static long getLong(Context context, String key, String field, long defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return tmp.getLong(field, defaultValue);
	}
	public static int getInt(Context context, String key, String field, int defaultValue) {
		SharedPreferences tmp;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return tmp.getInt(field, defaultValue);
	}
	
	
	
	// ----- SETTERS -----
	
	public static void set(Context context, String key, String field, String value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		tmpEditor.putString(field, value);
		// commit() writes to storage on the calling thread; its success result is discarded.
		tmpEditor.commit();
	}
	public static void set(Context context, String key, String field, boolean value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		tmpEditor.putInt(field, value ? 1:0); // el boolean se guarda como int (1/0)
		tmpEditor.commit();
	}
	public static void set(Context context, String key, String field, long value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		tmpEditor.putLong(field, value);
		tmpEditor.commit();
	}
	public static void set(Context context, String key, String field, double value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		// Because the value is stored as a float, getFloat and getDouble can both read this field.
		tmpEditor.putFloat(field, (float)value);    //Bug: en android el formato decimal no es double, es float!
		tmpEditor.commit();
	}
	public static void set(Context context, String key, String field, float value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		tmpEditor.putFloat(field, value);
		tmpEditor.commit();
	}
	public static void set(Context context, String key, String field, int value) {
		SharedPreferences tmp;
		SharedPreferences.Editor tmpEditor;
		tmp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		tmpEditor = tmp.edit();
		tmpEditor.putInt(field, value);
		tmpEditor.commit();
	}
}
