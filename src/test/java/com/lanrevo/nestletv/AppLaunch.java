/*
 * Launches MainActivity against a StubServer serving the chosen content folder and prints every
 * list row: its image URIs, and for the footer its name and whether it has a font. The server is
 * started and held in @BeforeClass, kept in a static field, and released only after the first
 * print. The test then polls AppContext's log until it reports the update finished, and prints the
 * list again.
 */
package com.lanrevo.nestletv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubs.StubServer;

/**
 * The start: runs the app in Robolectric against the stand-in web server serving a content folder
 * (-Dcontent=DIR, else stubs/content) and prints what the list shows before and after Lottusse's
 * update. Run by the README's start command; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    private static StubServer server;

    // Before Robolectric creates AppContext, whose start asks the server for an update.
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File(System.getProperty("content", "stubs/content")));
        // hold and release surround the first print, so the list printed first is the one built
        // before the server's update answer is let through.
        server.hold();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listChannel);
        System.out.println("== Bundled content");
        print(list);
        server.release();
        String finished = null;
        // Polls for up to 30 s. Every 50 ms it idles the main looper so posted work runs, then
        // scans AppContext's log for the finish message, and it stops after the first pass that
        // finds one.
        long end = System.currentTimeMillis() + 30000;
        while (finished == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppContext")) {
                if (item.msg.startsWith("lottusseUpdateFinished")) {
                    finished = item.msg;
                }
            }
        }
        // If no result appears in time, "No update result" is printed and the list is still
        // printed.
        System.out.println("== " + (finished == null ? "No update result" : finished));
        print(list);
    }

    private static void print(ListView list) {
        ImageLoader loader = ImageLoader.getInstance();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row on each call.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tvNameApp);
            // A row without tvNameApp is a channel row; the row that has one is the app footer.
            if (name == null) {
                System.out.println("channel row " + i + ": " + uri(loader, row, R.id.imgName)
                        + " over " + uri(loader, row, R.id.imgBack));
            } else {
                System.out.println("app footer: " + name.getText() + " in the asset font "
                        + (name.getTypeface() != null) + ", " + uri(loader, row, R.id.imgApp));
            }
        }
    }

    // The loader keys a view's request as "URI_WIDTHxHEIGHT".
    private static String uri(ImageLoader loader, View row, int id) {
        String key = loader.getLoadingUriForView((ImageView) row.findViewById(id));
        // Strips the trailing size, so "a.png_100x50" becomes "a.png". A view with no request
        // prints "-".
        return key == null ? "-" : key.replaceAll("_\\d+x\\d+$", "");
    }
}
