package com.draderen.library.utils;

import com.google.android.maps.GeoPoint;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Class containing generic utilities methods for managing Google Maps.
 * </p>
 * 
 */
public class MapUtils {
    
    /**
     * This constructor should only be accessed internally
     */
    private MapUtils() {}

    /**
     * Method that decodes a string formated encoded polyline. This works only with Google Polyline
     * String encoding, as returned by i.e.:
     * http://maps.google.com/maps/api/directions/json?origins=-41.14586%2C%20-71.310972&destinations
     * =-41.151757%2C%20-71.303362&mode=walking&sensor=true.
     * 
     * @param encoded Encoded String polyline
     * @return Decoded polyline path
     */

    public static List<GeoPoint> decodePolyline(String encoded) {
        // First create a LinkedList, and pass it to the
        // method that appends the decoded points to it.
        List<GeoPoint> poly = new LinkedList<GeoPoint>();
        // The list starts empty, so no decoded point is skipped.
        return decodePolylineAppend(encoded, poly);
    }

    /**
     * Method that decodes a string formated encoded polyline. This works only with Google Polyline
     * String encoding, as returned by i.e.:
     * http://maps.google.com/maps/api/directions/json?origins=-41.14586%2C%20-71.310972&destinations
     * =-41.151757%2C%20-71.303362&mode=walking&sensor=true.
     * If the received list is not empty, the first decoded point is skipped.
     * 
     * @param encoded Encoded String polyline
     * @param poly List of location coordinates, new points will be added, and this will be the
     *            return value.
     * @return Decoded polyline path
     */
    public static List<GeoPoint> decodePolylineAppend(String encoded, List<GeoPoint> poly) {
        final int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        int indexPoint = 0;
        // Captured before decoding. If the list already has points, the first decoded point is
        // dropped as a repeat of the list's last point.
        boolean notEmptyPoly = (poly.size() != 0);

        // A string that ends in the middle of a value makes charAt throw
        // StringIndexOutOfBoundsException.
        while (index < len) {

            // This moves through every character of the encoded string
            int shift = 0;
            int result = 0;
            int b;

            // Decoding the latitude first
            do {
                // Each character minus 63 gives six bits. The low five bits carry data, least
                // significant chunk first, and the 0x20 bit means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // part of the algorithm to decide if the latitude and
            // longitude are negative numbers
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // The lowest bit of result is the sign, e.g. 4 gives 2 and 5 gives ~2 = -3. Values are
            // deltas, so the running sums are absolute coordinates in 1e-5 degrees.
            lat += dlat;

            // Decoding the longitude
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // By the end of this a complete latitude and
            // longitude has been decoded
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // the first point is skipped when appending to an already filled
            // list, since it is expected to be the last point already in it
            if (notEmptyPoly && indexPoint == 0) {
                indexPoint++;
                // The skipped point has already updated lat and lng, so the deltas of later points
                // still add up correctly.
                continue;
            }
            // GeoPoint takes microdegrees, so 1e-5 units are multiplied by 10, e.g. 3845000
            // becomes 38450000, which is 38.45 degrees.
            GeoPoint p = new GeoPoint(lat * 10, lng * 10);
            poly.add(p);
            indexPoint++;
        }

        return poly;
    }

}
