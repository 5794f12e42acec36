/*
 * Tests the URL builders and JSON readers in NetworkUtils. Built URLs are fetched through
 * NetworkManager from a local StubServer, where GoogleMapsEndpoints answers each endpoint with a
 * JSON file and records every query. This lets the test check the exact query strings and how the
 * readers pick addresses, coordinates and regions out of the answers. Other cases feed
 * hand-written JSON to show which inputs give null and which give an empty list.
 */
package com.draderen.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draderen.library.net.NetworkManager;
import com.draderen.library.utils.NetworkUtils.AddressLocation;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubs.GoogleMapsEndpoints;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * The method is static and runs once for the class, so every test shares one server, and the
     * server is up before any request is made.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // No Lottusse content: AppContext's update then leaves the shared Lottusse as bundled.
        StubServer.start(new File("target/no-content"));
    }

    @Test
    public void builtUrlsReachTheServicesAndTheirAnswersAreRead() throws Exception {
        // Each endpoint name is bound to a file whose body answers every later query to that
        // endpoint. The geocode file holds two results.
        GoogleMapsEndpoints.answer("geocode", new File("src/test/resources/webapi/geocode.json"));
        GoogleMapsEndpoints.answer("directions", new File("src/test/resources/webapi/directions.json"));

        JSONObject geocoded = get(NetworkUtils.generateGoogleGeocodingUrl("Plaza Mayor, Madrid"));
        AddressLocation first = NetworkUtils.getFirstLocationFromGeocodingResponse(geocoded);
        // The first result supplies both the formatted address and the location checked here.
        assertEquals("Plaza Mayor, 28012 Madrid, Spain", first.address);
        assertEquals(-3.7074, first.location.getLongitude(), 1e-9);
        // The list keeps the order of the results, so index 1 is the second result.
        List<AddressLocation> all = NetworkUtils.getAllLocationsFromGeocodingResponse(geocoded);
        assertEquals(2, all.size());
        assertEquals(40.965, all.get(1).location.getLatitude(), 1e-9);
        // The reverse query also goes to the geocode endpoint, so the same file answers it, and
        // "ES" is read from that answer.
        JSONObject reverse = get(NetworkUtils.generateGoogleReverseGeocodingURL(40.4154, -3.7074));
        assertEquals("ES", NetworkUtils.getRegionFromReverseGeocodingResponse(reverse));
        get(NetworkUtils.generateGoogleRouteURL(38.5, -120.2, 43.252, -126.453));

        // Only the last three recorded queries are compared, so queries made earlier on the shared
        // server do not matter. The expected strings show coordinates joined by a comma,
        // sensor=true on every query, and the address recorded in readable form.
        List<String> queries = GoogleMapsEndpoints.queries();
        assertEquals(Arrays.asList("geocode?address=Plaza Mayor, Madrid&sensor=true",
                "geocode?latlng=40.4154,-3.7074&sensor=true",
                "directions?origin=38.5,-120.2&destination=43.252,-126.453&sensor=true"),
                queries.subList(queries.size() - 3, queries.size()));

        // The long URL contains a space. The answer is checked only by its bit.ly prefix, and the
        // link itself is the failure message so a wrong answer shows up.
        URL bitly = NetworkUtils.generateBitlyShorteningUrl("login", "key", "http://example.com/a b");
        String link = (String) new NetworkManager().generic_getStringByGET(bitly.toString()).responseData;
        assertTrue(link, link.startsWith("http://bit.ly/"));
    }

    @Test
    public void readersGiveNullOrEmptyForOtherAnswers() throws Exception {
        // A status other than OK makes every reader return null, including the list reader.
        JSONObject zero = new JSONObject("{\"status\": \"ZERO_RESULTS\", \"results\": []}");
        assertNull(NetworkUtils.getFirstLocationFromGeocodingResponse(zero));
        assertNull(NetworkUtils.getAllLocationsFromGeocodingResponse(zero));
        assertNull(NetworkUtils.getRegionFromGeocodingResponse(zero));

        // With OK and no results, the first-result reader gives null but the list reader gives an
        // empty list, so "no match" can be told apart from an unusable answer.
        JSONObject empty = new JSONObject("{\"status\": \"OK\", \"results\": []}");
        assertNull(NetworkUtils.getFirstLocationFromGeocodingResponse(empty));
        assertEquals(0, NetworkUtils.getAllLocationsFromGeocodingResponse(empty).size());

        // A result with no location data makes both readers return null. The list reader fails as
        // a whole instead of skipping that one result.
        JSONObject malformed = new JSONObject("{\"status\": \"OK\", \"results\": [{\"formatted_address\": \"x\"}]}");
        assertNull(NetworkUtils.getFirstLocationFromGeocodingResponse(malformed));
        assertNull(NetworkUtils.getAllLocationsFromGeocodingResponse(malformed));

        // A null address, or a null key for the shortener, yields no URL at all.
        assertNull(NetworkUtils.generateGoogleGeocodingUrl(null));
        assertNull(NetworkUtils.generateBitlyShorteningUrl("login", null, "http://example.com/"));
    }

    @Test
    public void googleShorteningBodyCarriesTheUrlAndTheAnswerGivesItsId() throws Exception {
        // The POST body is JSON with the URL under longUrl. The quote inside the URL must be
        // escaped for the body to parse and give the same text back.
        String body = EntityUtils.toString(NetworkUtils.generateGoogleShorteningPOSTData("http://example.com/a\"b"));
        assertEquals("http://example.com/a\"b", new JSONObject(body).getString("longUrl"));
        assertEquals("http://goo.gl/x", NetworkUtils.getUrlFromGoogleShorteningResponse(new JSONObject("{\"id\": \"http://goo.gl/x\"}")));
        // An answer with no id gives null rather than an exception.
        assertNull(NetworkUtils.getUrlFromGoogleShorteningResponse(new JSONObject("{}")));
    }

    /**
     * Fetches the URL by GET and parses the response text as JSON. responseData is cast to String,
     * so an answer that is not text fails at this line.
     */
    private static JSONObject get(URL url) throws Exception {
        return new JSONObject((String) new NetworkManager().generic_getStringByGET(url.toString()).responseData);
    }
}
