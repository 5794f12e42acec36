/*
 * Reports app use to Google Analytics through two trackers, a local one and a global one, held by
 * one shared instance. init must run first: it builds both trackers, sets the dispatch period and
 * log level, and installs exception reporters for uncaught exceptions. The send methods build a
 * hit with MapBuilder and send it to the trackers, and can mark it as the start of a new session.
 * The set methods store values on both trackers so that later hits carry them. Tracker work is
 * wrapped in catches of Throwable that only log, so a call made before init logs a
 * NullPointerException instead of throwing.
 */
package com.lanrevo.nestletv.util;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {
	
    /**
     * Created on the first getInstance call and reused after that, so everything init sets up
     * lives in this one object.
     */
    private static Analytics sharedInstance;

    private static final String TAG = Analytics.class.getName();
    /**
     * Value of the session-control parameter "&sc" that marks a hit as the start of a new session.
     */
    private static final String SESSION_START = "start";
    
    /**
     * Null until init runs; setDryRun uses it.
     */
    private GoogleAnalytics mGa;
    /**
     * Trackers for the two tracking ids given to init; both are null before init.
     */
    private Tracker mLocalTracker;
    private Tracker mGlobalTracker;
    /**
     * Saved by init for building exception descriptions in sendException(Exception, ...).
     */
    private Context mContext;

    public static Analytics getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Analytics();
        }
        return sharedInstance;
    }

    /**
     * A second call wraps the reporters installed by the first call, so each uncaught exception
     * then passes through both pairs of reporters.
     */
    public void init(Context context, String trackingLocalId, String trackingGlobalId, int dispatchIntervalMinutes, boolean trackUncaughtExceptions, Logger.LogLevel logLevel) {
        try {
        	mContext = context;
            mGa = GoogleAnalytics.getInstance(context);
            mLocalTracker = mGa.getTracker(trackingLocalId);
            mGlobalTracker = mGa.getTracker(trackingGlobalId);
            // Sets how often queued hits are sent on their own; dispatch() sends them at once.
            GAServiceManager.getInstance().setLocalDispatchPeriod(dispatchIntervalMinutes);
            // The local reporter wraps the handler that was the default before this call, and the
            // global reporter hands each exception on to the local one.
            Thread.UncaughtExceptionHandler myLocalHandler = new ExceptionReporter(mLocalTracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), context);
            Thread.UncaughtExceptionHandler myGlobalHandler = new ExceptionReporter(mGlobalTracker, GAServiceManager.getInstance(), myLocalHandler, context);
            // Install the exception reporters as default uncaught exception handlers.
            Thread.setDefaultUncaughtExceptionHandler(myLocalHandler);
            // This replaces the handler set on the line above, so the global reporter is the one
            // left installed, and it reaches the local one.
            Thread.setDefaultUncaughtExceptionHandler(myGlobalHandler);
            // Sets the log level of the analytics library's own logger, not of this class's log
            // calls.
            mGa.getLogger().setLogLevel(logLevel);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    /**
     * With dry run on, hits are built but not sent to the servers. This needs init first, because
     * mGa is null before it.
     */
    public void setDryRun(boolean dryRun) {
        try {
            mGa.setDryRun(dryRun);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    /**
     * Sends queued hits now instead of waiting for the dispatch period set in init.
     */
    public void dispatch() {
        try {
            GAServiceManager.getInstance().dispatchLocalHits();
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    /**
     * Fields.customDimension(index) builds the key "&cd" plus the index, so index 3 gives "&cd3".
     * The value stays on both trackers and goes with every later hit until it is replaced.
     */
    public void setCustomDimensions(int index, String value) {
        try {
            mLocalTracker.set(Fields.customDimension(index), value);
            mGlobalTracker.set(Fields.customDimension(index), value);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    /**
     * Campaign name, source and medium stay on both trackers and go with every later hit until
     * clearCampaign replaces them with null.
     */
    public void setCampaign(String name, String source, String medium) {
        try {
            mLocalTracker.set("&cn", name);
            mLocalTracker.set("&cs", source);
            mLocalTracker.set("&cm", medium);
            mGlobalTracker.set("&cn", name);
            mGlobalTracker.set("&cs", source);
            mGlobalTracker.set("&cm", medium);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void clearCampaign() {
        try {
            mLocalTracker.set("&cn", null);
            mLocalTracker.set("&cs", null);
            mLocalTracker.set("&cm", null);
            mGlobalTracker.set("&cn", null);
            mGlobalTracker.set("&cs", null);
            mGlobalTracker.set("&cm", null);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error initializing Analytics", throwable);
        }
    }

    /**
     * The short form never starts a new session.
     */
    public void sendView(String page) {
        sendView(page, false);
    }

    /**
     * Sends an app view whose screen name is page, carried in the "&cd" parameter. When
     * startNewSession is true, each hit also carries "&sc" set to "start".
     */
    public void sendView(String page, boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createAppView().set("&cd", page).build());
                mGlobalTracker.send(MapBuilder.createAppView().set("&cd", page).build());
            } else {
                mLocalTracker.send(MapBuilder.createAppView().set("&cd", page).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createAppView().set("&cd", page).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendEvent(String category, String action, String label, Long value) {
        sendEvent(category, action, label, value, false);
    }

    /**
     * The two- and three-argument overloads pass null for the label and the value.
     */
    public void sendEvent(String category, String action, String label, Long value, boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createEvent(category, action, label, value).build());
                mGlobalTracker.send(MapBuilder.createEvent(category, action, label, value).build());
            } else {
                mGlobalTracker.send(MapBuilder.createEvent(category, action, label, value).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, null, false);
    }

    public void sendEvent(String category, String action, boolean startNewSession) {
        sendEvent(category, action, null, null, startNewSession);
    }

    public void sendException(String exceptionDescription, Boolean fatal) {
        sendException(exceptionDescription, fatal, false);
    }

    /**
     * Sends an exception hit with a text description; fatal marks whether the exception ended the
     * app.
     */
    public void sendException(String exceptionDescription, Boolean fatal, boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createException(exceptionDescription, fatal).build());
                mGlobalTracker.send(MapBuilder.createException(exceptionDescription, fatal).build());
            } else {
                mLocalTracker.send(MapBuilder.createException(exceptionDescription, fatal).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createException(exceptionDescription, fatal).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendException(Exception exception, Boolean fatal) {
        sendException(exception, fatal, false);
    }

    /**
     * Turns the exception into a text description with StandardExceptionParser, using the current
     * thread's name and the context saved by init, then sends it through the text overload. This
     * step runs outside any try block, so a failure here reaches the caller.
     */
    public void sendException(Exception exception, Boolean fatal, boolean startNewSession) {
        String exceptionDescription = new StandardExceptionParser(mContext, null).getDescription(Thread.currentThread().getName(), exception);
        sendException(exceptionDescription, fatal, startNewSession);
    }

    public void sendSocial(String network, String action, String target, Long value) {
        sendSocial(network, action, target, false);
    }

    /**
     * Sends a social hit made of the network, the action and the target, sent to both trackers.
     */
    public void sendSocial(String network, String action, String target, boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createSocial(network, action, target).build());
                mGlobalTracker.send(MapBuilder.createSocial(network, action, target).build());
            } else {
                mLocalTracker.send(MapBuilder.createSocial(network, action, target).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createSocial(network, action, target).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendTiming(String category, Long intervalInMilliseconds, String name, String label) {
        sendTiming(category, intervalInMilliseconds, name, label, false);
    }

    /**
     * intervalInMilliseconds is the measured duration; the category, name and label group the
     * timing in reports.
     */
    public void sendTiming(String category, Long intervalInMilliseconds, String name, String label,
                       boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createTiming(category, intervalInMilliseconds, name, label).build());
                mGlobalTracker.send(MapBuilder.createTiming(category, intervalInMilliseconds, name, label).build());
            } else {
                mLocalTracker.send(MapBuilder.createTiming(category, intervalInMilliseconds, name, label).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createTiming(category, intervalInMilliseconds, name, label).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendItem(String transactionId, String name, String sku, String category, Double price, Long quantity, String currencyCode) {
        sendItem(transactionId, name, sku, category, price, quantity, currencyCode, false);
    }

    /**
     * Sends one line item. It is linked to its order by transactionId, which should match the id
     * given to sendTransaction for that order.
     */
    public void sendItem(String transactionId, String name, String sku, String category, Double price, Long quantity, String currencyCode,
                     boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createItem(transactionId, name, sku, category, price, quantity, currencyCode).build());
                mGlobalTracker.send(MapBuilder.createItem(transactionId, name, sku, category, price, quantity, currencyCode).build());
            } else {
                mLocalTracker.send(MapBuilder.createItem(transactionId, name, sku, category, price, quantity, currencyCode).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createItem(transactionId, name, sku, category, price, quantity, currencyCode).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }

    public void sendTransaction(String transactionId, String affiliation, Double revenue, Double tax, Double shipping, String currencyCode) {
        sendTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode, false);
    }

    /**
     * Sends the totals of one order; its items go separately through sendItem with the same
     * transactionId.
     */
    public void sendTransaction(String transactionId, String affiliation, Double revenue, Double tax, Double shipping, String currencyCode,  boolean startNewSession) {
        try {
            if (!startNewSession) {
                mLocalTracker.send(MapBuilder.createTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode).build());
                mGlobalTracker.send(MapBuilder.createTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode).build());
            } else {
                mLocalTracker.send(MapBuilder.createTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode).set("&sc", SESSION_START).build());
                mGlobalTracker.send(MapBuilder.createTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode).set("&sc", SESSION_START).build());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error with Analytics", throwable);
        }
    }
}
