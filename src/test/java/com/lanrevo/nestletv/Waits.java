/*
 * Two log helpers. untilLogged polls for a matching line while pumping the main looper;
 * countLogged counts matching lines once, without running anything. Both match by substring within
 * one log tag, as recorded by Robolectric's ShadowLog.
 */
package com.lanrevo.nestletv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

/**
 * Runs the main looper, where background work posts its results, until a log line shows up.
 */
final class Waits {
    private Waits() {
    }

    static void untilLogged(String tag, String text) throws InterruptedException {
        // Gives background work up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Running the posted tasks first lets results delivered to the main thread log their
            // lines before the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
            // The short sleep leaves time for background threads between scans.
            Thread.sleep(20);
        }
        fail("no log " + tag + ": " + text);
    }

    /**
     * Nothing runs here, so only lines already logged are counted. A substring match also counts
     * longer lines that contain the text.
     */
    static int countLogged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
