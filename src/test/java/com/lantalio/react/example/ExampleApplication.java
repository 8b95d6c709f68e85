/*
 * Starts the module as an app would in Application.onCreate. It sets up the global environment
 * with the ids and two false flags, then QRnQpInit, the activity manager helper, an activity
 * lifecycle listener and Fresco, in that order. pageIntent builds the intent that opens a page
 * class for a hybrid id and module name.
 */
package com.lantalio.react.example;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lantalio.react.init.FrescoInit;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.QRnQpInit;
import com.lantalio.react.init.activity.QReactFrameBaseActivity;
import com.lantalio.react.init.manager.ActivityLifecycleListener;
import com.lantalio.react.init.manager.ReactActivityManagerHelper;

/** The README's example: how an app starts the module and opens a page. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QGlobalEnv.getInstance().init(this, "pid-1", "80011", "uid-1", false, false);
        QRnQpInit.getInstance().init(this);
        ReactActivityManagerHelper.init(this);
        // Registered on the Application, the listener hears create, resume, pause and destroy of
        // every activity in the app, the hybrid pages included.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        FrescoInit.init(this);
    }

    /** Opens QReactNativeActivity1 for "bnbrn": context.startActivity(pageIntent(context, QReactNativeActivity1.class, "bnbrn", "bnbrn")) */
    public static Intent pageIntent(Context context, Class<?> page, String hybridId, String moduleName) {
        return new Intent(context, page)
                .putExtra(QReactFrameBaseActivity.EXTRA_HYBRID_ID, hybridId)
                .putExtra(QReactFrameBaseActivity.EXTRA_MODULE_NAME, moduleName);
    }
}
