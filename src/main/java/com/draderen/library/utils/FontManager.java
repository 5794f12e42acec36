package com.draderen.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * this class provides a Typeface Cache so you don't create Typeface Objects all over the place
 */
public class FontManager {
    /**
     * Lazily created on the first getInstance call and then shared by every caller.
     */
    private static FontManager instance = null;

    /**
     * you should implement this interface and use one of these per Typeface
     */
    public static interface FontSelection {
        public String getFontFileName();
    }

    /**
     * Typefaces are cached per FontSelection key, so two selections share an entry only if equals
     * and hashCode say they are equal.
     */
    private final Map<FontSelection, Typeface> typeFaces = new HashMap<FontSelection, Typeface>();

    private FontManager(Context context) {
        // nothing to do here
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used. Later calls return the same instance and
            // ignore their argument.
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    public Typeface getTypeface(Context context, FontSelection fontSelection) {
        Typeface tf = typeFaces.get(fontSelection);
        if (tf == null) {
            // Loaded from assets only on a cache miss. Every later call with an equal key gets the
            // same Typeface object.
            tf = getTypeface(context.getAssets(), fontSelection); 
            typeFaces.put(fontSelection, tf);
        }
        return tf;
    }
    
    public static Typeface getTypeface(AssetManager assetManager, FontSelection fontSelection) {
        // The file is looked up under the assets "fonts/" folder, e.g. "a.ttf" becomes
        // "fonts/a.ttf".
        return Typeface.createFromAsset(assetManager, "fonts/" + fontSelection.getFontFileName());
    }

    /**
     * clears the cache of Typefaces to free the memory
     */
    public void clearCache() {
        // Later getTypeface calls load each font from assets again.
        typeFaces.clear();
    }
}
