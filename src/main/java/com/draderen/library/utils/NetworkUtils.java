package com.draderen.library.utils;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Class containing generic and common utilities methods for Android apps like URL generation and
 * parsing methods.
 * </p>
 * 
 */
public class NetworkUtils {

    /**
     * <p>
     * Class for storing a <b>Location</b> and its current <b>Address</b>, obtained from parsing
     * geocoding responses received from Google Servers.
     * </p>
     */
    public static class AddressLocation {

        /**
         * The string address when the location is obtained. Can be anything from the complete
         * address to a country.
         */
        public String address;

        /**
         * The location obtained using as reference the address.
         */
        public Location location;

        /**
         * Default constructor.
         */
        public AddressLocation() {
            // Every instance holds a non-null Location, so the parsers can set latitude and
            // longitude on it directly.
            this.location = new Location("");
        }
    }

    /**
     * Generates a URL configured to call a Google geocoding service for the given address. The
     * response can be passed to {@link #getFirstLocationFromGeocodingResponse(JSONObject)}.
     * 
     * @param addressToGeocode The address to geocode.
     * @return Generated URL, or null if the address is null
     */
    public static URL generateGoogleGeocodingUrl(String addressToGeocode) {
        URL url = null;

        // A null address gives null. An encoding or URL error is logged and also gives null.
        if (addressToGeocode != null) {
            try {
                // The address is form-encoded as UTF-8, so a space becomes '+' and a comma becomes
                // "%2C".
                url = new URL("http://maps.google.com/maps/api/geocode/json?address="
                              + URLEncoder.encode(addressToGeocode, "UTF-8") + "&sensor=true");
            } catch (MalformedURLException e) {
                DLog.e(e);
            } catch (UnsupportedEncodingException e) {
                DLog.e(e);
            }
        }
        return url;
    }

    /**
     * Generates a String URL configurated for making a map route requests, given two points, using
     * Google.
     * 
     * @param from starting location
     * @param to destination location
     * @return Generated URL
     */
    public static URL generateGoogleRouteURL(Location from, Location to) {
        // Both locations must be non-null.
        return generateGoogleRouteURL(from.getLatitude(), from.getLongitude(), to.getLatitude(),
            to.getLongitude());
    }

    /**
     * Generates a String URL configurated for making a map route requests, given two points, using
     * Google.
     * 
     * @param latFrom starting latitude
     * @param lngFrom starting longitude
     * @param latTo destination latitude
     * @param lngTo destination longitude
     * @return Generated URL
     */
    public static URL generateGoogleRouteURL(double latFrom, double lngFrom, double latTo,
                                             double lngTo) {
        URL url = null;

        try {
            // Coordinates are appended with Double.toString and are not encoded, e.g.
            // "-41.14586,-71.310972". Very small values come out in exponent form such as
            // "1.0E-5".
            url = new URL("http://maps.google.com/maps/api/directions/json?origin="
                          + latFrom + "," + lngFrom + "&destination=" + latTo + "," + lngTo
                          + "&sensor=true");
        } catch (MalformedURLException e) {
            DLog.e(e);
        }
        return url;
    }

    /**
     * Generates a String URL configured to call a Google reverse geocoding service. The response
     * can be passed to {@link #getFirstLocationFromReverseGeocodingResponse(JSONObject)}.
     * 
     * @param location The location to reverse geocode.
     * @return Generated URL
     */
    public static URL generateGoogleReverseGeocodingURL(Location location) {
        // The location must be non-null.
        return generateGoogleReverseGeocodingURL(location.getLatitude(), location.getLongitude());
    }

    /**
     * Generates a String URL configured to call a Google reverse geocoding service. The response
     * can be passed to {@link #getFirstLocationFromReverseGeocodingResponse(JSONObject)}.
     * 
     * @param latitude The latitude to reverse geocode.
     * @param longitude The longitude to reverse geocode.
     * @return Generated URL
     */
    public static URL generateGoogleReverseGeocodingURL(double latitude, double longitude) {
        URL url = null;

        try {
            url = new URL("http://maps.google.com/maps/api/geocode/json?latlng="
                          + latitude + "," + longitude + "&sensor=true");
        } catch (MalformedURLException e) {
            DLog.e(e);
        }
        return url;
    }

