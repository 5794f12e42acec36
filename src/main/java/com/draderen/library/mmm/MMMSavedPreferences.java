/*
 * Keeps library settings and the device identity in one private SharedPreferences file, read and
 * written through static typed accessors, one pair per key. The accessors fall into protected fake
 * overrides, package-private internal values and public user settings. Every read passes through
 * one of four typed getters, and every write through one of four putters that reopen the file and
 * commit synchronously. Booleans are stored as int 1 or 0 and doubles are narrowed to float, so
 * each key must always be read through its matching helper.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.UUID;

public class MMMSavedPreferences {

	 /**
	  * Name of the single preferences file behind every accessor here.
	  */
	 public final static String PREFS_NAME = "MMMSavedPreferences";
	
	 // Faking properties
	
	 protected static boolean isFakingEnabled (Context context) {
		 // Stored as int 1 or 0; false when never set.
		 return getBooleanPreference(context, PREFS_NAME, "fakingEnabled", false);
	 }
	 
	 protected static void setFakingEnabled (final Context context, final boolean myFakingEnabled) {
		 putBooleanPreference(context, PREFS_NAME, "fakingEnabled", myFakingEnabled);
	 }
	 
	 protected static String getFakeApiKey (Context context) {
		 // Fake overrides return null when unset, unlike apiKey and appName, which return an empty
		 // string.
		 return getStringPreference(context, PREFS_NAME, "fakeApiKey", null);
	 }
	 
	 protected static void setFakeApiKey (final Context context, final String myFakeApiKey) {
		 putStringPreference(context, PREFS_NAME, "fakeApiKey", myFakeApiKey);
	 }
	 
	 protected static String getFakePackageName (Context context) {
		 return getStringPreference(context, PREFS_NAME, "fakePackageName", null);
	 }
	 
	 protected static void setFakePackageName (final Context context, final String myFakePackageName) {
		 putStringPreference(context, PREFS_NAME, "fakePackageName", myFakePackageName);
	 }
	 
	 protected static String getFakeMMMVersion (Context context) {
		 return getStringPreference(context, PREFS_NAME, "fakeMMMVersion", null);
	 }
	 
	 protected static void setFakeMMMVersion (final Context context, final String myFakeMMMVersion) {
		 putStringPreference(context, PREFS_NAME, "fakeMMMVersion", myFakeMMMVersion);
	 }
	 
	 protected static String getFakeOSVersion (Context context) {
		 return getStringPreference(context, PREFS_NAME, "fakeOSVersion", null);
	 }
	 
	 protected static void setFakeOSVersion (final Context context, final String myFakeOSVersion) {
		 putStringPreference(context, PREFS_NAME, "fakeOSVersion", myFakeOSVersion);
	 }
	 
	 protected static String getFakeAppVersion (Context context) {
		 return getStringPreference(context, PREFS_NAME, "fakeAppVersion", null);
	 }
	 
	 protected static void setFakeAppVersion (final Context context, final String myFakeAppVersion) {
		 putStringPreference(context, PREFS_NAME, "fakeAppVersion", myFakeAppVersion);
	 }
	 
	 // Private properties
	 
	 static String getApiKey (Context context) {
		 return getStringPreference(context, PREFS_NAME, "apiKey", "");
	 }
	 
	 static void setApiKey (final Context context, final String value) {
		 putStringPreference(context, PREFS_NAME, "apiKey", value);
	 }
	 
	 static String getAppName (Context context) {
		 return getStringPreference(context, PREFS_NAME, "appName", "");
	 }
	 
	 static void setAppName (final Context context, final String value) {
		 putStringPreference(context, PREFS_NAME, "appName", value);
	 }
	 
	 static String getDefaultActivityToLoad (Context context) {
		 // Returns null when unset, not an empty string.
		 return getStringPreference(context, PREFS_NAME, "defaultActivityToLoad", null);
	 }
	 
	 static void setDefaultActivityToLoad (final Context context, final String value) {
		 putStringPreference(context, PREFS_NAME, "defaultActivityToLoad", value);
	 }
	 
	 // Public properties
	 
	 public static boolean isMMMEnabled (Context context) {
		 // True when never set, so the feature counts as enabled until it is turned off.
		 return getBooleanPreference(context, PREFS_NAME, "mmmEnabled", true);
	 }
	 
	 public static void setMMMEnabled (final Context context, final boolean mymmmEnabled) {
		 putBooleanPreference(context, PREFS_NAME, "mmmEnabled", mymmmEnabled);
	 }
	 
	 public static String getMID (Context context) {
		 // Generated on the first read: the UUID string plus the package name is passed to
		 // MMM.sha1Hex and the result is saved, so later calls return the same ID until the
		 // preferences are cleared.
		 String mid = getStringPreference(context, PREFS_NAME, "m_ID", null);
		 if (mid == null) {
			 UUID uuid = UUID.randomUUID();
			 if (uuid != null) {
				 mid = MMM.sha1Hex("" + uuid.toString() + context.getPackageName());
				 putStringPreference(context, PREFS_NAME, "m_ID", mid);
			 }
		 }
		 return mid;
	 }
	 
	 static String getLastCheckIn (Context context) {
		 // Kept as a string; empty when no check-in has been stored.
		 return getStringPreference(context, PREFS_NAME, "lastCheckIn", "");
	 }
	 
	 static void setLastCheckIn (final Context context, final String value) {
		 putStringPreference(context, PREFS_NAME, "lastCheckIn", value);
	 }
	 
	 public static String getToken (Context context) {
		 // getToken is public but setToken is package-private, so only this package writes the
		 // token.
		 return getStringPreference(context, PREFS_NAME, "token", "");
	 }
	 
	 static void setToken (final Context context, final String value) {
		 putStringPreference(context, PREFS_NAME, "token", value);
	 }
	 
	 public static String getUserId (Context context) {
		 return getStringPreference(context, PREFS_NAME, "user_ID", "");
	 }
	 
	 public static void setUserId (final Context context, final String myUserId) {
		 putStringPreference(context, PREFS_NAME, "user_ID", myUserId);
	 }
	 
	 public static String getCountryCode (Context context) {
		 // The fallback is computed on every call, even when a code is already stored, because
		 // Java evaluates the argument before the lookup.
		 return getStringPreference(context, PREFS_NAME, "countryCode", MMM.getDefaultCountryCode(context));
	 }
	 
	 public static void setCountryCode (final Context context, final String myCountryCode) {
		 putStringPreference(context, PREFS_NAME, "countryCode", myCountryCode);
	 }
	
	 public static String getLanguageCode (Context context) {
		 return getStringPreference(context, PREFS_NAME, "languageCode", MMM.getDefaultLanguageCode(context));
	 }
	 
	 public static void setLanguageCode (final Context context, final String myLanguageCode) {
		 putStringPreference(context, PREFS_NAME, "languageCode", myLanguageCode);
	 }
	 
	 public static int getTimezoneOffset (Context context) {
		 // Stored as an int under the key timezone, with MMM.getDefaultTimezoneOffset as the
		 // fallback.
		 return getIntPreference(context, PREFS_NAME, "timezone", MMM.getDefaultTimezoneOffset(context));
	 }
	 
	 public static void setTimezoneOffset (final Context context, final int myTimezone) {
		 putIntPreference(context, PREFS_NAME, "timezone", myTimezone);
	 }
	 
	 public static double getLocationLatitude (Context context) {
		 // Defaults to 0.0 and passes through float storage, so the value read back has only float
		 // precision.
		 return getDoublePreference(context, PREFS_NAME, "locationLatitude", 0.0);
	 }
	 
	 public static void setLocationLatitude (final Context context, final double myLocationLatitude) {
		 putDoublePreference(context, PREFS_NAME, "locationLatitude", myLocationLatitude);
	 }
	 
	 public static double getLocationLongitude (Context context) {
		 return getDoublePreference(context, PREFS_NAME, "locationLongitude", 0.0);
	 }
	 
	 public static void setLocationLongitude (final Context context, final double myLocationLongitude) {
		 putDoublePreference(context, PREFS_NAME, "locationLongitude", myLocationLongitude);
	 }
	
	 public static int getIconResourceId (Context context) {
		 // 0 when no icon resource has been stored.
		 return getIntPreference(context, PREFS_NAME, "iconResourceId", 0);
	 }
	 
	 public static void setIconResourceId (final Context context, final int myIconResourceId) {
		 putIntPreference(context, PREFS_NAME, "iconResourceId", myIconResourceId);
	 }
	 
	 public static boolean isSoundEnabled (Context context) {
		 // Sound, vibration and light all default to true when unset.
		 return getBooleanPreference(context, PREFS_NAME, "soundEnabled", true);
	 }
	 
	 public static void setSoundEnabled (final Context context, final boolean mySoundEnabled) {
		 putBooleanPreference(context, PREFS_NAME, "soundEnabled", mySoundEnabled);
	 }
	
	 public static boolean isVibrationEnabled (Context context) {
		 return getBooleanPreference(context, PREFS_NAME, "vibrationEnabled", true);
	 }
	 
	 public static void setVibrationEnabled (final Context context, final boolean myVibrationEnabled) {
		 putBooleanPreference(context, PREFS_NAME, "vibrationEnabled", myVibrationEnabled);
	 }
	 
	 public static int getLedColor (Context context) {
		 // Defaults to Color.WHITE, which is opaque white.
		 return getIntPreference(context, PREFS_NAME, "ledARGB", Color.WHITE);
	 }
	 
	 public static void setLedColor (final Context context, final int myLedARGB) {
		 putIntPreference(context, PREFS_NAME, "ledARGB", myLedARGB);
	 }
	 
	 public static boolean isLightEnabled (Context context) {
		 return getBooleanPreference(context, PREFS_NAME, "lightEnabled", true);
	 }
	 
	 public static void setLightEnabled (final Context context, final boolean myLightEnabled) {
		 putBooleanPreference(context, PREFS_NAME, "lightEnabled", myLightEnabled);
	 }
	 
	 // Setters and Getters for preferences
	 
	 private static String getStringPreference (final Context context, final String prefsName, final String key, final String defaultValue) {
		 // Mode 0 is Context.MODE_PRIVATE, and the file is looked up again on every call.
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 return sp.getString(key, defaultValue);
	 }
	 
	 private static boolean getBooleanPreference (final Context context, final String prefsName, final String key, final boolean defaultValue) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 // Any stored int other than 1 reads as false, and reading these keys with getBoolean
		 // directly would throw ClassCastException because they hold ints.
		 return sp.getInt(key, defaultValue ? 1 : 0) == 1;
	 }
	 
	 private static double getDoublePreference (final Context context, final String prefsName, final String key, final double defaultValue) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 // The float is widened back to double, so a stored 0.1 comes back as 0.10000000149011612.
		 return sp.getFloat(key, (float) defaultValue);
	 }
	 
	 private static int getIntPreference (final Context context, final String prefsName,  final String key, final int defaultValue) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 return sp.getInt(key, defaultValue);
	 }
	 
	 private static void putStringPreference (final Context context, final String prefsName, final String key, final String value) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putString(key, value);
		 // commit writes the change to disk before returning.
		 editor.commit();
	 }
	 
	 private static void putBooleanPreference (final Context context, final String prefsName, final String key, final boolean value) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 SharedPreferences.Editor editor = sp.edit();
		 // Encoded as 1 or 0 to match getBooleanPreference.
		 editor.putInt(key, value ? 1 : 0);
		 editor.commit();
	 }
	 
	 private static void putDoublePreference (final Context context, final String prefsName, final String key,  final double value) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 SharedPreferences.Editor editor = sp.edit();
		 // Narrowed to float, which keeps only about seven significant digits.
		 editor.putFloat(key, (float) value);
		 editor.commit();
	 }
	 
	 private static void putIntPreference (final Context context, final String prefsName, final String key, final int value) {
		 SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putInt(key, value);
		 editor.commit();
	 }
	 
}
