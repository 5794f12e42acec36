/*
 * Checks LocaleUtils under Robolectric: switching the app locale, formatting times and decimals,
 * and turning dates into text and back, both in the default layout (seen here as 2024-02-29
 * 13:45:10) and in explicit patterns. It also checks that two threads formatting at once with
 * different patterns still get correct results. A second test shows that parsing rejects text in
 * another layout.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    @Test
    public void changeLocaleFormatAndParse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally; the assertions below and any later tests then run under the original locale,
        // not Spanish.
        Locale before = Locale.getDefault();
        try {
            LocaleUtils.changeAndForceNewLocale(context, "es");
            assertEquals("es", Locale.getDefault().getLanguage());
            assertEquals("es", context.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(before);
        }

        // formatTime pads both fields to two digits, so 9 and 5 give "09:05". formatDecimal rounds
        // to the given digits: 3.14159 with 2 gives "3.14", and with 0 gives "3" with no
        // separator. The "." expected here relies on the restored default locale.
        assertEquals("09:05", LocaleUtils.formatTime(9, 5));
        assertEquals("3.14", LocaleUtils.formatDecimal(3.14159, 2));
        assertEquals("3", LocaleUtils.formatDecimal(3.14159, 0));

        Date date = LocaleUtils.parseDate("2024-02-29 13:45:10");
        assertEquals("2024-02-29 13:45:10", LocaleUtils.formatDate(date));
        assertEquals("29/02/2024", LocaleUtils.formatDate(date, "dd/MM/yyyy"));
        // A date-only pattern parses to midnight, so it equals the full parse of the same day at
        // 00:00:00. Using 29 February also checks that a leap day is accepted.
        assertEquals(LocaleUtils.parseDate("29/02/2024", "dd/MM/yyyy"), LocaleUtils.parseDate("2024-02-29 00:00:00"));
        // Empty text parses to null, and a null date formats to null, instead of throwing.
        assertNull(LocaleUtils.parseDate(""));
        assertNull(LocaleUtils.formatDate(null));

        // Another thread formatting with its own pattern at the same time changes no result.
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        // This thread and the loop below each run 3000 rounds with different patterns at the same
        // time. If a shared formatter had its pattern changed by one caller, the other would get a
        // wrong string, which is collected in wrong.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 3000; i++) {
                String text = LocaleUtils.formatDate(date, "dd/MM/yyyy");
                if (!"29/02/2024".equals(text)) {
                    wrong.add(text);
                }
            }
        });
        other.start();
        for (int i = 0; i < 3000; i++) {
            String text = LocaleUtils.formatDate(date);
            if (!"2024-02-29 13:45:10".equals(text)) {
                wrong.add(text);
            }
        }
        // The join comes before the assertion so that every result of the other thread has been
        // collected.
        other.join();
        assertEquals(Collections.emptyList(), wrong);
    }

    @Test(expected = ParseException.class)
    public void textNotMatchingThePatternIsRejected() throws Exception {
        // The default parse needs the full date-and-time layout, so a dd/MM/yyyy date throws
        // ParseException rather than returning null.
        LocaleUtils.parseDate("29/02/2024");
    }
}