    /**
     * Obtains the address and location of the first result of the received geocoding response.
     * 
     * @param geocodingResponse The response received from google via a geocoding request.
     * @return The location found or null, if could not be parsed.
     */
    public static AddressLocation getFirstLocationFromGeocodingResponse(JSONObject geocodingResponse) {
        AddressLocation addressLocation = null;

        try {
            // A missing "status" key throws and is caught below. A status other than "OK" or an
            // empty "results" array leaves the result null.
            if (geocodingResponse.getString("status").equals("OK")) {
                final JSONArray itemArray = geocodingResponse.getJSONArray("results");

                if (itemArray.length() > 0) {
                    // gets the first one
                    final JSONObject jsonObject = itemArray.getJSONObject(0);
                    addressLocation = new AddressLocation();
                    addressLocation.address = jsonObject.getString("formatted_address");

                    final JSONObject locationObject = jsonObject.getJSONObject("geometry")
                            .getJSONObject("location");
                    addressLocation.location.setLatitude(locationObject.getDouble("lat"));
                    addressLocation.location.setLongitude(locationObject.getDouble("lng"));
                }
            }

        } catch (Exception e) {
            // Any parse failure, such as a missing key or wrong type, is logged. The partly filled
            // object is discarded and null is returned.
            DLog.e(e);
            addressLocation = null;
        }

        return addressLocation;
    }

    /**
     * Returns an empty list for "OK" with no results, and null for any other status. One malformed
     * entry throws, and the whole list is discarded as null.
     */
    public static List<AddressLocation> getAllLocationsFromGeocodingResponse(JSONObject geocodingResponse) {
        List<AddressLocation> list = null;

        try {
            if (geocodingResponse.getString("status").equals("OK")) {
                final JSONArray itemArray = geocodingResponse.getJSONArray("results");
                final int count = itemArray.length();

                if (count > 0) {
                    list = new ArrayList<AddressLocation>(count);

                    for (int i = 0; i < count; i++) {
                        final AddressLocation addressLocation = new AddressLocation();

                        final JSONObject jsonObject = itemArray.getJSONObject(i);
                        addressLocation.address = jsonObject.getString("formatted_address");

                        final JSONObject locationObject = jsonObject.getJSONObject("geometry")
                                .getJSONObject("location");
                        addressLocation.location.setLatitude(locationObject.getDouble("lat"));
                        addressLocation.location.setLongitude(locationObject.getDouble("lng"));

                        list.add(addressLocation);
                    }
                } else {
                    // An empty list rather than null, so callers can tell "no matches" apart from
                    // a failed parse.
                    list = new ArrayList<AddressLocation>();
                }
            }

        } catch (Exception e) {
            DLog.e(e);
            list = null;
        }

        return list;
    }

    /**
     * Reverse geocoding responses have the same shape, so parsing is shared.
     */
    public static AddressLocation getFirstLocationFromReverseGeocodingResponse(JSONObject geocodingResponse) {
        return getFirstLocationFromGeocodingResponse(geocodingResponse);
    }

    public static List<AddressLocation> getAllLocationsFromReverseGeocodingResponse(JSONObject geocodingResponse) {
        return getAllLocationsFromGeocodingResponse(geocodingResponse);
    }

