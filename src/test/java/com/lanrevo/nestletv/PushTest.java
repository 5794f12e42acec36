/*
 * Robolectric tests of push handling through the MMM library, driven by PushSupport helpers.
 * deliverStarted starts registration; push takes the alert text, a screen id, screen data and a
 * campaign id; shown lists the notifications on screen. A Heard listener is attached for each test
 * and collects MMM events as strings, which are compared in order at the end. Duplicate pushes are
 * judged from the "duplicates" table in mmm.db, which receivedHoursAgo edits to move time forward.
 */
package com.lanrevo.nestletv;

import static com.draderen.library.mmm.PushSupport.deliverStarted;
import static com.draderen.library.mmm.PushSupport.push;
import static com.draderen.library.mmm.PushSupport.sha1;
import static com.draderen.library.mmm.PushSupport.shown;
import static com.draderen.library.mmm.PushSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.draderen.library.mmm.MMM;
import com.draderen.library.mmm.MMMSavedPreferences;
import com.draderen.library.mmm.PushSupport;
import com.google.android.gcm.GCMRegistrar;
import com.lanrevo.nestletv.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.MmmEndpoints;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty heard.events.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PushSupport.Heard heard = new PushSupport.Heard();

    // No Lottusse content on the server: the app keeps its bundled content.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(new File("target/no-content"));
    }

    @Before
    public void listen() {
        // Attached before and removed after every test, so MMM reports to this test's listener
        // only while the test runs.
        MMM.getInstance().addMMMListener(heard);
    }

    @After
    public void stopListening() {
        MMM.getInstance().removeMMMListener(heard);
    }

    @Test
    public void registrationAtStartIsCheckedInAndTheTokenStored() throws Exception {
        deliverStarted(app);
        final String regId = GCMRegistrar.getRegistrationId(app);
        // The token stored by MMM and the checkin request are only checked after the "checkin"
        // event shows the request finished.
        waitFor(() -> heard.events.contains("checkin"));

        assertEquals(regId, MMMSavedPreferences.getToken(app));
        List<Map<String, String>> checkins = MmmEndpoints.checkins();
        // The last checkin is the one this test caused.
        Map<String, String> checkin = checkins.get(checkins.size() - 1);
        String mid = MMMSavedPreferences.getMID(app);
        // The exact field order of the checkin form is checked, not just which fields are present.
        assertEquals(Arrays.asList("app", "mid", "token", "lat", "long", "os", "key", "timezone", "country", "language",
                "user_id", "service", "app_version", "os_version", "mmm_version"), Arrays.asList(checkin.keySet().toArray()));
        // Only the fields with fixed or known values are compared. Lat, long, os, timezone,
        // country and language are left out here, and key is checked below.
        assertEquals(Arrays.asList("com.lanrevo.nestletv", mid, regId, "gcm", "1.0", "0.0", "1.3"), Arrays.asList(checkin.get("app"),
                checkin.get("mid"), checkin.get("token"), checkin.get("service"), checkin.get("app_version"),
                checkin.get("os_version"), checkin.get("mmm_version")));
        // The key is the SHA-1 of the endpoint path followed by app, mid, token, lat, long and os,
        // then the API key, all joined with "&", for example
        // "v1/endpoints/checkin&app=...&os=android&" + Constants.MMM_API_KEY. Timezone, country,
        // language and the other fields are not part of the signed text.
        assertEquals(sha1("v1/endpoints/checkin&app=com.lanrevo.nestletv&mid=" + mid + "&token=" + regId
                + "&lat=0.0&long=0.0&os=android&" + Constants.MMM_API_KEY), checkin.get("key"));
        // Registration is reported before checkin, and nothing else is reported during start-up.
        assertEquals(Arrays.asList("registered " + regId, "checkin"), heard.events);
    }

    @Test
    public void pushOpensTheChannelTheMainScreenOrTheUrl() {
        push("Kitchen news", "1", "kitchen", "c1");
        // The test reads the first entry of shown after each push and expects the newest push to
        // be there.
        Notification notification = shown(app).get(0);
        assertEquals("Kitchen news", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChannelContent.class.getName(), open.getComponent().getClassName());
        ChannelContent channel = Robolectric.buildActivity(ChannelContent.class, open).setup().get();
        assertEquals("http://channels.example/kitchen", shadowOf((WebView) channel.findViewById(R.id.wbYoutube)).getLastLoadedUrl());

        // A push with no screen id is reported with screen 0 and opens the main screen.
        push("Hello", null, null, null);
        open = shadowOf(shown(app).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Screen 1001 means "open a URL": its screen data is used as the URL of a view intent.
        push("Offer", "1001", "http://offers.example/a", null);
        open = shadowOf(shown(app).get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://offers.example/a", open.getDataString());

        // Events record text, screen id and screen data but not the campaign.
        assertEquals(Arrays.asList("push Kitchen news 1 kitchen", "push Hello 0 null", "push Offer 1001 http://offers.example/a"), heard.events);
    }

    @Test
    public void theSamePushWithinADayIsADuplicate() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("Twice", "1", "news", null);
        // Cancelling clears the screen, so shown counts only what the later pushes show.
        manager.cancelAll();
        receivedHoursAgo(23);
        push("Twice", "1", "news", null);
        // The first copy is now 23 hours old, inside a day, so the repeat is a duplicate and shows
        // nothing.
        assertEquals(0, shown(app).size());
        receivedHoursAgo(2);
        push("Twice", "1", "news", null);
        // The shift is cumulative: 23 + 2 = 25 hours, more than a day, so the push shows again.
        // This only holds if the rejected duplicate left the stored time unchanged.
        assertEquals(1, shown(app).size());
        // The same text and screen with other screen data, or another campaign, is another push.
        push("Twice", "1", "kitchen", null);
        // The campaign c2 push is logged the same as the first one, because events leave out the
        // campaign.
        push("Twice", "1", "news", "c2");
        assertEquals(Arrays.asList("push Twice 1 news", "duplicate Twice 1 news", "push Twice 1 news",
                "push Twice 1 kitchen", "push Twice 1 news"), heard.events);
    }

    /** Moves the pushes MMM has seen the given hours back in time. */
    private void receivedHoursAgo(int hours) {
        // Opens MMM's own database by path to edit its seen-push times.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mmm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // pushTime is moved in seconds, so 23 hours is 23 × 3600 = 82800. The value is bound as a
        // parameter and applies to every row.
        db.execSQL("UPDATE duplicates SET pushTime = pushTime - ?", new Object[] {hours * 3600});
        db.close();
    }

    @Test
    public void screenIdDecidesWhatThePushOpens() {
        // A screen id that is not a positive number means no screen: its data is dropped.
        push("Plain", "-3", "news", null);
        Intent open = shadowOf(shown(app).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A dropped screen is reported as 0, and the screen data extra is removed as well.
        assertEquals(0, open.getIntExtra(MMM.INTENT_EXTRA_SCREENID, -1));
        assertNull(open.getStringExtra(MMM.INTENT_EXTRA_SCREENDATA));
        // "one" is not a number, so this push ends up as screen 0 with no data, the same as the
        // one before. That is why the events below list it as a duplicate.
        push("Plain", "one", "kitchen", null);
        // A screen with no screen class opens the main screen with that screen and data.
        push("Seven", "7", "x", "c7");
        open = shadowOf(shown(app).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A screen with no class passes its id, data and campaign as extras to the main screen.
        assertEquals(Arrays.asList(7, "x", "c7"), Arrays.asList(open.getIntExtra(MMM.INTENT_EXTRA_SCREENID, -1),
                open.getStringExtra(MMM.INTENT_EXTRA_SCREENDATA), open.getStringExtra(MMM.INTENT_EXTRA_CAMPAIGNID)));
        // Screen 1001 with no URL opens the main screen.
        push("Link", "1001", null, null);
        open = shadowOf(shown(app).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("push Plain 0 null", "duplicate Plain 0 null", "push Seven 7 x", "push Link 1001 null"), heard.events);
    }
}
