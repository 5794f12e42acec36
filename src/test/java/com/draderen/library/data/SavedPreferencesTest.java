/*
 * Checks that SavedPreferences stores each supported type under a file name and key, reads it back
 * unchanged, and returns the caller's default for a key that is missing.
 */
package com.draderen.library.data;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedPreferencesTest {
    /**
     * Robolectric's application, whose preferences persist only within the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeIsReadBackAsSet() {
        SavedPreferences.set(context, "file", "s", "text");
        SavedPreferences.set(context, "file", "b", true);
        // SharedPreferences has no double type, so this checks that 2.5 comes back exactly.
        SavedPreferences.set(context, "file", "d", 2.5);
        SavedPreferences.set(context, "file", "f", 1.25f);
        // 1L << 40 is beyond int range, which checks that longs are not truncated.
        SavedPreferences.set(context, "file", "l", 1L << 40);
        SavedPreferences.set(context, "file", "i", -3);

        assertEquals("text", SavedPreferences.getString(context, "file", "s", null));
        assertTrue(SavedPreferences.getBoolean(context, "file", "b", false));
        assertEquals(2.5, SavedPreferences.getDouble(context, "file", "d", 0), 0);
        assertEquals(1.25f, SavedPreferences.getFloat(context, "file", "f", 0), 0);
        assertEquals(1L << 40, SavedPreferences.getLong(context, "file", "l", 0));
        assertEquals(-3, SavedPreferences.getInt(context, "file", "i", 0));
    }

    @Test
    public void missingFieldsGiveDefaultsAndFilesAreSeparate() {
        SavedPreferences.set(context, "other", "b", false);

        // A stored false must win over the default true.
        assertFalse(SavedPreferences.getBoolean(context, "other", "b", true));
        // Nothing was written to file in this test, so the default true shows that the two files
        // are kept apart.
        assertTrue(SavedPreferences.getBoolean(context, "file", "b", true));
        assertEquals("def", SavedPreferences.getString(context, "file", "s", "def"));
        assertEquals(0.5, SavedPreferences.getDouble(context, "file", "d", 0.5), 0);
        assertEquals(5, SavedPreferences.getInt(context, "file", "i", 5));
    }
}
