/*
 * Declares one callback per lifecycle step plus one for activity results. Each callback receives
 * the activity that raised it, so a single listener instance can serve many activities at the same
 * time.
 */
package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle events that the Draderen activity base classes forward to their listeners.
 */
public interface DraderenActivityListener {
    void onCreateEvent(Activity activity, Bundle savedInstanceState);

    void onDestroyEvent(Activity activity);

    void onStartEvent(Activity activity);

    void onStopEvent(Activity activity);

    void onResumeEvent(Activity activity);

    void onPauseEvent(Activity activity);

    void onActivityResultEvent(Activity activity, int requestCode, int resultCode, Intent data);
}
