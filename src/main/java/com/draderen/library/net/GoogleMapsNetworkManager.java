/*
 * Queries the Google Maps geocoding and directions web services. Each fetch method builds a GET
 * URL and calls the inherited generic_getStringByGET. Only when that returns OK does it pass the
 * body to the matching public parse method, so JSON that is already downloaded can be parsed
 * without a request. Every parser returns code 0 with a payload, or ERROR_GOOGLE_GEOCODING when
 * the status is not OK or nothing fits. Malformed JSON or a missing key gives
 * ERROR_GENERIC_RESPONSE_PARSE_ERROR with the exception message. Route parsing turns encoded
 * polylines into GeoPoint vectors using the static decoders at the end.
 */
package com.draderen.library.net;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.draderen.library.mapv1.Route;
import com.draderen.library.utils.DLog;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsNetworkManager extends NetworkManager
{
	/*
	 * EVENT CODES MAPS
	 */
	public static final int ERROR_GOOGLE_GEOCODING = -200001;

	// MAKE JSON PARSERS PUBLIC IN CASE YOU WANT TO USE THEM MANUALLY
	
	public ServiceResponse google_GeocodeOneLocation(String searchTerms)
	{
		ServiceResponse result;
		
		// Search terms are URL-encoded so spaces and commas survive the query string. A failed
		// fetch is returned unchanged, without parsing.
		result = this.generic_getStringByGET(
			"https://maps.google.com/maps/api/geocode/json" + "?address=" + URLEncoder.encode(searchTerms) + "&sensor=true");

		if (result.responseCode == OK)
			result = this.parseGoogle_GeocodeOneLocation((String)result.responseData);
		
		return result;
	}
	
	public ServiceResponse parseGoogle_GeocodeOneLocation(String responseData)
	{
		ServiceResponse result;
		
		try
		{
			// Create the JSONObject from the string
			JSONObject jObject = new JSONObject(responseData);

			if (jObject.getString("status").equals("OK")) {
				JSONArray jArray = jObject.getJSONArray("results");
				if (jArray.length() > 0)
				{
					// Only the first result is used: its geometry.location lat/lng become a
					// provider-less Location, returned as the payload with code 0.
					JSONObject locationObject = jArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
					
					Location centerLocation = new Location("");
					centerLocation.setLatitude(locationObject.getDouble("lat"));
					centerLocation.setLongitude(locationObject.getDouble("lng"));
					result = new ServiceResponse(0, centerLocation);
				}
				else
				{
					result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
				}
			}
			else
			{
				result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
			}
		}
		catch(Throwable t)
		{
			// Any thrown error lands here and is logged, for example a missing status key or a
			// non-numeric lat.
			DLog.e(t.getMessage(), t);
			
			result = new ServiceResponse(ERROR_GENERIC_RESPONSE_PARSE_ERROR, t.getLocalizedMessage());
		}
		
		return result;
	}
	
	public ServiceResponse google_GeocodeMultipleLocations(String searchTerms)
	{
		ServiceResponse result;
		
		result = this.generic_getStringByGET(
			"https://maps.google.com/maps/api/geocode/json" + "?address=" + URLEncoder.encode(searchTerms) + "&sensor=true");

		if (result.responseCode == OK)
			result = this.parseGoogle_GeocodeMultipleLocations((String)result.responseData);
		
		return result;
	}
	
	public ServiceResponse parseGoogle_GeocodeMultipleLocations(String responseData)
	{
		ServiceResponse result;
		
		try
		{
			// Create the JSONObject from the string
			
			JSONObject jObject = new JSONObject(responseData);

			if (jObject.getString("status").equals("OK")) {
				JSONArray jArray = jObject.getJSONArray("results");
				int resultSize = jArray.length();
				if (resultSize > 0)
				{
					// One AddressLocation is made per result, kept in response order, in a vector
					// presized to the result count. A single result missing formatted_address or
					// geometry makes the whole parse fail.
					Vector<AddressLocation> resultVector = new Vector<AddressLocation>(resultSize);
					
					for (int i = 0; i < resultSize; i++)
					{
						AddressLocation element = new AddressLocation();
						
						JSONObject resultJSONObject = jArray.getJSONObject(i);
						
						element.address = resultJSONObject.getString("formatted_address");
						
						JSONObject locationObject = resultJSONObject.getJSONObject("geometry").getJSONObject("location");
						
						element.location.setLatitude(locationObject.getDouble("lat"));
						element.location.setLongitude(locationObject.getDouble("lng"));
						resultVector.add(element);
					}
					
					result = new ServiceResponse(0, resultVector);
				}
				else
				{
					result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
				}
			}
			else
			{
				result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
			}
		}
		catch(Throwable t)
		{
			DLog.e(t.getMessage(), t);
			
			result = new ServiceResponse(ERROR_GENERIC_RESPONSE_PARSE_ERROR, t.getLocalizedMessage());
		}
		
		return result;
	}
	
	public ServiceResponse google_Route(Location origin, Location destination)
	{
		// Convenience overload that reads the four coordinates from two Locations.
		return google_Route(origin.getLatitude(), origin.getLongitude(), destination.getLatitude(), destination.getLongitude());
	}
	
	public ServiceResponse google_Route(double fromLat, double fromLng, double toLat, double toLng)
	{
		ServiceResponse result;
		
		// Coordinates are sent as plain decimal text, for example origin=40.4,-3.7, and no other
		// routing options are passed.
		result = this.generic_getStringByGET(
			"https://maps.google.com/maps/api/directions/json" + 
				"?origin=" + fromLat + "," + fromLng +
				"&destination=" + toLat + "," + toLng +
				"&sensor=true");

		if (result.responseCode == OK)
			result = this.parseGoogle_Route((String)result.responseData);
		
		return result;
	}
	
	public ServiceResponse parseGoogle_Route(String responseData)
	{
		ServiceResponse result;
		
		try
		{
			// Create the JSONObject from the string
			JSONObject jObject = new JSONObject(responseData);

			if (jObject.getString("status").equals("OK")) {
				JSONArray jArray = jObject.getJSONArray("routes");
				if (jArray.length() > 0)
				{
					// Only the first route and its first leg are read. distance is the leg's
					// integer distance value, given in meters by the Directions API.
					JSONObject routeObject = jArray.getJSONObject(0);
					
					// Create route object
					Route route = new Route();
					
					// Distance
					route.distance = routeObject.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
					
					// Overview route points
					String encodedPoints = routeObject.getJSONObject("overview_polyline").getString("points");
					// The coarse overview polyline is decoded into its own fresh vector, separate
					// from the detailed points built next.
					route.routePointsOverview = GoogleMapsNetworkManager.decodePolyline(encodedPoints);

					// Detailed route points
					JSONArray stepsObject = routeObject.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
					Vector<GeoPoint> resultVector = new Vector<GeoPoint>();
					for (int i = 0, tam = stepsObject.length();	i < tam; i++)
					{
						// Decode the step's polyline
						encodedPoints = stepsObject.getJSONObject(i).getJSONObject("polyline").getString("points");
						// Steps are decoded in order into one shared vector, so the detailed path
						// runs continuously from the first step to the last.
						resultVector = GoogleMapsNetworkManager.decodePolylineAppend(encodedPoints, resultVector);
					}
					route.routePointsDetailed = resultVector;
					
					result = new ServiceResponse(0, route);
				}
				else
				{
					// A reply with no routes also reports the geocoding error code.
					result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
				}
			}
			else
			{
				result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
			}
		}
		catch(Throwable t)
		{
			DLog.e(t.getMessage(), t);
			
			result = new ServiceResponse(ERROR_GENERIC_RESPONSE_PARSE_ERROR, t.getLocalizedMessage());
		}
		
		return result;
	}
	
	public ServiceResponse google_Region(Location location)
	{
		return google_Region(location.getLatitude(), location.getLongitude());
	}
	
	public ServiceResponse google_Region(double lat, double lng)
	{
		ServiceResponse result;
		
		// Reverse geocoding uses the same endpoint as the geocode calls, with a latlng query
		// instead of an address.
		result = this.generic_getStringByGET(
			"https://maps.google.com/maps/api/geocode/json" + 
				"?latlng=" + lat + "," + lng +
				"&sensor=true");

		if (result.responseCode == OK)
			result = this.parseGoogle_Region((String)result.responseData);
		
		return result;
	}
	
	/**
	 * Scans results, and the address components within each, in order. It returns with code 0 the
	 * short_name of the first component whose first listed type is country. Components where
	 * country is not the first type are passed over. A non-OK status or no match gives
	 * ERROR_GOOGLE_GEOCODING.
	 */
	public ServiceResponse parseGoogle_Region(String responseData)
	{
		ServiceResponse result;
		
		try
		{
			JSONObject jObject = new JSONObject(responseData);

			if (jObject.getString("status").equals("OK")) 
			{
				// RESULTS
				JSONArray jArray = jObject.getJSONArray("results");
				
				for (int i = 0, tam = jArray.length(); i < tam; i++)
				{
					// ADDRESS_COMPONENTS
					JSONArray addressComponentsArray = jArray.getJSONObject(i).getJSONArray("address_components");
					String region = "";
					
					for (int it = 0, tarr = addressComponentsArray.length(); it < tarr; it++)
					{
						JSONObject addressComponent = addressComponentsArray.getJSONObject(it);
						
						// TYPES
						JSONArray typesArray = addressComponent.getJSONArray("types");
						String state = typesArray.getString(0);
						
						if (state.equals("country"))
						{
							region = addressComponent.getString("short_name");
							return new ServiceResponse(0, region);
						}
					}
				}
			}
	
			result = new ServiceResponse(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING);
		}
		catch(Throwable t)
		{
			DLog.e(t.getMessage(), t);
			
			result = new ServiceResponse(ERROR_GENERIC_RESPONSE_PARSE_ERROR, t.getLocalizedMessage());
		}
		
		return result;
	}
	


	
	
	/*
	 * AUXILIARY METHODS
	 */
	
	public static Vector<GeoPoint> decodePolyline(String encoded) {

		// Starting from an empty vector means no point is skipped, so every encoded point is
		// returned.
		Vector<GeoPoint> poly = new Vector<GeoPoint>();
		return decodePolylineAppend(encoded, poly);
	}

	/**
	 * Decodes an encoded polyline and appends its points to poly, returning that same vector. Each
	 * point is a pair of deltas from the previous point in 1e-5 degree units, and each call starts
	 * from 0,0. If poly already holds points, the first decoded point is not added. An empty
	 * string adds nothing. A string cut off mid-value makes charAt throw
	 * StringIndexOutOfBoundsException.
	 */
	public static Vector<GeoPoint> decodePolylineAppend(String encoded, Vector<GeoPoint> poly) {

		boolean notEmptyPoly = false;

		// This is captured before decoding because poly grows as points are added.
		notEmptyPoly = poly.size() != 0;

		int index = 0;
		int indexPoint = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				// Each character minus 63 is a 6-bit chunk. The low 5 bits carry data, least
				// significant first, and bit 0x20 means another chunk follows. For example, chunks
				// 38 then 1 give 6 from the first (38 has the continue bit) and 1<<5=32 from the
				// second, so result=38.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Zigzag sign decoding: an even result is halved, and an odd one becomes the bitwise
			// NOT of its half. So 38 gives 19, and 7 gives ~3 = -4.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			// The running sum turns deltas into an absolute coordinate, still in 1e-5 degree
			// units.
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// When appending, skip the first point since it repeats the previous segment's last point
			if (notEmptyPoly && indexPoint == 0) {
				// The skipped point still advanced lat and lng above, so the deltas after it stay
				// correct.
				indexPoint++;
				continue;
			}

			// Multiplying by 10 converts 1e-5 degree units to the microdegrees GeoPoint takes: lat
			// 3850000 becomes 38500000, which is 38.5 degrees.
			GeoPoint p = new GeoPoint((int) (lat * 1E1),
					(int) (lng * 1E1));
			poly.add(p);
			indexPoint++;
		}
		return poly;
	}
}
