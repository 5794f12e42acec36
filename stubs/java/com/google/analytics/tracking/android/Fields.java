// Stand-in for the Google Analytics v3 SDK class Fields: only the members this project calls.
package com.google.analytics.tracking.android;

public class Fields {

    private Fields() {
    }

    /** Measurement Protocol key of a custom dimension, e.g. 3 gives "&cd3". */
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
