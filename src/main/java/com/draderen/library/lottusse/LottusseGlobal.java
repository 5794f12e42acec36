/*
 * Builds the global configuration from JSON. It records the appversion of the first "versions"
 * entry, the names of the general structured and binary resources, one LottusseSite per "sites"
 * entry keyed by its "cc" and "lc" joined with "_", and the default site named by "refsite".
 * Resource names start mapped to null; a resource counts as loaded once a setter stores a non-null
 * value under its name. A JSONException anywhere in parsing yields null rather than a partly
 * filled object.
 */
package com.draderen.library.lottusse;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LottusseGlobal
{
	private static final String LOG_TAG = LottusseGlobal.class.getName();
	
	private String						appVersion					= null;
	private LottusseSite				defaultSite					= null;
	private Map<String, LottusseSite>   sites						= new HashMap<String, LottusseSite>();
	private Map<String, LottusseStructuredContent>	structuredContents	= new HashMap<String, LottusseStructuredContent>();
	private Map<String, LottusseBinaryContent>		binaryContents	= new HashMap<String, LottusseBinaryContent>();
	
	
	/*****************************************************
	 * GETTERS
	 *****************************************************/
	public String getLatestAvailableVersion() {
		return appVersion;
	}
	
	public LottusseSite getDefaultSite() {
		return defaultSite;
	}
	
	
	/*****************************************************
	 * METHODS
	 *****************************************************/
	public static LottusseGlobal parseGlobalData(byte[] data)
	{
		LottusseGlobal content = null;
		JSONObject json = null;
		
		try 
		{
			// The bytes are decoded as UTF-8; text that is not valid JSON is logged and the method
			// returns null.
			json = new JSONObject(new String(data, Charset.forName("UTF-8")));
		} 
		catch(JSONException e) 
		{
			Log.e(LOG_TAG, "Error parsing structured content data", e);
		} 
		
		if(json != null) 
		{
			content = parseGlobalJSONObject(json);
		}
		
		return content;
	}
	
	public static LottusseGlobal parseGlobalJSONObject(final JSONObject obj)
	{
		LottusseGlobal content = null;
		
		try
		{
			JSONArray jsonArray = null;
			content = new LottusseGlobal();
			
			JSONArray jsonArrayVersions = obj.getJSONArray("versions");
			// Only the first entry is read, and a missing "versions" array or first entry throws
			// and makes the whole result null.
			JSONObject jsonObjectVersions = jsonArrayVersions.getJSONObject(0);
			content.appVersion = jsonObjectVersions.optString("appversion");
			
			// Keys de recursos de structured content generales. Each list of names is optional: an
			// absent one lists no names.
			jsonArray = obj.optJSONArray("sc");
			for(int i = 0, length = (jsonArray == null) ? 0 : jsonArray.length(); i < length; i++) {
				// A null value marks the name as expected but not yet loaded; names that repeat
				// collapse into one entry.
				content.structuredContents.put(jsonArray.getString(i), null);
			}
			
			// Keys de recursos de binary content generales
			jsonArray = obj.optJSONArray("bc");
			for(int i = 0, length = (jsonArray == null) ? 0 : jsonArray.length(); i < length; i++) {
				content.binaryContents.put(jsonArray.getString(i), null);
			}

			// Keys de recursos de structured content por pais_idioma (sites)
			jsonArray = obj.optJSONArray("sites");
			for(int i = 0, length = jsonArray.length(); i < length; i++) 
			{
				JSONObject site = jsonArray.getJSONObject(i);
				
				String cc = site.getString("cc");
				String lc = site.getString("lc");
				// Example: "cc" "es" and "lc" "ca" give the key "es_ca"; a later site with the
				// same pair replaces the earlier one.
				content.sites.put(new StringBuilder(cc).append("_").append(lc).toString(), LottusseSite.parseSiteJSONObject(site));
			}
			
			// Looked up among the parsed sites, so a "refsite" pair that no site matches leaves
			// defaultSite null without an error.
			content.defaultSite = content.getSite(obj.getJSONObject("refsite").getString("cc"), obj.getJSONObject("refsite").getString("lc"));
			
		} 
		catch(JSONException e) 
		{
			Log.e(LOG_TAG, "Error parsing Globalconfig file", e);
			content = null;
		}
		
		return content;
	}
	
	public LottusseSite getSite(String countryCode, String languageCode)
	{
		// String.valueOf and StringBuilder both turn null into "null", so getSite(null, null)
		// looks up "null_null".
		return sites.get(new StringBuilder(String.valueOf(countryCode)).append("_").append(languageCode).toString());
	}
	
	public boolean isStructuredContentLoaded(String resourceName)
	{
		boolean loaded = false;
		
		// A name that is listed but never set maps to null and reads as not loaded, the same as an
		// unknown name.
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
		// HashMap.keySet is backed by the map, so it changes as contents are set.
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
	
	public Set<LottusseSite> getSites() {
		// Copying into a new set keeps callers from altering the sites map.
		Set<LottusseSite> set = new HashSet<LottusseSite>();
		
		set.addAll(sites.values());
		
		return set;
	}
	
}
