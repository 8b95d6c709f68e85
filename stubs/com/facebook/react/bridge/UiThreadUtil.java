// Stand-in for the React Native engine's UiThreadUtil: the main looper is the UI thread.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

import com.facebook.infer.annotation.Assertions;

public class UiThreadUtil {
    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void assertOnUiThread() {
        Assertions.assertCondition(isOnUiThread(), "Expected to run on UI thread!");
    }

    /** Posts the runnable to the main looper, even when called on it. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
