/*
 * Shortens a URL through the Bitly v3 API, asking for a plain-text reply that holds only the short
 * link.
 */
package com.draderen.library.net;

import java.net.URLEncoder;

public class BitlyNetworkManager extends NetworkManager {

	public static final int ERROR_BITLY_SHORTENING = -300001;
	
	public ServiceResponse bitly_ShortenUrl(String url, String bitlyLogin, String bitlyApiKey)
	{
		ServiceResponse result;
		
		result = this.generic_getStringByGET(
				"https://api.bit.ly/v3/shorten" +
				"?login=" + bitlyLogin +
				"&apiKey=" + bitlyApiKey +
				"&format=txt" +
				"&uri=" + URLEncoder.encode(url) +
				"&sensor=true");

		// A successful fetch is not enough: a null or empty body is turned into
		// ERROR_BITLY_SHORTENING with null data.
		if ((result.responseCode == OK) && 
				((result.responseData == null) || (((String) result.responseData).length() == 0)))
			{
				result.responseCode = ERROR_BITLY_SHORTENING;
				result.responseData = null;
			}
		
		return result;
	}
}
