package com.daltano.app.familyhawkutil;

import android.util.Log;

/**
 * Static logging to android.util.Log. Each call takes a tag and the values to log; the values are
 * joined with spaces into one line. The debug-level names (debug, log, logDebug, dump, flush, ...)
 * are what the screens call at their different places; they all write at debug level.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "VDTrack";
    // Log tags longer than this are rejected by older Android versions.
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    /**
     * The class's simple name, cut to the length Android accepts for a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String name) {
        if (name == null || name.isEmpty()) {
            return DEFAULT_TAG;
        }
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static void debug(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void log(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logDebug(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logValue(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void dump(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void flush(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void clear(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logMarker(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logSuccess(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logResponse(String tag, Object... values) {
        write(Log.DEBUG, tag, values, null);
    }

    public static void logInfo(String tag, Object... values) {
        write(Log.INFO, tag, values, null);
    }

    public static void logError(String tag, Throwable error) {
        write(Log.ERROR, tag, new Object[0], error);
    }

    public static void logError(String tag, String message, Throwable error) {
        write(Log.ERROR, tag, new Object[]{message}, error);
    }

    private static void write(int priority, String tag, Object[] values, Throwable error) {
        StringBuilder line = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(value);
            }
        }
        if (error != null) {
            if (line.length() > 0) {
                line.append('\n');
            }
            line.append(Log.getStackTraceString(error));
        }
        Log.println(priority, tag == null || tag.isEmpty() ? DEFAULT_TAG : tag, line.toString());
    }
}
