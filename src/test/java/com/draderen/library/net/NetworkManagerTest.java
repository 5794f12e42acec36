/*
 * Exercises NetworkManager's synchronous and asynchronous GET and POST helpers against an echo
 * handler on StubServer. It also checks the error codes for HTTP failures, unresolved hosts and
 * refused connections, cancellation through stopDownload, and the static connectivity checks
 * against Robolectric's ConnectivityManager shadow. Asynchronous calls report to a
 * NetworkManagerListener: Recorder writes each callback as one line, and await waits for the
 * started-then-finished or started-then-error pair. Synchronous calls return a ServiceResponse,
 * which text() asserts is OK before it turns bytes or a string into text.
 */
package com.draderen.library.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Requests to this URL reach the /echo handler registered in startServer.
     */
    private static final String ECHO = "http://content-live.example/echo";
    /**
     * Static, so the cancellation test can hold and release the server that startServer created.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // No Lottusse content: AppContext's update then leaves the shared Lottusse as bundled.
        server = StubServer.start(new File("target/no-content"));
        // Answers with the request's method, query and body.
        server.handle("/echo", exchange -> StubServer.sendText(exchange, 200, exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getRawQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
    }

    @Test
    public void asyncRequestsReportStartedThenFinishedWithTheResponse() throws Exception {
        NetworkManager manager = new NetworkManager();
        Recorder get = new Recorder();
        Recorder post = new Recorder();

        // Both requests start before either result is read, so they run at the same time; ids 1
        // and 2 tag their callbacks.
        manager.generic_getStringByGET_Async(ECHO + "?q=1", 1, get);
        manager.generic_getByteArrayByPOST_Async(ECHO, pairs(), 2, post);

        assertEquals(Arrays.asList("started 1", "finished 1 GET q=1 "), get.await());
        // The pairs are form-encoded in order, with the space in "x y" sent as +, and the URL has
        // no query, so it echoes null.
        assertEquals(Arrays.asList("started 2", "finished 2 POST null a=1&b=x+y"), post.await());
    }

    @Test
    public void syncRequestsSendFormPairsAndRawBodiesAndReadBytesOrJoinedLines() throws Exception {
        NetworkManager manager = new NetworkManager();

        // The byte-array reader keeps the newline, while the string reader joins the reply's lines
        // with no separator, so "a\nb" comes back as "ab".
        assertEquals("POST null a\nb", text(manager.generic_getByteArrayByPOST(ECHO, "a\nb")));
        assertEquals("POST null ab", text(manager.generic_getStringByPOST(ECHO, "a\nb")));
        assertEquals("POST null a=1&b=x+y", text(manager.generic_getStringByPOST(ECHO, pairs())));
        // https, with the stand-in's key
        assertEquals("GET q=2 ", text(manager.generic_getByteArrayByGET("https://content-live.example/echo?q=2")));
    }

    @Test
    public void failuresReachTheListenerAsErrors() throws Exception {
        NetworkManager manager = new NetworkManager();
        Recorder notFound = new Recorder();
        Recorder unknownHost = new Recorder();
        Recorder refused = new Recorder();

        // Three kinds of failure: a path the server does not serve, a host name that does not
        // resolve, and a local port with nothing listening.
        manager.generic_getByteArrayByGET_Async("http://content-live.example/missing", 1, notFound);
        manager.generic_getStringByGET_Async("http://host-not-in-hosts.example/", 2, unknownHost);
        manager.generic_getStringByPOST_Async("http://localhost:1/", "x", 3, refused);

        // An HTTP error status maps to ERROR_GENERIC_HTTP_REQUEST, while failing to reach a host
        // at all, by name or by port, maps to ERROR_GENERIC_CONNECTIVITY.
        assertEquals(Arrays.asList("started 1", "error 1 " + NetworkManager.ERROR_GENERIC_HTTP_REQUEST), notFound.await());
        assertEquals(Arrays.asList("started 2", "error 2 " + NetworkManager.ERROR_GENERIC_CONNECTIVITY), unknownHost.await());
        assertEquals(Arrays.asList("started 3", "error 3 " + NetworkManager.ERROR_GENERIC_CONNECTIVITY), refused.await());

        // Each error answer hands its connection back: more of them than the pool holds all end.
        Thread errors = new Thread(() -> {
            for (int i = 0; i < 8; i++) {
                manager.generic_getByteArrayByGET("http://content-live.example/missing");
                manager.generic_getStringByGET("http://content-live.example/missing");
                manager.generic_getByteArrayByPOST("http://content-live.example/missing", "x");
                manager.generic_getStringByPOST("http://content-live.example/missing", "x");
            }
        });
        errors.start();
        errors.join(20000);
        assertFalse(errors.isAlive());
    }

    @Test
    public void stopDownloadCancelsARequestInFlight() throws Exception {
        NetworkManager manager = new NetworkManager();
        Recorder recorder = new Recorder();
        // Between hold and release the request cannot complete, so stopDownload finds it in
        // flight. release sits in finally so that a failing step does not leave the shared server
        // held for later tests.
        server.hold();
        try {
            manager.generic_getStringByGET_Async(ECHO, 1, recorder);
            // This waits up to 10 seconds for the started callback, so the cancel comes after the
            // request has begun rather than before.
            long end = System.currentTimeMillis() + 10000;
            while (recorder.events.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            manager.stopDownload();
        } finally {
            server.release();
        }

        // A cancelled request reports through the error callback with
        // ERROR_GENERIC_REQUEST_CANCELLED, never as a success.
        assertEquals(Arrays.asList("started 1", "error 1 " + NetworkManager.ERROR_GENERIC_REQUEST_CANCELLED), recorder.await());
        // The next request on the same manager runs.
        assertEquals("GET null ", text(manager.generic_getStringByGET(ECHO)));
    }

    @Test
    public void onlineAndConnectivityTypeFollowTheAvailableNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // With both networks unavailable, the device is offline and the connectivity type is
        // DISCONNECTED.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        assertFalse(NetworkManager.isOnline(context));
        assertEquals(NetworkManager.CONNECTIVITY_TYPE_DISCONNECTED, NetworkManager.getConnectivityType(context));

        // With mobile only, the device is online and the type is CONNECTIVITY_TYPE_3G.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(NetworkManager.isOnline(context));
        assertEquals(NetworkManager.CONNECTIVITY_TYPE_3G, NetworkManager.getConnectivityType(context));

        // With both available, wifi is reported, so wifi takes precedence over mobile.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(NetworkManager.CONNECTIVITY_TYPE_WIFI, NetworkManager.getConnectivityType(context));
    }

    private static NetworkInfo info(int type, boolean available) {
        // The flag sets both isAvailable and isConnected, with a detailed state to match; the
        // subtype is 0.
        return ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, available, available);
    }

    private static List<NameValuePair> pairs() {
        // The space in "x y" makes the echo show how the form values are encoded.
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
    }

    private static String text(Object data) {
        // Bytes are decoded as UTF-8 and anything else is cast to String, so any other type of
        // data throws ClassCastException.
        return data instanceof byte[] ? new String((byte[]) data, UTF_8) : (String) data;
    }

    private static String text(ServiceResponse response) {
        // The response data doubles as the assertion message, so a failure shows what came back in
        // place of OK.
        assertEquals(String.valueOf(response.responseData), NetworkManager.OK, response.responseCode);
        return text(response.responseData);
    }

    /** Records what a listener hears, each callback as one line. */
    private static class Recorder implements NetworkManagerListener {
        /**
         * Synchronized, because callbacks arrive on the manager's threads while the test thread
         * reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void networkManagerStarted(int id) {
            events.add("started " + id);
        }

        public void networkManagerFinishedSuccessfully(int id, ServiceResponse response) {
            events.add("finished " + id + " " + text(response.responseData));
        }

        public void networkManagerFinishedWithError(int id, ServiceResponse response) {
            events.add("error " + id + " " + response.responseCode);
        }

        /**
         * Polls every 20 ms for up to 10 seconds until two events arrive. It returns a copy, which
         * may hold fewer events after a timeout, so the caller's assertion fails and shows what
         * did arrive.
         */
        List<String> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (events.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            return new ArrayList<String>(events);
        }
    }
}
