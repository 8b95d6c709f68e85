/*
 * Static entry points that pass initialization, the instrumentation-support flag and
 * activity-destroy notices to the ReactContextManager and ReactActivityManager singletons, so
 * callers need no instance. The application given to init goes only to ReactContextManager.
 */
package com.lantalio.react.init.manager;

import android.app.Activity;
import android.app.Application;

public class ReactActivityManagerHelper {

    public static void init(Application application) {
        ReactContextManager.getInstance().init(application);
    }

    public static void setEnableInstrumentationSupport(boolean isEnabled) {
        ReactActivityManager.getInstance().setEnableInstrumentationSupport(isEnabled);
    }

    public static boolean getEnableInstrumentationSupport() {
        return ReactActivityManager.getInstance().getEnableInstrumentationSupport();
    }

    public static void onActivityDestroy(Activity activity) {
        ReactActivityManager.getInstance().onActivityDestroy(activity);
    }
}
