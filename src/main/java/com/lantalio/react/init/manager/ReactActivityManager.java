/*
 * Singleton that goes back to an earlier activity chosen by hybrid id and depth.
 * ReactContextManager turns that pair into an activity class. The inherited backToActivity then
 * receives the class and the optional bundle.
 */
package com.lantalio.react.init.manager;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.infer.annotation.Assertions;

public class ReactActivityManager extends ReactBaseActivityManager {

    private static ReactActivityManager ourInstance = new ReactActivityManager();

    public static ReactActivityManager getInstance() {
        return ourInstance;
    }

    private ReactActivityManager() {
    }

    public void backToActivity(Activity currentActivity, String hybridId, int depth) {
        backToActivity(currentActivity, hybridId, depth, null);
    }

    public void backToActivity(Activity currentActivity, String hybridId, int depth, Bundle bundle) {
        Class activityClass =
                ReactContextManager.getInstance().solveReactHybridIDAndIndex(hybridId, depth);
        // Throws when the pair matches nothing, so the base call never gets a null class.
        Assertions.assertNotNull(activityClass, "Can not find this activity in activity stack");
        super.backToActivity(currentActivity, activityClass, bundle);
    }
}