    /**
     * Returns the only region from the address corresponding to this geocoded location
     * 
     * @param geocodingResponse the response received from a geocoding request
     * @return a region like "US"
     */
    public static String getRegionFromGeocodingResponse(JSONObject geocodingResponse) {
        // Scans results and their components in order and returns the short_name of the first
        // component whose first type is "country". Types after the first are not checked.
        String region = null;
        try {
            if (geocodingResponse.getString("status").equals("OK")) {
                final JSONArray itemArray = geocodingResponse.getJSONArray("results");
                final int size = itemArray.length();
                for (int i = 0; i < size; i++) {
                    final JSONArray addressComponents = itemArray.getJSONObject(i)
                        .getJSONArray("address_components");
                    final int s = addressComponents.length();
                    for (int j = 0; j < s; j++) {
                        final JSONObject addressComponent = addressComponents.getJSONObject(j);
                        final JSONArray types = addressComponent.getJSONArray("types");
                        if (types.getString(0).equals("country")) {
                            // Returns at the first match. If there is no match, the status is not
                            // "OK", or an error occurs, the result is null.
                            return addressComponent.getString("short_name");
                        }
                    }
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return region;
    }

    public static String getRegionFromReverseGeocodingResponse(JSONObject geocodingResponse) {
        return getRegionFromGeocodingResponse(geocodingResponse);
    }

    /**
     * Generates a String URL configurated for making a URL shortening requests, given a bitly
     * application login, key and the long url to shorten.
     * 
     * @param bitlyLogin bit.ly app login
     * @param bitlyApiKey bit.ly app key
     * @param urlToShorten original URL
     * @return Generated URL
     */
    public static URL generateBitlyShorteningUrl(String bitlyLogin, String bitlyApiKey,
                                                 String urlToShorten) {
        URL url = null;

        try {
            // Any null argument gives null. Login and key are appended without encoding, so they
            // must already be valid in a query string; only the long URL is UTF-8 encoded.
            if (bitlyLogin != null && bitlyApiKey != null && urlToShorten != null) {
                url = new URL("http://api.bit.ly/v3/shorten" + "?login=" + bitlyLogin
                              + "&apiKey=" + bitlyApiKey + "&format=txt" + "&uri="
                              + URLEncoder.encode(urlToShorten, "UTF-8") + "&sensor=true");
            }
        } catch (MalformedURLException e) {
            DLog.e(e);
        } catch (UnsupportedEncodingException e) {
            DLog.e(e);
        }

        return url;
    }

    /**
     * Generates a configured URL for use as a Google shortening URL. Used in conjunction with
     * {@link #generateGoogleShorteningPOSTData(String)} to generate a URL to shorten and parsed
     * using {@link #getUrlFromGoogleShorteningResponse(JSONObject)}.
     * 
     * @return Generated URL
     */
    public static URL generateGoogleShorteningUrl() {
        URL url = null;

        try {
            // The address is a constant, so this is not expected to return null in practice.
            url = new URL("https://www.googleapis.com/urlshortener/v1/url");
        } catch (MalformedURLException e) {
            DLog.e(e);
        }

        return url;
    }

    /**
     * Generates a configured POST body for use as a Google shortening POST body. Used in
     * conjunction with {@link #generateGoogleShorteningUrl()} to generate a POST that shorten urls,
     * whose response can be passed to {@link #getUrlFromGoogleShorteningResponse(JSONObject)}.
     * 
     * @return the POST body
     */
    public static HttpEntity generateGoogleShorteningPOSTData(String urlToShorten) {
        StringEntity se = null;

        try {
            // JSONObject.quote escapes quotes and backslashes, e.g. a"b becomes
            // {"longUrl":"a\"b"}.
            se = new StringEntity("{\"longUrl\":" + JSONObject.quote(urlToShorten) + "}");
        } catch (UnsupportedEncodingException e) {
            DLog.e(e);
        }

        return se;
    }

    /**
     * Method used to parse Google shortening response.
     * 
     * @param googleShorteningResponse the response received from the Google shortening service
     * @return The shortened url or null if it could not process the received data
     */
    public static String getUrlFromGoogleShorteningResponse(JSONObject googleShorteningResponse) {
        String shortUrl = null;

        try {
            // A response without "id" gives null without logging. A non-string "id" is logged and
            // also gives null.
            if (googleShorteningResponse.has("id")) {
                shortUrl = googleShorteningResponse.getString("id");
            }
        } catch (Exception e) {
            DLog.e(e);
        }

        return shortUrl;
    }
}
