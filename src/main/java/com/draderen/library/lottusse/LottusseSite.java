/*
 * Holds one site's descriptive fields and the resources tied to it, parsed from JSON. The names
 * "cc", "cn", "lc" and "ln" fill the four text fields, and the resource names come from "sc" and
 * "bc". "translation" is always added as a structured resource name. Each name maps to null until
 * setStructuredContent or setBinaryContent stores a resource, and the loaded checks test for that
 * non-null value. The translation methods are shortcuts for that one entry.
 */
package com.draderen.library.lottusse;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LottusseSite 
{
	private static final String LOG_TAG = LottusseSite.class.getName();
	
	private String									countryCode				= null;
	private String									countryName				= null;
	private String									languageCode			= null;
	private String									languageName			= null;
	private Map<String, LottusseStructuredContent>	structuredContents		= new HashMap<String, LottusseStructuredContent>();
	private Map<String, LottusseBinaryContent>		binaryContents			= new HashMap<String, LottusseBinaryContent>();
	
	
	
	/*****************************************************
	 * GETTERS
	 *****************************************************/
	public String getCountryCode() {
		return countryCode;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public String getLanguageCode() {
		return languageCode;
	}
	
	public String getLanguageName() {
		return languageName;
	}
	
	
	/*****************************************************
	 * METHODS
	 *****************************************************/
	public static LottusseSite parseSiteData(byte[] data)
	{
		LottusseSite content = null;
		JSONObject json = null;
		
		try 
		{
			// Decoded as UTF-8; invalid JSON is logged and the method returns null.
			json = new JSONObject(new String(data, Charset.forName("UTF-8")));
		} 
		catch(JSONException e) 
		{
			Log.e(LOG_TAG, "Error parsing structured content data", e);
		} 
		
		if(json != null) 
		{
			content = parseSiteJSONObject(json);
		}
		
		return content;
	}
	
	public static LottusseSite parseSiteJSONObject(final JSONObject obj)
	{
		LottusseSite site = null;
		
		try 
		{
			JSONArray jsonArray = null;
			site = new LottusseSite();
			
			// optString returns "" for an absent key, so a parsed site never has null text fields.
			site.countryCode	= obj.optString("cc");
			site.countryName	= obj.optString("cn");
			site.languageCode	= obj.optString("lc");
			site.languageName	= obj.optString("ln");
			
			// translation by default
			site.structuredContents.put("translation", null);
			
			// Keys de recursos de structured content agregados para el idioma country. (especifico de country/language)
			// Each list of names is optional: an absent one adds no names.
			jsonArray = obj.optJSONArray("sc");
			// A "translation" listed here only rewrites its existing null entry, so the name is
			// never duplicated.
			for(int i = 0, length = (jsonArray == null) ? 0 : jsonArray.length(); i < length; i++) {
				site.structuredContents.put(jsonArray.getString(i), null);
			}
			
			// Keys de recursos de binary content con los cuales se asociaron. (especifico de country/language)
			jsonArray = obj.optJSONArray("bc");
			for(int i = 0, length = (jsonArray == null) ? 0 : jsonArray.length(); i < length; i++) {
				site.binaryContents.put(jsonArray.getString(i), null);
			}
			
		} 
		catch(JSONException e) 
		{
			// A failure discards the whole site rather than keeping the names read so far.
			Log.e(LOG_TAG, "Error parsing Site file ", e);
			site = null;
		}
		
		return site;
	}
	
	public boolean isStructuredContentLoaded(String resourceName)
	{
		boolean loaded = false;
		
		LottusseStructuredContent sc = structuredContents.get(resourceName);
		if(sc != null)
		{
			loaded = true;
		}
		
		return loaded;
	}
	
	public LottusseStructuredContent getStructuredContent(String resourceName)
	{
		return structuredContents.get(resourceName);
	}
	
	public void setStructuredContent(String resourceName, LottusseStructuredContent resource)
	{
		structuredContents.put(resourceName, resource);
	}
	
	public Set<String> getStructuredContentNames() 
	{
		// The returned set is backed by the map, so it reflects later setters.
		return structuredContents.keySet();
	}
	
	public boolean isBinaryContentLoaded(String resourceName)
	{
		boolean loaded = false;
		
		LottusseBinaryContent sc = binaryContents.get(resourceName);
		if(sc != null)
		{
			loaded = true;
		}
		
		return loaded;
	}
	
	public LottusseBinaryContent getBinaryContent(String resourceName)
	{
		return binaryContents.get(resourceName);
	}
	
	public void setBinaryContent(String resourceName, LottusseBinaryContent resource)
	{
		binaryContents.put(resourceName, resource);
	}
	
	public Set<String> getBinaryContentNames() 
	{
		return binaryContents.keySet();
	}
	
	public boolean isTranslationLoaded() {
		// True only after setStructuredContent stores a non-null value under "translation"; right
		// after parsing it is false.
		return isStructuredContentLoaded("translation");
	}
	
	public LottusseStructuredContent getTranslation() {
		return getStructuredContent("translation");
	}
	
}
