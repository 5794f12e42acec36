/*
 * Tests FontManager's per-font Typeface cache: asking again for the same font returns the same
 * object until clearCache, and after that a new one. Font gives the asset's file name through
 * FontSelection.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {
    enum Font implements FontManager.FontSelection {
        BOOK;
        public String getFontFileName() { return "Gotham-Book.ttf"; }
    }

    @Test
    public void typefaceIsCachedPerFontUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        FontManager fonts = FontManager.getInstance(context);
        // The manager comes from getInstance and may still hold cached fonts from earlier use, so
        // the cache is cleared first.
        fonts.clearCache();

        Typeface first = fonts.getTypeface(context, Font.BOOK);
        assertNotNull(first);
        assertSame(first, fonts.getTypeface(context, Font.BOOK));
        fonts.clearCache();
        // After clearing, the font is loaded again as a new Typeface object.
        assertNotSame(first, fonts.getTypeface(context, Font.BOOK));
    }
}
