package com.draderen.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        server = StubServer.start(new File("stubs/content"));
    }

    @Test
    public void shortensAUrlToOneLinkPerUrl() {
        BitlyNetworkManager bitly = new BitlyNetworkManager();

        ServiceResponse first = bitly.bitly_ShortenUrl("http://example.com/a?b=1&c=2", "login", "key");
        assertEquals(NetworkManager.OK, first.responseCode);
        assertTrue(((String) first.responseData).startsWith("http://bit.ly/"));
        assertEquals(first.responseData, bitly.bitly_ShortenUrl("http://example.com/a?b=1&c=2", "login", "key").responseData);
        assertNotEquals(first.responseData, bitly.bitly_ShortenUrl("http://example.com/other", "login", "key").responseData);

        assertTrue(server.requests().contains(
                "GET api.bit.ly/v3/shorten?login=login&apiKey=key&format=txt&uri=http%3A%2F%2Fexample.com%2Fother&sensor=true"));
    }

    @Test
    public void anEmptyAnswerGivesTheShorteningError() {
        ServiceResponse response = new BitlyNetworkManager().bitly_ShortenUrl("", "login", "key");

        assertEquals(BitlyNetworkManager.ERROR_BITLY_SHORTENING, response.responseCode);
        assertNull(response.responseData);
    }
}
