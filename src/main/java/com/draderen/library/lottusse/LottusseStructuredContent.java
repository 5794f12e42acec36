/*
 * Decodes bytes as UTF-8 JSON into a holder, and getString reads its values through LottusseUtils.
 */
package com.draderen.library.lottusse;

import android.util.Log;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One structured content file: a JSON object.
 */
public class LottusseStructuredContent
{
	private static final String LOG_TAG = LottusseStructuredContent.class.getName();
	
	private JSONObject json = null;
	
	public static LottusseStructuredContent parseStructuredContentData(byte[] data)
	{
		// Stays null when parsing fails, so callers must null-check the result. Text that is valid
		// JSON but not an object, such as an array, also fails here, because JSONObject needs an
		// object.
		LottusseStructuredContent content = null;
		
		try 
		{
			content = new LottusseStructuredContent();
			content.json = new JSONObject(new String(data, Charset.forName("UTF-8")));
		} 
		catch(JSONException e) 
		{
			Log.e(LOG_TAG, "Error parsing structured content data", e);
			// Drops the half-built holder so that no caller ever sees one whose json is null.
			content = null;
		} 
		
		return content;
	}
	
	/**
	 * A value that is a JSON object or array comes back as its JSON text; a missing key gives "".
	 */
	public String getString(String key)
	{
		return LottusseUtils.getString(json, key);
	}
}
