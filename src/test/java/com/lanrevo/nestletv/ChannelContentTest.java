/*
 * Robolectric tests that open ChannelContent with a prepared intent and check what it does with
 * the back key, a horizontal fling, the header button, a page load error, YouTube watch links and
 * push screen data. Each test builds a fresh activity with open, which runs the full start-up
 * lifecycle. The test then drives the activity's WebView through its Robolectric shadow: it sets
 * canGoBack, reads how many goBack calls were made and which URL was last loaded, and calls the
 * WebViewClient by hand. Closing is judged by isFinishing and by the pending transition
 * animations. One StubServer, started with an empty temporary folder, serves the whole class.
 */
package com.lanrevo.nestletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanrevo.nestletv.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelContentTest {

    // Answers 404, so the content stays the bundled one.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(Files.createTempDirectory("nocontent").toFile());
    }

    /**
     * Sets ChannelContent as the intent's component, then setup() takes the activity through
     * create, start, resume and visible before it is returned, so the first page load and its
     * screen view have already happened.
     */
    private ChannelContent open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ChannelContent.class);
        return Robolectric.buildActivity(ChannelContent.class, intent).setup().get();
    }

    private ChannelContent openFirstChannel() {
        // Passes the first channel under the "currentChannel" extra. The server has no content, so
        // the list comes from the bundled content. If Utils.getAllChannels returned null, as
        // UtilsTest shows it can, get(0) would throw here.
        return open(new Intent().putExtra("currentChannel", Utils.getAllChannels().get(0)));
    }

    /**
     * ShadowWebView records goBack calls and the last loaded URL, and lets a test fix what
     * canGoBack answers.
     */
    private static ShadowWebView web(ChannelContent content) {
        return shadowOf((WebView) content.findViewById(R.id.wbYoutube));
    }

    /**
     * "To the right" means the activity is finishing and the pending enter and exit animations are
     * the right-side pair, so a plain finish() with no transition fails this check.
     */
    private static void assertClosedToTheRight(ChannelContent content) {
        assertTrue(content.isFinishing());
        assertEquals(R.anim.enter_from_right, shadowOf(content).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_out_right, shadowOf(content).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        ChannelContent content = openFirstChannel();
        // One appview for "Content Channel" per tracker: MainActivityTest shows every hit being
        // logged once for each of two tracking ids, which gives 2.
        assertEquals(2, Waits.countLogged("GAV3", "&t=appview &cd=Content Channel"));
        web(content).setCanGoBack(true);
        // While the WebView can go back, the back key is expected to step back in history once and
        // leave the activity open.
        content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(content).getGoBackInvocations());
        assertFalse(content.isFinishing());

        web(content).setCanGoBack(false);
        // With no history left, the same key closes the activity instead.
        content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosedToTheRight(content);
    }

    @Test
    public void horizontalFlingGoesBackLikeTheBackKey() {
        ChannelContent content = openFirstChannel();
        View webView = content.findViewById(R.id.wbYoutube);
        web(content).setCanGoBack(true);
        // The drag runs from x 300 to x 50, which is 250 px to the left, while y moves only from
        // 100 to 110 (10 px), all within 20 ms. The test expects this mostly horizontal swipe to
        // go back once, as the back key does. The last obtain argument is the meta state.
        long t = SystemClock.uptimeMillis();
        webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        webView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 105, 0));
        webView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 110, 0));
        assertEquals(1, web(content).getGoBackInvocations());
    }

    @Test
    public void headerButtonCloses() {
        ChannelContent content = openFirstChannel();
        // Tapping the header closes the screen. The animation pair is not checked here.
        content.findViewById(R.id.btnHeader).performClick();
        assertTrue(content.isFinishing());
    }

    @Test
    public void loadErrorShowsThePanelAndBackThenCloses() {
        ChannelContent content = openFirstChannel();
        WebView webView = (WebView) content.findViewById(R.id.wbYoutube);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the older four-argument
        // onReceivedError, which should show the error panel.
        web(content).getWebViewClient().onReceivedError(webView, -2, "host lookup", "http://channels.example/news");
        assertEquals(View.VISIBLE, content.findViewById(R.id.rlMsgError).getVisibility());

        web(content).setCanGoBack(true);
        // After an error, back is expected to close the screen without calling goBack, even though
        // canGoBack is true.
        content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, web(content).getGoBackInvocations());
        assertClosedToTheRight(content);
    }

    @Test
    public void youTubeWatchLinkOpensTheVideoOutsideAndGoesBack() {
        ChannelContent content = openFirstChannel();
        WebView webView = (WebView) content.findViewById(R.id.wbYoutube);
        web(content).setCanGoBack(true);
        // A mobile YouTube watch URL seen as a loaded resource should start a view intent for the
        // same video on the www host. It should also step the WebView back once, so the page does
        // not stay on the video.
        web(content).getWebViewClient().onLoadResource(webView, "http://m.youtube.com/watch?v=abc123");
        assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(content).getNextStartedActivity().getDataString());
        assertEquals(1, web(content).getGoBackInvocations());

        // With a launchable YouTube app installed the video opens in it.
        ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Main");
        // Registering the component alone is not enough; the MAIN/LAUNCHER filter added below is
        // what lets the package manager resolve the app as launchable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youTube);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youTube, launcher);
        web(content).getWebViewClient().onLoadResource(webView, "http://www.youtube.com/watch?feature=x&v=def456");
        assertEquals("vnd.youtube://def456", shadowOf(content).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushScreenDataOpensTheChannelWithThatMmmIdOrClosesWhenNoneHasIt() {
        // The push data "KITCHEN" is upper case, yet the test expects the kitchen channel's page,
        // so the lookup by mmmID must not depend on case.
        ChannelContent content = open(new Intent().putExtra("mmm.screendata", "KITCHEN"));
        assertEquals("http://channels.example/kitchen", web(content).getLastLoadedUrl());

        // Data that matches no channel is expected to close the activity at once rather than show
        // an empty page.
        ChannelContent unknown = open(new Intent().putExtra("mmm.screendata", "gone"));
        assertTrue(unknown.isFinishing());
    }
}
