// Stand-in for the Google Analytics v3 SDK class GAServiceManager: only the members this project
// calls. Tracker logs each hit when sent, so nothing is queued and dispatching does nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static GAServiceManager instance;

    private volatile int localDispatchPeriod = 1800;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Stored only. */
    public void setLocalDispatchPeriod(int dispatchPeriod) {
        this.localDispatchPeriod = dispatchPeriod;
    }

    public void dispatchLocalHits() {
        // Nothing is queued: hits are logged when sent.
    }
}
