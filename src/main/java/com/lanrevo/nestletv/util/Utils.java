/*
 * Reads the channel list, the download list and the image base URL from the "webservices"
 * structured content held by the Lottusse singleton. It turns them into domain objects or full
 * image URLs. Each JSON list is parsed all or nothing: a malformed array or a missing key in any
 * entry makes the method return null instead of a partial list, so callers must check for null.
 */
package com.lanrevo.nestletv.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.draderen.library.lottusse.Lottusse;
import com.lanrevo.nestletv.domain.AppNestle;
import com.lanrevo.nestletv.domain.ChannelNestle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class which implements utils methods.
 */

public class Utils {
	
	/**
	 * Builds the URL of an image for the screen density of the device.
	 * 
	 * @return
	 *		<p>URL of the image under the base URL and the density folder</p>
	 */
	public static String getUrlImage(Context context, String urlImage) {
		
    	String baseUrl = Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString("baseUrl");

    	String urlDensity;
    	// Only medium, high and extra-high densities have their own folders. Any other value, such
    	// as DENSITY_LOW or DENSITY_XXHIGH, falls to the default and uses xhdpi.
    	switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			urlDensity = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			urlDensity = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			urlDensity = "xhdpi";
			break;
		default:
			urlDensity = "xhdpi";
			break;
		}

    	// For a base URL B, a high-density screen and the path a.png, the result is B/hdpi/a.png.
    	// No slash check is made, so a base URL that ends in a slash gives a double slash.
    	return (baseUrl+"/"+urlDensity+"/"+urlImage);
	}
	
	public static List<ChannelNestle> getAllChannels(){
		List<ChannelNestle>  channelList = new ArrayList<ChannelNestle>();
		
		// The "channels" entry holds a JSON array as a string; an empty array gives an empty list.
		String jsonChannelString = Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString(Constants.CHANNEL);
		
		try {
			JSONArray jsonChannelArray = new JSONArray(jsonChannelString);
				
			for (int i = 0; i < jsonChannelArray.length(); i++) {
				JSONObject jsonObjChannel = jsonChannelArray.getJSONObject(i);
				
				// getString throws a JSONException when an entry lacks any of these eight keys,
				// and that ends the loop for every entry.
				ChannelNestle channel = new ChannelNestle(jsonObjChannel.getString("mmmID"),
						jsonObjChannel.getString("name"), 
						jsonObjChannel.getString("url"), 
						jsonObjChannel.getString("imgName"), 
						jsonObjChannel.getString("imgBack"), 
						jsonObjChannel.getString("imgHeaderBack"),
						jsonObjChannel.getString("imgHeaderTitle"),
						jsonObjChannel.getString("imgHeaderLogo"));
				
				channelList.add(channel);
			}
			
		} catch (JSONException e) {
			// Entries already parsed are thrown away along with the list.
			channelList = null;
		}
		
		return channelList;
	}
	
	public static List<AppNestle> getAllApps(){
		List<AppNestle> applList = new ArrayList<AppNestle>();
		
		// Parsed the same way as the channels, from the "download" entry, with the keys name, url
		// and img for each app.
		String jsonAppString = Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString(Constants.DOWNLOAD);
		
		try {
			JSONArray jsonAppArray = new JSONArray(jsonAppString);
				
			for (int i = 0; i < jsonAppArray.length(); i++) {
				JSONObject jsonObjApp = jsonAppArray.getJSONObject(i);
				
				AppNestle appNestle = new AppNestle(jsonObjApp.getString("name"), 
						jsonObjApp.getString("url"), 
						jsonObjApp.getString("img")); 
				
				applList.add(appNestle);
			}
			
		} catch (JSONException e) {
			applList = null;
		}
		
		return applList;
	}
}
