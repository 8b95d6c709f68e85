/*
 * Reports activity lifecycle events to the ReactActivityManager singleton so it can follow
 * navigation. A creation without saved state counts as a new activity. A recreation from saved
 * state, or a resume that doesn't directly follow a fresh creation, counts as a return to an
 * existing activity.
 */
package com.lantalio.react.init.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.devsupport.log.Timber;
import com.lantalio.react.init.utils.RnMemoryUtil;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private ReactActivityManager mReactActivityManager = ReactActivityManager.getInstance();

    /**
     * One flag is shared by all activities, and it is set only between a fresh creation and the
     * next resume, so that resume isn't reported as a return.
     */
    private boolean isNewActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        isNewActivity = false;
        if (savedInstanceState == null) {
            isNewActivity = true;
            mReactActivityManager.onStartNewActivity(activity);
        } else {
            mReactActivityManager.onBackToExistActivity(activity, true);
        }
        Timber.d("onActivityCreated");
        // Runs after every creation, whether fresh or restored.
        RnMemoryUtil.cleanReactContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isNewActivity) {
            mReactActivityManager.onBackToExistActivity(activity, false);
        }
        // Cleared so that every later resume is reported as a return.
        isNewActivity = false;
        Timber.d("onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
