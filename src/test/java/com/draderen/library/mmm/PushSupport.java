/*
 * Simulates GCM for the push tests by running GCMIntentService synchronously on intents, either
 * taken from the app's queue of started services or built by push. After handling, the main looper
 * is idled so that callbacks posted to the main thread run before the caller checks results.
 * waitFor keeps idling between polls, so work finished on other threads can reach listeners while
 * a test waits. Heard records what MMM reports so tests can compare whole event sequences.
 */
package com.draderen.library.mmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanrevo.nestletv.GCMIntentService;

import org.robolectric.Robolectric;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** What the push tests share: GCM delivery to the app's service, waiting, a recording listener. */
public class PushSupport {

    /** Hands each intent started on a service to GCMIntentService, as GCM delivers them. */
    public static void deliverStarted(Application app) {
        Intent intent;
        // Loops until the queue is empty, so an intent started while handling another is delivered
        // too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        }
    }

    /** A push from GCM with the extras MMM reads (null ones left out). */
    public static void push(String sm, String si, String sd, String ci) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        // Extras with a null value are left out rather than stored as null, so MMM sees them as
        // absent.
        String[] names = {"sm", "si", "sd", "ci"};
        String[] values = {sm, si, sd, ci};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                intent.putExtra(names[i], values[i]);
            }
        }
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        // Runs the callbacks the push posted, so listeners have heard of it by the time push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notifications shown so far. */
    public static List<Notification> shown(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the main looper until done holds; fails after 15 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 15 seconds in nanoseconds; nanoTime is monotonic, so clock changes cannot shorten or
        // stretch the wait.
        long end = System.nanoTime() + 15000000000L;
        // done is checked before any sleep, so a condition that already holds returns at once.
        while (!done.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets worker threads progress, and idle then runs whatever they posted to
            // the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            // %02x prints two lowercase digits per byte, negative bytes included (-1 gives ff), so
            // the result is always 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Records each callback as text, with "!" in front of any that came off the main thread. */
    public static class Heard implements MMMListener {
        /**
         * Synchronized because callbacks may arrive from worker threads while a test reads the
         * list.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        private void add(String event) {
            // myLooper is null on a thread without a looper, which also counts as off the main
            // thread and gets "!".
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "!") + event);
        }

        public void gcmRegistrationSuccess(String regId) { add("registered " + regId); }
        public void gcmUnregistrationSuccess(String regId) { add("unregistered " + regId); }
        public void gcmError(String errorMsg) { add("error " + errorMsg); }
        public void mmmPushMessageReceived(String message, int screenId, String extra) { add("push " + message + " " + screenId + " " + extra); }
        public void mmmDuplicatedPushMessageReceived(String message, int screenId, String extra) { add("duplicate " + message + " " + screenId + " " + extra); }
        public void mmmCheckinSuccess() { add("checkin"); }
        public void mmmCheckinError(int errorCode) { add("checkin error " + errorCode); }
    }
}
