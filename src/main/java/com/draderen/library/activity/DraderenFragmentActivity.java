package com.draderen.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draderen.library.utils.DLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * FragmentActivity base that forwards its lifecycle callbacks to DraderenActivityListener instances
 * and hands transition animations to a DraderenActivityHelper.
 */
public class DraderenFragmentActivity extends FragmentActivity {
    /**
     * Listeners are notified in insertion order: application defaults, then extra listeners, then
     * any added through addListener. Duplicates are kept, and each copy is notified.
     */
    protected final List<DraderenActivityListener> listeners = new LinkedList<DraderenActivityListener>();
    /**
     * Built during construction with this activity. The helper only stores the reference until
     * onCreate.
     */
    protected final DraderenActivityHelper helper = new DraderenActivityHelper(this);
    

    /**
     * Listeners specific to this activity, added on create and removed on destroy
     * @return list of extra listeners, empty by default
     */
    protected List<DraderenActivityListener> getExtraListeners() {
        // Called once in onCreate and again in onDestroy, so it should return equal listeners both
        // times. Anything it drops in between stays registered until the leak check clears it.
        // Null is tolerated.
        return Collections.emptyList();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before any listener is notified, so device info is ready when onCreateEvent fires.
        helper.onCreate(savedInstanceState);
        
        Context appContext = getApplicationContext();
        // Default listeners come only from a DraderenApplicationContext. With any other application
        // class, none are added.
        if (appContext instanceof DraderenApplicationContext) {
            final List<DraderenActivityListener> contextListeners = ((DraderenApplicationContext) appContext)
                    .getDefaultListeners();
            if (contextListeners != null) {
                listeners.addAll(contextListeners);
            }
        }
        final List<DraderenActivityListener> extraListeners = getExtraListeners();
        if (extraListeners != null) {
            listeners.addAll(extraListeners);
        }
        
        // Listeners must not call addListener or removeListener from inside a callback, or the
        // LinkedList iterator throws ConcurrentModificationException.
        for (DraderenActivityListener listener : listeners) { 
            listener.onCreateEvent(this, savedInstanceState);
        }
        
    }
    
    @Override
    protected void onDestroy() {
        // Listeners are notified before they are unregistered and before super.onDestroy, so they
        // still see a live activity.
        for (DraderenActivityListener listener : listeners){
            listener.onDestroyEvent(this);
        }
        
        final List<DraderenActivityListener> extraListeners = getExtraListeners();
        if (extraListeners != null) {
            // removeAll drops every equal entry, including duplicates added through addListener.
            listeners.removeAll(extraListeners);
        }
        
        Context appContext = getApplicationContext();
        if (appContext instanceof DraderenApplicationContext) {
            final List<DraderenActivityListener> contextListeners = ((DraderenApplicationContext) appContext)
                    .getDefaultListeners();
            if (contextListeners != null) {
                listeners.removeAll(contextListeners);
            }
        }
        // Whatever remains was added with addListener and never removed. It is logged and dropped
        // so no references outlive the activity.
        if (!listeners.isEmpty()) {
            DLog.wtf("preventing from leaking listeners!");
            listeners.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Start and resume notify listeners after super, while stop and pause notify before super.
        // This way listeners always run while the activity is still started or resumed.
        super.onStart();
        for (DraderenActivityListener listener : listeners){
            listener.onStartEvent(this);
        }
    }

    @Override
    protected void onStop() {
        for (DraderenActivityListener listener : listeners){
            listener.onStopEvent(this);
        }
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        for (DraderenActivityListener listener : listeners){
            listener.onResumeEvent(this);
        }
    }
    
    @Override
    protected void onPause() {
        for (DraderenActivityListener listener : listeners){
            listener.onPauseEvent(this);
        }
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (DraderenActivityListener listener : listeners){
            listener.onActivityResultEvent(this, requestCode, resultCode, data);
        }
    }
    
    public void addListener(DraderenActivityListener event) {
        // Appends to the end of the dispatch order. A null entry would throw on the next dispatch.
        listeners.add(event);
    }

    public void removeListener(DraderenActivityListener event) {
        // Removes only the first equal entry, so a listener added twice needs two calls.
        listeners.remove(event);
    }

    /**
     * Simple function that configures the automatic animations of an activity
     * @param startInAnim int Anim resource that describes the entering animation of the activity
     * @param startOutAnim int Anim resource that describes the exiting animation of the activity
     * @param exitInAnim int Anim resource that describes the entering animation to the parent activity
     * @param exitOutAnim int Anim resource that describes the exiting animation to the parent activity
     */
    public void setActivityAnimation (int startInAnim, int startOutAnim, int exitInAnim, int exitOutAnim) {
        helper.setActivityAnimation(startInAnim, startOutAnim, exitInAnim, exitOutAnim);
    }
    
    /**
     * Function that finishes the activity with the configured exit animations
     */
    public void exitActivityWithAnimation () {
        helper.exitActivityWithAnimation();
    }
    
    /**
     * Function that finishes the activity with custom animations
     * @param tempEnterAnim int Anim resource that describes the entering animation to the parent activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void exitActivityWithAnimation (int tempEnterAnim, int tempExitAnim) {
        helper.exitActivityWithAnimation(tempEnterAnim, tempExitAnim);
    }
    
    /**
     * Function that starts a new intent with the configured animations
     * @param intent Intent to start
     */
    public void startActivityWithAnimation (Intent intent) {
        helper.startActivityWithAnimation(intent);
    }
    
    /**
     * Function that starts a new intent with custom animations
     * @param intent Intent to start
     * @param tempEnterAnim int Anim resource that describes the entering animation of the activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void startActivityWithAnimation (Intent intent, int tempEnterAnim, int tempExitAnim) {
        helper.startActivityWithAnimation(intent, tempEnterAnim, tempExitAnim);
    }
    
    /**
     * Simple function that calls StartActivityForResult using the animations configured
     * @param intent Intent to start
     * @param requestCode int Request code
     */
    public void startActivityWithAnimationForResult (Intent intent, int requestCode) {
        helper.startActivityWithAnimationForResult(intent, requestCode);
    }
    
    /**
     * Simple function that calls StartActivityForResult using the animations optionally configured
     * @param intent Intent to start
     * @param requestCode int Request code
     * @param tempEnterAnim int Anim resource that describes the entering animation of the activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void startActivityWithAnimationForResult (Intent intent, int requestCode, int tempEnterAnim, int tempExitAnim) {
        helper.startActivityWithAnimationForResult(intent, requestCode, tempEnterAnim, tempExitAnim);
    }
}
