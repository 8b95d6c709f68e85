/*
 * Reads the system memory state and, only when the system reports low memory, asks
 * ReactContextManagerHelper to drop the instances that show no page.
 */
package com.lantalio.react.init.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.manager.ReactContextManagerHelper;

public class RnMemoryUtil {

    /**
     * Drops the instances that show no page when the system reports low memory.
     */
    public static void cleanReactContext() {
        ActivityManager activityManager = (ActivityManager) QGlobalEnv.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // getMemoryInfo filled this flag; when it is false the call does nothing.
        if (memoryInfo.lowMemory) {
            ReactContextManagerHelper.handleLowMemory();
        }
    }
}
