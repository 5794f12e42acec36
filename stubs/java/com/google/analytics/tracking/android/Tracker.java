// Stand-in for the Google Analytics v3 SDK class Tracker: only the members this project calls.
// Hits are logged (android.util.Log.i, tag "GAV3"), not sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    static final String LOG_TAG = "GAV3";

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Keeps the field for every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /**
     * Merges the tracker's fields with the hit (the hit's values win) and logs one line:
     * "hit tid=UA-1 &t=event &ec=cat &ea=act &cd1=EUR".
     */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<String, String>();
        if (hit != null) {
            merged.putAll(hit);
        }
        synchronized (this) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (!merged.containsKey(e.getKey())) {
                    merged.put(e.getKey(), e.getValue());
                }
            }
        }
        StringBuilder line = new StringBuilder("hit tid=").append(trackingId);
        // Dry run only tags the logged line here. In the SDK, dry run keeps hits from reaching the
        // servers, and this stub never sends them in either case.
        if (analytics.isDryRunEnabled()) {
            line.append(" dryRun");
        }
        for (Map.Entry<String, String> e : merged.entrySet()) {
            if (e.getValue() != null) {
                line.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        Log.i(LOG_TAG, line.toString());
    }
}
