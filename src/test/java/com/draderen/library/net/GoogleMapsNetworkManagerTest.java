/*
 * Drives GoogleMapsNetworkManager against canned JSON answers and checks the parsed results, the
 * error codes and the exact query strings it sends. StubServer is started once for the whole
 * class. Each test then chooses which file GoogleMapsEndpoints returns for each endpoint before it
 * builds a manager, so those answers apply to every call made after that. The polyline test calls
 * the two static decoders directly and uses no server.
 */
package com.draderen.library.net;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.draderen.library.mapv1.Route;
import com.draderen.library.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import stubs.GoogleMapsEndpoints;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsNetworkManagerTest {

    // Google's documented polyline: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453).
    private static final String POLYLINE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
    /**
     * GeoPoint takes microdegrees, so 38.5 becomes 38500000; these are the three points named in
     * the comment above.
     */
    private static final List<GeoPoint> POINTS = Arrays.asList(new GeoPoint(38500000, -120200000),
            new GeoPoint(40700000, -120950000), new GeoPoint(43252000, -126453000));

    /**
     * Runs once before any test in the class, so all tests share one server and its record of
     * queries.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // No Lottusse content: AppContext's update then leaves the shared Lottusse as bundled.
        StubServer.start(new File("target/no-content"));
    }

    @Test
    public void geocodesRoutesAndFindsTheRegionThroughTheWebApi() {
        // GoogleMapsEndpoints keys its answers by endpoint name, so "geocode" serves forward
        // geocoding, the multiple-result search and the region lookup below.
        GoogleMapsEndpoints.answer("geocode", new File("src/test/resources/webapi/geocode.json"));
        GoogleMapsEndpoints.answer("directions", new File("src/test/resources/webapi/directions.json"));
        GoogleMapsNetworkManager maps = new GoogleMapsNetworkManager();

        // responseData is typed Object, so each call casts it to the type that method returns.
        Location one = (Location) maps.google_GeocodeOneLocation("Plaza Mayor, Madrid").responseData;
        assertEquals(40.4154, one.getLatitude(), 1e-9);
        assertEquals(-3.7074, one.getLongitude(), 1e-9);
        @SuppressWarnings("unchecked")
        Vector<AddressLocation> many = (Vector<AddressLocation>) maps.google_GeocodeMultipleLocations("Plaza Mayor").responseData;
        assertEquals(2, many.size());
        assertEquals("Plaza Mayor, 37002 Salamanca, Spain", many.get(1).address);
        assertEquals(-5.664, many.get(1).location.getLongitude(), 1e-9);
        // The route is checked on its distance and on both point lists, so both polylines in the
        // fixture must decode to the same three points.
        Route route = (Route) maps.google_Route(38.5, -120.2, 43.252, -126.453).responseData;
        assertEquals(755300, route.distance);
        assertEquals(POINTS, route.routePointsOverview);
        assertEquals(POINTS, route.routePointsDetailed);
        // The region comes from a reverse-geocode call with latlng, as the last expected query
        // shows.
        assertEquals("ES", maps.google_Region(40.4154, -3.7074).responseData);

        // The query list grows over the whole class run, so only the last four entries are
        // compared, in call order. The address appears with its spaces and comma unescaped, and
        // sensor=true is appended to every query.
        List<String> queries = GoogleMapsEndpoints.queries();
        assertEquals(Arrays.asList("geocode?address=Plaza Mayor, Madrid&sensor=true",
                "geocode?address=Plaza Mayor&sensor=true",
                "directions?origin=38.5,-120.2&destination=43.252,-126.453&sensor=true",
                "geocode?latlng=40.4154,-3.7074&sensor=true"), queries.subList(queries.size() - 4, queries.size()));
    }

    @Test
    public void aStatusOtherThanOkGivesTheGeocodingError() {
        // The same non-OK fixture is served by both endpoints, so all four methods must map a
        // status other than OK to ERROR_GOOGLE_GEOCODING.
        GoogleMapsEndpoints.answer("geocode", new File("src/test/resources/webapi/zero_results.json"));
        GoogleMapsEndpoints.answer("directions", new File("src/test/resources/webapi/zero_results.json"));
        GoogleMapsNetworkManager maps = new GoogleMapsNetworkManager();

        assertEquals(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING, maps.google_GeocodeOneLocation("nowhere").responseCode);
        assertEquals(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING, maps.google_GeocodeMultipleLocations("nowhere").responseCode);
        assertEquals(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING, maps.google_Route(0, 0, 1, 1).responseCode);
        assertEquals(GoogleMapsNetworkManager.ERROR_GOOGLE_GEOCODING, maps.google_Region(0, 0).responseCode);

        // An answer of another shape fails to parse.
        GoogleMapsEndpoints.answer("geocode", new File("src/test/resources/webapi/directions.json"));
        // This uses NetworkManager's generic parse error rather than the geocoding code, which
        // separates a reply of the wrong shape from a well-formed non-OK status.
        assertEquals(NetworkManager.ERROR_GENERIC_RESPONSE_PARSE_ERROR, maps.google_GeocodeOneLocation("x").responseCode);
    }

    @Test
    public void bothDecodersGiveThePolylinesKnownPoints() {
        // The two decoders live in different classes and must agree on the same input.
        assertEquals(POINTS, GoogleMapsNetworkManager.decodePolyline(POLYLINE));
        assertEquals(POINTS, MapUtils.decodePolyline(POLYLINE));

        // Appending drops the first point, a repeat of the list's last one.
        List<GeoPoint> appended = new ArrayList<GeoPoint>(POINTS.subList(0, 2));
        // The list begins with the first two points, and after appending it must equal all three,
        // so this polyline adds exactly one new point.
        MapUtils.decodePolylineAppend("_flwFn`faV_mqNvxq`@", appended);
        assertEquals(POINTS, appended);
    }
}
