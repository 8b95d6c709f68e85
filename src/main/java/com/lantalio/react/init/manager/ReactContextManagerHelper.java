/*
 * Static entry points that forward each call unchanged to the ReactContextManager singleton, so
 * code outside this package can reach its package-private methods. None of them adds checks, so
 * each keeps the preconditions of the method it calls.
 */
package com.lantalio.react.init.manager;

import android.support.annotation.Nullable;

import com.facebook.react.ReactRootView;

/**
 * ReactContextManager的静态调用入口
 */
public class ReactContextManagerHelper {

    public static void recordContextInfoWhenApplicationRun(String hybridID, int rootViewTag, Class activityClass) {
        ReactContextManager.getInstance().recordContextInfoWhenApplicationRun(hybridID, rootViewTag, activityClass);
    }

    /**
     * Has no effect when the view's context is a QReactFrameBaseActivity.
     */
    public static void removeRootView(ReactRootView rootView) {
        ReactContextManager.getInstance().removeRootView(rootView);
    }

    public static void removeReactInstanceByHybridId(String hybridId) {
        ReactContextManager.getInstance().removeReactInstanceByHybridId(hybridId);
    }

    public static void handleLowMemory() {
        ReactContextManager.getInstance().handleLowMemory();
    }

    public static int resolveRootViewTag(Class restoreActivityClass, @Nullable String hybridID) {
        return ReactContextManager.getInstance().resolveRootViewTag(restoreActivityClass, hybridID);
    }
}
