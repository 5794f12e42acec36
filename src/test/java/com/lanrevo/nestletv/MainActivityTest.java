/*
 * Robolectric tests of MainActivity: the channel list with its app footers, taps on rows, footers
 * and header, analytics hits, and content updates fetched from a StubServer. One server and one
 * empty folder are shared by the class. setUp points the server back at that folder and builds the
 * activity up to visible. Update rounds run in the background; Waits pumps the main looper until
 * AppContext logs how a round ended. A new round is started by cycling the controller through
 * pause/stop and restart/resume, and the server's content folder is switched first when a test
 * wants new content served.
 */
package com.lanrevo.nestletv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevo.nestletv.domain.ChannelNestle;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The mdpi folder is expected because Robolectric's default density is mdpi, and Utils picks
     * the image folder by density.
     */
    static final String IMAGES = "http://content-live.example/nestle/channels/1.0/images/mdpi/";
    /**
     * Prefix of the line AppContext logs when an update round ends. Tests append the status they
     * wait for: "Timestamp download error", "Updated" or "No update needed".
     */
    private static final String UPDATE_FINISHED = "lottusseUpdateFinished: Global update status ";

    private static File noContent;
    private static StubServer server;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    // Up before AppContext asks it for an update; until a test serves content it answers 404.
    @BeforeClass
    public static void startServer() throws Exception {
        noContent = Files.createTempDirectory("nocontent").toFile();
        server = StubServer.start(noContent);
    }

    @Before
    public void setUp() {
        // A test may have switched the shared server to real content, so the folder is reset
        // before the next activity starts and asks for an update.
        server.setContentDir(noContent);
        // setup() runs create, start, resume and visible, so the list and its adapter exist before
        // any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.listChannel);
    }

    // The next test's app asks for its update before that test's setUp runs; each test counts
    // only its own requests.
    @After
    public void serveNoContent() throws Exception {
        StubServer.start(noContent);
    }

    /**
     * Universal Image Loader keys a view's load as the URI plus "_<width>x<height>". The regex
     * removes that suffix, so ".../kitchen_name.png_480x320" becomes ".../kitchen_name.png". When
     * no load was started for the view the key is null, and replaceAll then throws.
     */
    static String loadingUri(View row, int id) {
        String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
        return key.replaceAll("_\\d+x\\d+$", "");
    }

    @Test
    public void startListsBundledChannelsAndAppFootersAndKeepsThemWhenNoUpdateComes() throws Exception {
        // The server answers 404, so this round must end with the timestamp error before the list
        // can be judged as the bundled one.
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "Timestamp download error");

        ListAdapter adapter = list.getAdapter();
        // The adapter counts footers too: 2 bundled channel rows plus 1 app footer gives 3, with
        // the channels at positions 0 and 1 and the footer at 2.
        assertEquals(3, adapter.getCount());
        assertEquals(1, list.getFooterViewsCount());
        View row = adapter.getView(1, null, list);
        assertEquals(IMAGES + "kitchen_name.png", loadingUri(row, R.id.imgName));
        assertEquals(IMAGES + "kitchen_back.png", loadingUri(row, R.id.imgBack));
        View footer = adapter.getView(2, null, list);
        TextView name = (TextView) footer.findViewById(R.id.tvNameApp);
        assertEquals("Recipes", name.getText().toString());
        // The footer's name is expected to use a custom typeface, not the system default.
        assertNotSame(Typeface.DEFAULT, name.getTypeface());
        assertEquals(IMAGES + "app_recipes.png", loadingUri(footer, R.id.imgApp));
    }

    @Test
    public void tappingAChannelOpensItsPage() {
        // Position 1 is the kitchen row. Passing a freshly built view is enough because the click
        // is dispatched by position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelContent.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.anim.enter_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // The started intent is fed back into a new ChannelContent, to check that the row passed
        // everything the page needs: its URL and its header images.
        ChannelContent content = Robolectric.buildActivity(ChannelContent.class, intent).setup().get();
        View header = content.findViewById(R.id.llHeaderMain);
        assertEquals("http://channels.example/kitchen",
                shadowOf((android.webkit.WebView) content.findViewById(R.id.wbYoutube)).getLastLoadedUrl());
        assertEquals(IMAGES + "kitchen_header_title.png", loadingUri(header, R.id.imgChannelName));
        assertEquals(IMAGES + "kitchen_header_logo.png", loadingUri(header, R.id.imgLogoRight));
    }

    @Test
    public void tappingAnAppFooterViewsItsUrlAndSendsTheEvent() {
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.example/recipes", intent.getDataString());
        // 2 means the select event was logged once for each tracker.
        assertEquals(2, Waits.countLogged("GAV3", "&ea=Select app &el=http://apps.example/recipes"));
    }

    @Test
    public void headerButtonScrollsToTopAndRightLogoOpensTheHomeChannel() {
        // The scroll to 2 comes first so that a header button doing nothing would leave 2 as the
        // recorded position, not 0.
        list.smoothScrollToPosition(2);
        activity.findViewById(R.id.btnHeader).performClick();
        assertEquals(0, shadowOf(list).getSmoothScrolledPosition());

        activity.findViewById(R.id.imgLogoRight).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("homeApp", false));
        // The right logo is expected to open ChannelContent in home mode through the "homeApp"
        // extra, which loads the home URL instead of a channel's.
        ChannelContent content = Robolectric.buildActivity(ChannelContent.class, intent).setup().get();
        assertEquals("http://channels.example/home",
                shadowOf((android.webkit.WebView) content.findViewById(R.id.wbYoutube)).getLastLoadedUrl());
    }

    @Test
    public void updateFromTheServerRebuildsTheListAndTimestampsDecideTheNextDownload() throws Exception {
        // The first round, started by setUp, must finish against the empty folder before content
        // is served, or that round could pick the content up instead.
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "Timestamp download error");
        // The relative path is resolved from the test's working directory.
        server.setContentDir(new File("stubs/content"));

        // Back from the background, the app asks for newer content.
        controller.pause().stop();
        controller.restart().resume();
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "Updated");
        // The served content lists 3 channels and 2 apps: 3 + 2 = 5 adapter entries, with
        // "Fitness" as the last footer at position 4.
        assertEquals(2, list.getFooterViewsCount());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Fitness", ((TextView) list.getAdapter().getView(4, null, list)
                .findViewById(R.id.tvNameApp)).getText().toString());

        // Same timestamps on the server: nothing is downloaded again.
        controller.pause().stop();
        controller.restart().resume();
        // The server now has the same timestamps the app stored in the round before, so the round
        // should end without downloading.
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "No update needed");
        int downloads = 0;
        // globalconfig.json is fetched only when an update is needed, so exactly 1 request across
        // both rounds shows the second round skipped it.
        for (String request : server.requests()) {
            if (request.endsWith("/globalconfig.json")) {
                downloads++;
            }
        }
        assertEquals(1, downloads);
    }

    @Test
    public void anUpdateListingNoChannelsLeavesTheAppFooters() throws Exception {
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "Timestamp download error");
        Path from = Paths.get("stubs/content");
        Path content = Files.createTempDirectory("content");
        // Files.walk lists a folder before what it contains, so each subfolder exists before its
        // files are copied. The root relativizes to "", which maps to the temp folder itself;
        // REPLACE_EXISTING lets that copy pass over the empty folder.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, content.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Only the "channels" array is emptied, so everything else in the served content stays as
        // in stubs/content.
        JSONObject webservices = new JSONObject(new String(Files.readAllBytes(content.resolve("webservices.json")), UTF_8));
        Files.write(content.resolve("webservices.json"), webservices.put("channels", new JSONArray()).toString().getBytes(UTF_8));
        server.setContentDir(content.toFile());

        controller.pause().stop();
        controller.restart().resume();
        Waits.untilLogged("AppContext", UPDATE_FINISHED + "Updated");
        // An empty channel list leaves only the two app footers: 0 rows + 2 footers = 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, list.getFooterViewsCount());
    }

    @Test
    public void analyticsSendsLaunchScreensAndBackgroundEventsToBothTrackers() {
        // Each tracking id receives exactly one Launch event, so the launch is neither skipped nor
        // sent twice on either tracker.
        for (String id : new String[] {"UA-00000000-1", "UA-00000000-2"}) {
            assertEquals(1, Waits.countLogged("GAV3", "tid=" + id + " &t=event &ec=ExecutionFlow &ea=Launch"));
        }
        // The Launch event carries custom dimensions 1 to 9, with dimension 8 empty. The count of
        // 2 means one such hit per tracker.
        assertEquals(2, Waits.countLogged("GAV3", "&ea=Launch &cd1=EUR &cd2=Spain &cd3=Corporate &cd4=Northwind"
                + " &cd5=Channels &cd6=Mobile &cd7=Application &cd8= &cd9=Spanish"));
        assertEquals(2, Waits.countLogged("GAV3", "&t=appview &cd=Main Channel"));

        controller.pause().stop();
        // Pausing and stopping sends a ToBackground event to both trackers, and restarting sends
        // ToForeground.
        assertEquals(2, Waits.countLogged("GAV3", "&ea=ToBackground"));
        controller.restart().resume();
        assertEquals(2, Waits.countLogged("GAV3", "&ea=ToForeground"));
    }
}
