/*
 * Drives the MMM push singleton against a stub server. The tests cover check-ins sent on
 * registration, unregistration and user-info changes, the notification shown for an incoming push,
 * parsing and errors of pull messages, and duplicate filtering. A recording Heard listener is
 * attached in setUp and removed in tearDown, and tearDown also turns staging off, because the
 * singleton carries its state from one test to the next. GCM is simulated through PushSupport, and
 * nextCheckin waits for both the server and the listeners to see a check-in.
 */
package com.draderen.library.mmm;

import static com.draderen.library.mmm.PushSupport.deliverStarted;
import static com.draderen.library.mmm.PushSupport.push;
import static com.draderen.library.mmm.PushSupport.sha1;
import static com.draderen.library.mmm.PushSupport.shown;
import static com.draderen.library.mmm.PushSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.graphics.Color;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.MmmEndpoints;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MMMTest {

    /**
     * Started once for the class; the pull test reads its request log.
     */
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance is used in every test, so listeners or staging left on by one test would
     * affect the next.
     */
    private final MMM mmm = MMM.getInstance();
    private final PushSupport.Heard heard = new PushSupport.Heard();

    // No Lottusse content on the server: the app keeps its bundled content.
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/no-content"));
    }

    @Before
    public void setUp() {
        // The app's own start asked GCM to register; these tests make their own calls instead.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        mmm.addMMMListener(heard);
        // The icon, activity and app name given here are what the notification checks expect.
        // "lib-key" is the last part of the string whose hash the first test compares.
        mmm.init(app, android.R.drawable.star_on, Activity.class, "lib-key", "Lib App");
        // Clears the notifications so that get(0) later is the test's own push.
        shown(app).clear();
    }

    @After
    public void tearDown() {
        mmm.removeMMMListener(heard);
        mmm.setStagingEnabled(false);
    }

    /** Waits for the next check-in to reach the server and for its result to reach the listeners. */
    private Map<String, String> nextCheckin(final int before) throws Exception {
        // before is the check-in count taken before the action, and each later call passes one
        // more. Removing "checkin" makes the next call wait for a new success callback rather than
        // match this one.
        waitFor(() -> MmmEndpoints.checkins().size() > before && heard.events.contains("checkin"));
        heard.events.remove("checkin");
        List<Map<String, String>> checkins = MmmEndpoints.checkins();
        return checkins.get(checkins.size() - 1);
    }

    @Test
    public void callerConfiguresRegistersAndUnregisters() throws Exception {
        // With these flags the test expects vibrate as the only default and a red LED on the
        // notification.
        mmm.configureNotifications(app, false, true, false, Color.RED);
        mmm.configureZone(app, "FR", "fr", 60);
        MMMSavedPreferences.setUserId(app, "user-9");
        int before = MmmEndpoints.checkins().size();
        mmm.updateMMMRegistrationStatus(app);
        // Hands the registration intent to the GCM service so that a registration id exists.
        deliverStarted(app);
        String regId = GCMRegistrar.getRegistrationId(app);
        Map<String, String> checkin = nextCheckin(before);
        String mid = MMMSavedPreferences.getMID(app);
        assertEquals(Arrays.asList(regId, "FR", "fr", "60", "user-9"), Arrays.asList(checkin.get("token"),
                checkin.get("country"), checkin.get("language"), checkin.get("timezone"), checkin.get("user_id")));
        // The expected key is the SHA-1 hex of the endpoint path and the app, mid, token, lat,
        // long and os fields, followed by the app key, with lat and long both 0.0.
        assertEquals(sha1("v1/endpoints/checkin&app=" + app.getPackageName() + "&mid=" + mid + "&token=" + regId
                + "&lat=0.0&long=0.0&os=android&lib-key"), checkin.get("key"));
        assertEquals(regId, MMMSavedPreferences.getToken(app));

        // A listener may stop listening from inside its callback.
        mmm.addMMMListener(new PushSupport.Heard() {
            public void mmmPushMessageReceived(String message, int screenId, String extra) {
                mmm.removeMMMListener(this);
            }
        });
        // With no screen id and no extra, the event reads "push Hi 0 null": screen 0 and a null
        // extra.
        push("Hi", null, null, null);
        Notification notification = shown(app).get(0);
        assertEquals("Lib App", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.star_on, notification.icon);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        assertEquals(Color.RED, notification.ledARGB);
        assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MMMSavedPreferences.setMMMEnabled(app, false);
        mmm.updateMMMRegistrationStatus(app);
        checkin = nextCheckin(before + 1);
        assertEquals("", checkin.get("token"));
        assertEquals("", MMMSavedPreferences.getToken(app));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // Delivers the unregistration intent so the unregistered callback can follow.
        deliverStarted(app);
        waitFor(() -> heard.events.contains("unregistered " + regId));
        // No entry starts with "!", so every callback arrived on the main thread.
        assertEquals(Arrays.asList("registered " + regId, "push Hi 0 null", "unregistered " + regId), heard.events);
    }

    @Test
    public void userInfoIsCheckedInWithTheStoredTokenOnly() throws Exception {
        int before = MmmEndpoints.checkins().size();
        // Enabled but never checked in: nothing to send.
        mmm.updateUserInfoInMMMServer(app);
        mmm.registerForPushNotifications(app);
        deliverStarted(app);
        String regId = GCMRegistrar.getRegistrationId(app);
        nextCheckin(before);
        assertEquals(before + 1, MmmEndpoints.checkins().size());

        MMMSavedPreferences.setUserId(app, "user-10");
        mmm.updateUserInfoInMMMServer(app);
        Map<String, String> checkin = nextCheckin(before + 1);
        assertEquals(Arrays.asList(regId, "user-10"), Arrays.asList(checkin.get("token"), checkin.get("user_id")));

        MMMSavedPreferences.setMMMEnabled(app, false);
        mmm.updateUserInfoInMMMServer(app);
        assertEquals("", nextCheckin(before + 2).get("token"));
        assertEquals("", MMMSavedPreferences.getToken(app));
    }

    /** Result of one getPullMessages call: the messages, or the error code. */
    private Object pull(int screenId) throws Exception {
        // A one-element array lets the anonymous callbacks store their result: a List on success,
        // an Integer code on error. waitFor polls until one of them has run.
        final Object[] result = new Object[1];
        mmm.getPullMessages(app, screenId, new MMMPullMessagesListener() {
            public void mmmPullMessagesSuccess(List<MMMPullMessage> messages) {
                result[0] = messages;
            }

            public void mmmPullMessagesError(int code) {
                result[0] = code;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullMessagesAreParsedOrAnErrorIsGiven() throws Exception {
        // Fields arrive as strings. start_date "1400000000.5" seconds becomes 1400000000500 ms,
        // validity_date "1500000000" becomes 1500000000000 ms, and screen_id "4" becomes 4. The
        // second message has only an id, so its other fields stay null.
        MmmEndpoints.pullMessages("{\"id\":\"m1\",\"title\":\"Title\",\"text_content\":\"Body\",\"image_url\":\"http://img.example/a.png\","
                + "\"coupon\":\"C1\",\"screen_id\":\"4\",\"start_date\":\"1400000000.5\",\"validity_date\":\"1500000000\"}", "{\"id\":\"m2\"}");
        List<MMMPullMessage> messages = (List<MMMPullMessage>) pull(4);
        assertEquals(2, messages.size());
        MMMPullMessage first = messages.get(0);
        assertEquals(Arrays.asList("m1", "Title", "Body", "http://img.example/a.png", "C1", 4, 1400000000500L, 1500000000000L),
                Arrays.asList(first.idMessage, first.title, first.body, first.imageUrl, first.coupon, first.screenId,
                        first.startDateTimestamp, first.validityDateTimestamp));
        assertEquals("m2", messages.get(1).idMessage);
        assertNull(messages.get(1).title);
        List<String> requests = server.requests();
        assertEquals("GET push.example/v1/endpoints/pullmessage?mid=" + MMMSavedPreferences.getMID(app) + "&screen_id=4",
                requests.get(requests.size() - 1));

        // Staging sends the request to the staging host; tearDown switches it back off.
        mmm.setStagingEnabled(true);
        MmmEndpoints.pullAnswer(200, "{\"id\":\"m1\"}");
        // A 200 answer with this body is expected to fail parsing, while the 503 below gives the
        // HTTP error even though its body is a well-formed empty array.
        assertEquals(MMM.R_ERROR_PARSING, pull(4));
        requests = server.requests();
        assertTrue(requests.get(requests.size() - 1).startsWith("GET push-staging.example/v1/endpoints/pullmessage?"));
        MmmEndpoints.pullAnswer(503, "[]");
        assertEquals(MMM.R_ERROR_HTTP_REQUEST, pull(4));
    }

    @Test
    public void clearedDuplicatesAndTheReservedScreen() {
        // The same push twice gives a duplicate event for the second. Once the sanity database is
        // cleared, the third copy counts as new again, and screen id "2" arrives as 2.
        push("Again", "2", "d", null);
        push("Again", "2", "d", null);
        assertTrue(mmm.clearSanityCheckDatabase(app));
        push("Again", "2", "d", null);
        assertEquals(Arrays.asList("push Again 2 d", "duplicate Again 2 d", "push Again 2 d"), heard.events);
        try {
            // The reserved screen id must be refused with IllegalArgumentException; fail runs only
            // if it is not.
            mmm.setScreenToLauchForID(MMM.SCREENID_SPECIAL_OPENURL, Activity.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
