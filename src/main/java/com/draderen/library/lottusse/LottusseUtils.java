package com.draderen.library.lottusse;

import org.json.JSONArray;
import org.json.JSONObject;

public class LottusseUtils 
{
	
	/**
	 * Only UPDATED and NO_UPDATE_NEEDED count as up to date; every other status, and null, does
	 * not.
	 */
	public static boolean isUpToDate(final LottusseUpdateStatus status) {
		return (status == LottusseUpdateStatus.UPDATED || status == LottusseUpdateStatus.NO_UPDATE_NEEDED);
	}
	
	
	/*****************************************************
	 * METHODS
	 *****************************************************/
	
	// JSON MAP
	
	public static JSONObject getJSONObject(final JSONObject root, final String... keys) 
	{
		JSONObject result = null;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					result = obj.optJSONObject(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static JSONArray getJSONArray(final JSONObject root, final String... keys) 
	{
		JSONArray result = null;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					result = obj.optJSONArray(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static String getString(final JSONObject root, final String... keys) 
	{
		String result = null;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					// A missing final key gives "" rather than null; only a null root, no keys or
					// a missing object on the way gives null.
					result = obj.optString(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static boolean getBoolean(final JSONObject root, final String... keys) 
	{
		boolean result = false;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					// A missing final key gives false, the same as a null root or a missing object
					// on the way.
					result = obj.optBoolean(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static int getInt(final JSONObject root, final String... keys) 
	{
		int result = 0;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					result = obj.optInt(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static float getFloat(final JSONObject root, final String... keys) 
	{
		float result = 0f;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					// A missing final key gives NaN from optDouble, whereas a null root, no keys or
					// a missing object on the way gives 0.
					result = (float)obj.optDouble(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
	
	public static double getDouble(final JSONObject root, final String... keys) 
	{
		double result = 0;
		
		if(root != null) 
		{
			JSONObject obj = root;
			for(int i = 0; i < keys.length && obj != null; i++) 
			{
				if(i == keys.length - 1) {
					// A missing final key gives NaN, while a null root, no keys or a missing object
					// on the way gives 0.
					result = obj.optDouble(keys[i]);
				} else {
					obj = obj.optJSONObject(keys[i]);
				}
			}
		}
		
		return result;
	}
}
