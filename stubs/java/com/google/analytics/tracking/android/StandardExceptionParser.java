// Stand-in for the Google Analytics v3 SDK class StandardExceptionParser: only the members this
// project calls. Description format: "IllegalStateException (@Foo:bar:42) {main}".
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<String>();

    /** Frames from classes in these packages are preferred; context and packages may be null. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        // The context is ignored in this stub, so only the listed packages are preferred. The SDK
        // also adds the app's own package, taken from the context.
        if (additionalPackages != null) {
            for (String p : additionalPackages) {
                if (p != null) {
                    packages.add(p);
                }
            }
        }
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t == null ? "Throwable" : t.getClass().getSimpleName());
        StackTraceElement frame = t == null ? null : pickFrame(t.getStackTrace());
        if (frame != null) {
            String cls = frame.getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            sb.append(" (@").append(cls).append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }

    private StackTraceElement pickFrame(StackTraceElement[] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        for (StackTraceElement f : frames) {
            for (String p : packages) {
                if (f.getClassName().startsWith(p)) {
                    return f;
                }
            }
        }
        return frames[0];
    }
}
