package com.lantalio.react.init.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of live activities, oldest first, from the lifecycle calls it is given.
 */
public class ReactBaseActivityManager {

    private final List<Activity> mActivityStack = new ArrayList<>();
    private final List<OnActivityDestroyListener> mOnActivityDestroyListeners = new ArrayList<>();
    private boolean mEnableInstrumentationSupport;

    public void onStartNewActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * A resumed activity is the top one, so those above it are gone. A recreated activity is a new
     * instance and joins the stack.
     */
    public void onBackToExistActivity(Activity activity, boolean recreated) {
        int index = mActivityStack.lastIndexOf(activity);
        if (index == -1) {
            mActivityStack.add(activity);
        } else {
            mActivityStack.subList(index + 1, mActivityStack.size()).clear();
        }
    }

    public void onActivityDestroy(Activity activity) {
        mActivityStack.remove(activity);
        for (OnActivityDestroyListener listener : new ArrayList<>(mOnActivityDestroyListeners)) {
            listener.onDestroy(activity.getClass());
        }
    }

    /**
     * Finishes the activities above the newest one of activityClass, then starts it with CLEAR_TOP
     * and SINGLE_TOP, the bundle as extras.
     */
    public void backToActivity(Activity currentActivity, Class activityClass, Bundle bundle) {
        int target = mActivityStack.size() - 1;
        while (target >= 0 && mActivityStack.get(target).getClass() != activityClass) {
            target--;
        }
        while (target >= 0 && mActivityStack.size() > target + 1) {
            mActivityStack.remove(mActivityStack.size() - 1).finish();
        }
        Intent intent = new Intent(currentActivity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        currentActivity.startActivity(intent);
    }

    public void setEnableInstrumentationSupport(boolean isEnabled) {
        mEnableInstrumentationSupport = isEnabled;
    }

    public boolean getEnableInstrumentationSupport() {
        return mEnableInstrumentationSupport;
    }

    public void addOnActivityDestroyListener(OnActivityDestroyListener listener) {
        mOnActivityDestroyListeners.add(listener);
    }

    public interface OnActivityDestroyListener {
        /**
         * @param activityClass the class of the destroyed activity
         */
        boolean onDestroy(Class activityClass);
    }
}
