/*
 * Tests the three Draderen activity bases through thin subclasses. Lifecycle and result events
 * must reach the app's default listeners, then the extra listeners, then any listener added at
 * runtime, and no listener may remain after destroy. The file also checks the animated start and
 * exit helpers on the plain activity, and ForegroundBackgroundSupport's background and foreground
 * detection across two activities.
 */
package com.draderen.library.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draderen.library.activity.listeners.ForegroundBackgroundSupport;
import com.lanrevo.nestletv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraderenActivityTest {
    /**
     * Static, so every Recorder, including the shared EXTRA one, writes into one list across
     * activities. Each loop pass clears it first.
     */
    static final List<String> events = new ArrayList<String>();
    /**
     * One Recorder instance that all three activity types return as their extra listeners.
     */
    static final List<DraderenActivityListener> EXTRA = Arrays.<DraderenActivityListener>asList(new Recorder("extra"));

    /**
     * Records each event as name:step. Result events append the request code, for example
     * extra:result7.
     */
    static class Recorder extends DraderenActivityAdapter {
        final String name;
        Recorder(String name) { this.name = name; }
        public void onCreateEvent(Activity a, Bundle b) { events.add(name + ":create"); }
        public void onStartEvent(Activity a) { events.add(name + ":start"); }
        public void onResumeEvent(Activity a) { events.add(name + ":resume"); }
        public void onActivityResultEvent(Activity a, int req, int res, Intent data) { events.add(name + ":result" + req); }
        public void onPauseEvent(Activity a) { events.add(name + ":pause"); }
        public void onStopEvent(Activity a) { events.add(name + ":stop"); }
        public void onDestroyEvent(Activity a) { events.add(name + ":destroy"); }
    }

    /**
     * Lets one loop drive all three bases and reach the listeners field that each subclass
     * exposes.
     */
    interface Tracked {
        void addListener(DraderenActivityListener listener);
        List<DraderenActivityListener> registered();
    }

    public static class Plain extends DraderenActivity implements Tracked {
        /**
         * Supplies the listeners that, as the expected order shows, run after the app defaults.
         */
        protected List<DraderenActivityListener> getExtraListeners() { return EXTRA; }
        /**
         * Exposes the protected listener list so the test can check that it is empty after
         * destroy.
         */
        public List<DraderenActivityListener> registered() { return listeners; }
    }

    public static class Fragments extends DraderenFragmentActivity implements Tracked {
        protected List<DraderenActivityListener> getExtraListeners() { return EXTRA; }
        public List<DraderenActivityListener> registered() { return listeners; }
    }

    public static class Listing extends DraderenListActivity implements Tracked {
        protected List<DraderenActivityListener> getExtraListeners() { return EXTRA; }
        public List<DraderenActivityListener> registered() { return listeners; }
    }

    private static List<DraderenActivityListener> defaults() {
        // Assumes the test application is a DraderenApplicationContext whose getDefaultListeners
        // returns a mutable list. Adding to that list affects every activity built afterwards in
        // the same test.
        return ((DraderenApplicationContext) RuntimeEnvironment.getApplication()).getDefaultListeners();
    }

    @Test
    public void lifecycleEventsReachAppThenExtraListenersAndNoneAreLeftAfterDestroy() {
        // Added before any activity is built, since the defaults are taken when an activity is
        // created.
        defaults().add(new Recorder("app"));
        // Added after setup, so this listener misses create, start and resume and first sees the
        // result event.
        Recorder left = new Recorder("left");
        for (Class<? extends Activity> type : Arrays.asList(Plain.class, Fragments.class, Listing.class)) {
            events.clear();
            // setup runs create, start, resume and the later steps through to visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            ((Tracked) activity).addListener(left);
            // Request code 7 shows up in the recorded event names.
            shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
            controller.pause().stop().destroy();

            // Each step runs the app listeners, then the extra ones, then the runtime-added one,
            // and destroy follows the same order.
            assertEquals(type.getSimpleName(), Arrays.asList("app:create", "extra:create", "app:start", "extra:start",
                    "app:resume", "extra:resume", "app:result7", "extra:result7", "left:result7",
                    "app:pause", "extra:pause", "left:pause", "app:stop", "extra:stop", "left:stop",
                    "app:destroy", "extra:destroy", "left:destroy"), events);
            // After destroy none may remain, neither the defaults and extras nor the one added at
            // runtime.
            assertTrue(((Tracked) activity).registered().isEmpty());
        }
    }

    @Test
    public void startAndExitApplyTheConfiguredOrGivenAnimations() {
        Plain activity = Robolectric.buildActivity(Plain.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = new Intent(activity, Plain.class);

        // Read as a baseline because setup may already have left a pending transition.
        int before = shadow.getPendingTransitionEnterAnimationResourceId();
        // With no animations configured, the intent must still start and the pending transition
        // must stay as it was.
        activity.startActivityWithAnimation(intent);
        assertEquals(intent, shadow.getNextStartedActivity());
        // nothing configured: the platform transition is kept
        assertEquals(before, shadow.getPendingTransitionEnterAnimationResourceId());

        // Four resource ids, paired by the asserts below: enter and exit for starting, then enter
        // and exit for exiting.
        activity.setActivityAnimation(R.anim.enter_from_right, R.anim.exit_out_left, R.anim.enter_from_left, R.anim.exit_out_right);
        activity.startActivityWithAnimation(intent);
        assertEquals(intent, shadow.getNextStartedActivity());
        assertEquals(R.anim.enter_from_right, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_out_left, shadow.getPendingTransitionExitAnimationResourceId());

        // Explicit ids replace the configured ones for this call only; an exit id of 0 is passed
        // through as 0.
        activity.startActivityWithAnimationForResult(intent, 3, R.anim.enter_from_left, 0);
        assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(R.anim.enter_from_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadow.getPendingTransitionExitAnimationResourceId());

        // Exiting uses the third and fourth configured ids and finishes the activity.
        activity.exitActivityWithAnimation();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.enter_from_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_out_right, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backgroundWhenLastStartedActivityStopsForegroundOnNextStart() {
        final List<String> seen = new ArrayList<String>();
        // Registered as a default listener, so both activities report to the same
        // ForegroundBackgroundSupport instance.
        defaults().add(new ForegroundBackgroundSupport(new ForegroundBackgroundSupport.ForegroundBackgroundListener() {
            public void onAppToForeground() { seen.add("foreground"); }
            public void onAppToBackground() { seen.add("background"); }
        }));
        // Two activities, both started; the app counts as background only when none of them is
        // started.
        ActivityController<Plain> first = Robolectric.buildActivity(Plain.class).setup();
        ActivityController<Fragments> second = Robolectric.buildActivity(Fragments.class).setup();

        // The second activity is still started, so no event is reported.
        first.pause().stop();
        assertEquals(Collections.emptyList(), seen);
        // The last started activity stopping is what reports background.
        second.pause().stop();
        assertEquals(Arrays.asList("background"), seen);
        // Starting any activity after background reports foreground once.
        second.start();
        assertEquals(Arrays.asList("background", "foreground"), seen);
    }
}
