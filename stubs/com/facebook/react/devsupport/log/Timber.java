// Stand-in for the React Native engine's Timber logger: writes to android.util.Log.
package com.facebook.react.devsupport.log;

import android.util.Log;

public class Timber {
    private static final String DEFAULT_TAG = "Timber";
    private static String sNextTag;

    /** Sets the tag of the next log call only. */
    public static void tag(String tag) {
        sNextTag = tag;
    }

    public static void d(String message, Object... args) {
        Log.d(takeTag(), format(message, args));
    }

    public static void e(Throwable t) {
        Log.e(takeTag(), String.valueOf(t), t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(takeTag(), format(message, args), t);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    private static String takeTag() {
        String tag = sNextTag != null ? sNextTag : DEFAULT_TAG;
        sNextTag = null;
        return tag;
    }
}
