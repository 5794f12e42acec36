/*
 * Tests DLog's static on switch and tag. Nothing reaches android.util.Log while logging is off,
 * and when it is on each entry carries the tag, the level, a date and caller prefix, and any
 * throwable. Because these settings are static and would carry into other tests, disable() resets
 * both after each test.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {

    @After
    public void disable() {
        DLog.setLogEnabled(false);
        DLog.setTag("DLOG");
    }

    @Test
    public void logsWithCallerOnlyWhenEnabled() {
        DLog.setTag("TESTLOG");
        // This lets the tag pass at every level, so only DLog's own switch decides what is logged.
        ShadowLog.setLoggable("TESTLOG", Log.VERBOSE);
        DLog.setLogEnabled(false);
        DLog.d("hidden");
        assertTrue(ShadowLog.getLogsForTag("TESTLOG").isEmpty());

        DLog.setLogEnabled(true);
        DLog.d("shown");
        RuntimeException error = new RuntimeException();
        DLog.e("failed", error);
        // Only two entries are expected after this, so a null message writes nothing even while
        // logging is on.
        DLog.w((String) null);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TESTLOG");
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        // "[date] [caller frame] message"; the frame is picked at Android's stack depth
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+\\] \\[.+\\] shown"));
        assertEquals(Log.ERROR, logs.get(1).type);
        // The same throwable instance is passed through, not a copy or wrapper.
        assertSame(error, logs.get(1).throwable);
    }
}
