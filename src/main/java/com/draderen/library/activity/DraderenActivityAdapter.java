/*
 * Gives empty bodies to the callbacks that the activity bases fire from their lifecycle overrides,
 * so a subclass added through addListener or getExtraListeners handles only what it overrides.
 */
package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No-op implementation of every DraderenActivityListener callback, so a subclass overrides only the
 * events it needs.
 */
public abstract class DraderenActivityAdapter implements DraderenActivityListener {
    /**
     * Activity bases call this after super.onCreate and the helper's DeviceInfo setup have run.
     */
    @Override
    public void onCreateEvent(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Activity bases call this before they empty their listener list.
     */
    @Override
    public void onDestroyEvent(Activity activity) {
    }

    @Override
    public void onStartEvent(Activity activity) {
    }

    @Override
    public void onStopEvent(Activity activity) {
    }

    @Override
    public void onResumeEvent(Activity activity) {
    }

    @Override
    public void onPauseEvent(Activity activity) {
    }

    @Override
    public void onActivityResultEvent(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
