// Stand-in for the Google Analytics v3 SDK class ExceptionReporter: only the members this project
// calls. Sends a fatal exception hit through the Tracker (which logs it), then hands the
// exception on to the original handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private final Context context;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
                             Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.originalHandler = originalHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String description = new StandardExceptionParser(context, null)
                    .getDescription(thread == null ? null : thread.getName(), throwable);
            tracker.send(MapBuilder.createException(description, true).build());
            if (serviceManager != null) {
                serviceManager.dispatchLocalHits();
            }
        } catch (RuntimeException ignored) {
            // Reporting must not stop the original handler from running.
        }
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
