/*
 * Calls BitlyNetworkManager.bitly_ShortenUrl against the stub server and checks the response code,
 * the data returned and the request sent.
 */
package com.draderen.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BitlyNetworkManagerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // No Lottusse content: AppContext's update then leaves the shared Lottusse as bundled.
        server = StubServer.start(new File("target/no-content"));
    }

    @Test
    public void shortensAUrlThroughBitly() {
        // login and key go into the request unchanged, as the expected query shows.
        ServiceResponse response = new BitlyNetworkManager().bitly_ShortenUrl("http://example.com/a?b=1", "login", "key");

        assertEquals(NetworkManager.OK, response.responseCode);
        assertTrue(((String) response.responseData).matches("http://bit\\.ly/\\w+"));
        // The long URL is percent-encoded into the uri parameter, and the exact query is compared,
        // format=txt and sensor=true included.
        assertTrue(server.requests().contains(
                "GET api.bit.ly/v3/shorten?login=login&apiKey=key&format=txt&uri=http%3A%2F%2Fexample.com%2Fa%3Fb%3D1&sensor=true"));
    }

    @Test
    public void anEmptyAnswerGivesTheShorteningError() {
        // For an empty URL the answer is empty, which must give the shortening error code and no
        // data.
        ServiceResponse response = new BitlyNetworkManager().bitly_ShortenUrl("", "login", "key");

        assertEquals(BitlyNetworkManager.ERROR_BITLY_SHORTENING, response.responseCode);
        assertNull(response.responseData);
    }
}
