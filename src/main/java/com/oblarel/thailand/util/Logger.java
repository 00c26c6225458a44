/*
 * Thin wrappers over android.util.Log that build tags with a common prefix and log at debug, error
 * or info level.
 */
package com.oblarel.thailand.util;

import android.util.Log;

/**
 * Log tags and logging.
 */
public class Logger {

    private static final String PREFIX = "Thailand.";

    public static String makeLogTag(String name) {
        // For example, makeLogTag(UserCenter.class) gives "Thailand.UserCenter".
        return PREFIX + name;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String message) {
        // Without a tag, the bare prefix "Thailand." is used as the tag; log(message) does the
        // same at info level.
        Log.d(PREFIX, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        Log.i(PREFIX, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
