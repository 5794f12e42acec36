/*
 * Checks EncryptedPreferences, opened on a named database with a password. Typed values must
 * survive a close and reopen, setting null must store null, and a missing key or a value of
 * another type must give the caller's default.
 */
package com.draderen.library.database;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    private EncryptedPreferences open() {
        // Uses the same database name and password every time, so a reopen reads what an earlier
        // instance wrote.
        return new EncryptedPreferences(RuntimeEnvironment.getApplication(), "prefs.db", "secret");
    }

    @Test
    public void typedValuesAreReadBackAndSurviveReopen() {
        EncryptedPreferences prefs = open();
        // Quotes and an apostrophe in the value check that the stored text survives quoting.
        prefs.setPrefString("s", "it's \"quoted\"");
        prefs.setPrefInt("i", -42);
        prefs.setPrefLong("l", 1L << 40);
        prefs.setPrefDouble("d", 2.5);
        prefs.setPrefBoolean("b", true);
        prefs.close();
        // close must leave isOpen false.
        assertFalse(prefs.isOpen());

        EncryptedPreferences reopened = open();
        assertEquals("it's \"quoted\"", reopened.getPrefString("s", "def"));
        assertEquals(-42, reopened.getPrefInt("i", 0));
        assertEquals(1L << 40, reopened.getPrefLong("l", 0));
        assertEquals(2.5, reopened.getPrefDouble("d", 0), 0);
        assertTrue(reopened.getPrefBoolean("b", false));
        reopened.close();
    }

    @Test
    public void nullStringMissingKeyAndOtherTypeGiveTheRightValue() {
        EncryptedPreferences prefs = open();
        prefs.setPrefString("s", "old");
        // Null replaces the old value, so reading gives null rather than the default.
        prefs.setPrefString("s", null);
        prefs.setPrefInt("i", 7);

        assertNull(prefs.getPrefString("s", "def"));
        assertEquals("def", prefs.getPrefString("missing", "def"));
        assertEquals(3, prefs.getPrefInt("missing", 3));
        // a value of another type keeps the caller's default
        assertEquals("def", prefs.getPrefString("i", "def"));
        // The int stored under i must not be widened into a long.
        assertEquals(9L, prefs.getPrefLong("i", 9L));
        assertFalse(prefs.getPrefBoolean("i", false));
        prefs.close();
    }
}
