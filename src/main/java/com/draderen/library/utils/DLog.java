/*
 * Wraps android.util.Log so every level can be switched off by one static flag, which starts
 * disabled, and prefixes each message with a timestamp and the caller's class, method and line.
 * Each level method checks the flag, Log.isLoggable for the current tag and that its arguments are
 * non-null, then builds the prefix through getTracedMessage, which reads the thread's stack trace.
 * The tag, the flag, the date formatter and one Date are shared static state; the formatter and
 * Date are reused for every message, so their use stays inside the synchronized getTracedMessage.
 * logHeap differs: it writes at debug level without checking the flag or isLoggable.
 */
package com.draderen.library.utils;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All members are static, so the tag and enabled flag are shared by every caller, including
 * CalendarManager and EncryptionUtils.
 */
public class DLog {

    /**
     * Off by default, so nothing but logHeap prints until setLogEnabled(true) is called.
     */
    private static boolean enabled = false;
    private static String tag = "DLOG";
    /**
     * SimpleDateFormat is not thread-safe; it and the shared Date below are touched only inside
     * the synchronized getTracedMessage.
     */
    private static SimpleDateFormat dateFormatting = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static Date date = new Date();
    /**
     * Used only by logHeap; the static block fixes it to exactly two fraction digits, so 3.0
     * formats as 3.00 and 1.234 as 1.23.
     */
    private static DecimalFormat df = new DecimalFormat();

    static {
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
    }

    /**
     * Enable/Disable the debugging display
     * <p>
     * If the enabled is <b>true</b> then all the calls to {@code DLog} will print the message send on the {@code LogCat}.
     * <b>Note: {@code setLogEnabled} It doesn't use {@code BuildConfig.DEBUG} so it can be set from anywhere.</b>
     *
     * @param enabled Boolean 
     * @see DLog#setTag(String)
     */
    public static void setLogEnabled(boolean enabled) {
        // The flag is read at the start of every level method, so the change applies from the next
        // call on.
        DLog.enabled = enabled;
    }

    /**
     * Set the tag that will be shown when printing a message
     * <p>
     * Messages are displayed on the LogCat with the format:<br>
     * {@code [YYYY-MM-DD HH:MM:SS.MS] [CLASS METHOD LINE_NUMBER] Message}
     *
     * @param tag String 
     * @see DLog#setLogEnabled(boolean)
     */
    public static void setTag(String tag) {
        // The new tag is also what Log.isLoggable checks, so changing it can change which levels
        // pass even with enabled true.
        DLog.tag = tag;
    }

    /**
     * Sends a WTF log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 7 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */
    public static void wtf() {
        // Log.isLoggable consults the level configured on the device for the tag, so a message
        // passes only when both that level and the enabled flag allow it.
        if (enabled && Log.isLoggable(tag, Log.ASSERT)) {
            Log.wtf(tag, getTracedMessage("", 4));
        }
    }


    /**
     * Sends a WTF log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 7 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void wtf(String msg) {
        // A null msg is dropped silently rather than logged as empty.
        if (enabled && Log.isLoggable(tag, Log.ASSERT) && msg != null) {
            Log.wtf(tag, getTracedMessage(msg, 4));
        }
    }

    /**
     * Sends a WTF log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 7 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param t Throwable to be printed
     */
    public static void wtf(Throwable t) {
        if (enabled && Log.isLoggable(tag, Log.ASSERT) && t != null) {
            // Throwable-only variants like this one log an empty message with no timestamp or
            // location prefix, just the throwable.
            Log.wtf(tag, "", t);
        }
    }

    /**
     * Sends a WTF log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 7 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     * @param t Throwable to be printed
     */
    public static void wtf(String msg, Throwable t) {
        // Both msg and t must be non-null; if either is null nothing is logged, not even the part
        // that was given.
        if (enabled && Log.isLoggable(tag, Log.ASSERT) && msg != null && t != null) {
            Log.wtf(tag, getTracedMessage(msg, 4), t);
        }
    }

    /**
     * Sends a Debug log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 3 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */

    public static void d() {
        // With the platform's default level for a tag, isLoggable rejects DEBUG and VERBOSE, so
        // these need the tag's level lowered on the device as well as enabled set.
        if (enabled && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, getTracedMessage("", 4));
        }
    }

    /**
     * Sends a Debug log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 3 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void d(String msg) {
        if (enabled && Log.isLoggable(tag, Log.DEBUG) && msg != null) {
            // Every level method passes depth 4 and calls getTracedMessage directly, so all of
            // them report the same stack offset.
            Log.d(tag, getTracedMessage(msg, 4));
        }
    }

    /**
     * Sends a information log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 4 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */
    public static void i() {
        if (enabled && Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, getTracedMessage("", 4));
        }
    }

    /**
     * Sends a information log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 4 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void i(String msg) {
        if (enabled && Log.isLoggable(tag, Log.INFO) && msg != null) {
            Log.i(tag, getTracedMessage(msg, 4));
        }
    }

    /**
     * Sends an Error log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 6 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */
    public static void e() {
        if (enabled && Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, getTracedMessage("", 4));
        }
    }

    /**
     * Sends an Error log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 6 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void e(String msg) {
        if (enabled && Log.isLoggable(tag, Log.ERROR) && msg != null) {
            Log.e(tag, getTracedMessage(msg, 4));
        }
    }

    /**
     * Sends an Error log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 6 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param t Throwable to be printed
     */
    public static void e(Throwable t) {
        if (enabled && Log.isLoggable(tag, Log.ERROR) && t != null) {
            Log.e(tag, "", t);
        }
    }

    /**
     * Sends an Error log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 6 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     * @param t Throwable to be printed
     */
    public static void e(String msg, Throwable t) {
        if (enabled && Log.isLoggable(tag, Log.ERROR) && msg != null && t != null) {
            Log.e(tag, getTracedMessage(msg, 4), t);
        }
    }

    /**
     * Sends a Verbose (default) log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 2 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */
    public static void v() {
        if (enabled && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, getTracedMessage("", 4));
        }
    }

    /**
     * Sends a Verbose (default) log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 2 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void v(String msg) {
        if (enabled && Log.isLoggable(tag, Log.VERBOSE) && msg != null) {
            Log.v(tag, getTracedMessage(msg, 4));
        }
    }
    /**
     * Sends a Warning log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 5 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     */
    public static void w() {
        if (enabled && Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, getTracedMessage("", 4));
        }
    }

    /**
     * Sends a Warning log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 5 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     */
    public static void w(String msg) {
        if (enabled && Log.isLoggable(tag, Log.WARN) && msg != null) {
            Log.w(tag, getTracedMessage(msg, 4));
        }
    }

    /**
     * Sends a Warning log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 5 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param t Throwable to be printed
     */
    public static void w(Throwable t) {
        if (enabled && Log.isLoggable(tag, Log.WARN) && t != null) {
            // Unlike e(Throwable) and wtf(Throwable), this variant adds the timestamp and caller
            // prefix to its empty message.
            Log.w(tag, getTracedMessage("", 4), t);
        }
    }

    /**
     * Sends a Warning log message.
     * <p>
     * <b>Note:</b> This method will only show up in the LogCat if the <b>enabled</b> is <b>true</b> and <b>tag</b> has 5 log set. These values can be modified by using {@link DLog#setLogEnabled(boolean)} and {@link DLog#setTag(String)}
     *
     * @param msg String to be printed
     * @param t Throwable to be printed
     */
    public static void w(String msg, Throwable t) {
        if (enabled && Log.isLoggable(tag, Log.WARN) && msg != null && t != null) {
            Log.w(tag, getTracedMessage(msg, 4), t);
        }
    }

    /**
     * Generate a message when the debug is enabled, getting information about the location from where the log was printed.
     *
     * @param message String to be shown
     * @param traceDepth integer
     */
    private static synchronized String getTracedMessage(String message, int traceDepth) {
        // The trace is taken inside this method, so its top frames belong to the runtime, this
        // method and the DLog method calling it, and traceDepth indexes past them; an extra
        // wrapper between a caller and this method shifts the reported location by one frame.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The shared Date is updated and formatted under this method's lock, so concurrent callers
        // do not mix their timestamps.
        date.setTime(System.currentTimeMillis());

        return (trace.length > traceDepth ? "[" + dateFormatting.format(date) + "] " + "[" + trace[traceDepth].getClassName() + " " + trace[traceDepth].getMethodName() + " " + trace[traceDepth].getLineNumber() + "] "
                + message : "[" + dateFormatting.format(date) + "] [_undefined_] " + message);
    }

    /**
     * Helper method to log the Heap memory usage.
     * <p>
     * <b>Note:</b> This method will print several messages in the LogCat and these will use the <b>tag</b> log set. This value can be modified by using {@link DLog#setTag(String)}
     */
    public static void logHeap() {

        // Dividing by 1048576 turns bytes into megabytes, so 3145728 bytes prints as 3.00MB.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        Log.d(tag, "debug. =================================");
        Log.d(tag, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");

        // These are Java heap figures from Runtime, separate from the native heap line above;
        // totalMemory is shown as allocated and maxMemory as its ceiling.
        Log.d(tag, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576.0)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576.0)) + "MB free)");

        Log.d(tag, "debug. =================================");

    }

}
