/*
 * Lets an app subclass Application to give every activity the same lifecycle listeners; this base
 * class supplies none.
 */
package com.draderen.library.activity;

import android.app.Application;

import java.util.List;

/**
 * Application whose default listeners every Draderen activity adds on create and removes on
 * destroy.
 */
public class DraderenApplicationContext extends Application {

    /**
     * @return listeners added to every Draderen activity, null for none
     */
    public List<DraderenActivityListener> getDefaultListeners() {
        return null;
    }
}
