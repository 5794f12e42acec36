package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draderen.library.data.DeviceInfo;

/**
 * Holds the transition animations of one activity and applies them when it starts another activity
 * or finishes. An animation value of 0 means none.
 */
public class DraderenActivityHelper {
    protected final Activity activity;
    
    /**
     * All zero by default, so until setActivityAnimation is called the platform's default
     * transitions are used.
     */
    protected int startInAnim = 0;
    protected int startOutAnim = 0;
    protected int exitInAnim = 0;
    protected int exitOutAnim = 0;

    public DraderenActivityHelper(Activity helpedActivity) {
        activity = helpedActivity;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is static, so device info is initialised by the first activity created. Once
        // the flag is set, later activities skip it.
        if (!DeviceInfo.screenVariablesInitialized) {
            DeviceInfo.initDeviceInfo(activity);
            DeviceInfo.screenVariablesInitialized = true;
        }
    }
    
    /**
     * Simple function that configures the automatic animations of an activity
     * @param startInAnim int Anim resource that describes the entering animation of the activity
     * @param startOutAnim int Anim resource that describes the exiting animation of the activity
     * @param exitInAnim int Anim resource that describes the entering animation to the parent activity
     * @param exitOutAnim int Anim resource that describes the exiting animation to the parent activity
     */
    public void setActivityAnimation (int startInAnim, int startOutAnim, int exitInAnim, int exitOutAnim) {
        this.startInAnim = startInAnim;
        this.startOutAnim = startOutAnim;
        this.exitInAnim = exitInAnim;
        this.exitOutAnim = exitOutAnim;
    }
    
    /**
     * Function that finishes the activity with the configured exit animations
     */
    public void exitActivityWithAnimation () {
        // Uses the exit pair: exitInAnim for the parent coming back and exitOutAnim for this
        // activity leaving.
        exitActivityWithAnimation(exitInAnim, exitOutAnim);
    }
    
    /**
     * Function that finishes the activity with custom animations
     * @param tempEnterAnim int Anim resource that describes the entering animation to the parent activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void exitActivityWithAnimation (int tempEnterAnim, int tempExitAnim) {
        // overridePendingTransition must come right after finish or startActivity to apply to that
        // transition.
        activity.finish();
        // With both 0 the platform transition is kept. With only one non-zero, the 0 side is
        // passed through and gets no animation.
        if (tempEnterAnim != 0 || tempExitAnim != 0){
            activity.overridePendingTransition(tempEnterAnim, tempExitAnim);
        }
    }
    
    /**
     * Function that starts a new intent with the configured animations
     * @param intent Intent to start
     */
    public void startActivityWithAnimation (Intent intent) {
        // Uses the start pair: startInAnim for the new activity and startOutAnim for this one.
        startActivityWithAnimation(intent, startInAnim, startOutAnim);
    }
    
    /**
     * Function that starts a new intent with custom animations
     * @param intent Intent to start
     * @param tempEnterAnim int Anim resource that describes the entering animation of the activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void startActivityWithAnimation (Intent intent, int tempEnterAnim, int tempExitAnim) {
        activity.startActivity(intent);
        if (tempEnterAnim != 0 || tempExitAnim != 0){
            activity.overridePendingTransition(tempEnterAnim, tempExitAnim);
        }
    }
    
    /**
     * Simple function that calls StartActivityForResult using the animations configured
     * @param intent Intent to start
     * @param requestCode int Request code
     */
    public void startActivityWithAnimationForResult (Intent intent, int requestCode) {
        startActivityWithAnimationForResult(intent, requestCode, startInAnim, startOutAnim);
    }
    
    /**
     * Simple function that calls StartActivityForResult using the animations optionally configured
     * @param intent Intent to start
     * @param requestCode int Request code
     * @param tempEnterAnim int Anim resource that describes the entering animation of the activity
     * @param tempExitAnim int Anim resource that describes the exiting animation of the activity
     */
    public void startActivityWithAnimationForResult (Intent intent, int requestCode, int tempEnterAnim, int tempExitAnim) {
        activity.startActivityForResult(intent, requestCode);
        if (tempEnterAnim != 0 || tempExitAnim != 0) {
            activity.overridePendingTransition(tempEnterAnim, tempExitAnim);
        }
    }
    
    
}
