// Stand-in for the Google Analytics v3 SDK class Logger: only the members this project calls.
// The level is only stored; hits are always logged by Tracker.
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel logLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(LogLevel level) {
        this.logLevel = level;
    }
}
