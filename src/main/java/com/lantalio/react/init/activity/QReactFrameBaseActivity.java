/*
 * Shows one hybridId's React module in an activity once that hybridId's instance has fully loaded.
 * onCreate asks ReactContextManager for the instance. Only the success callback builds the root
 * view, records the context info and sets the content, so all of these wait for the load. On
 * failure the message is toasted and the activity finishes. mResumed follows onResume and onPause
 * so a load that finishes late can still resume the host. onDestroy unmounts the view only if one
 * was made, then reports the destruction to ReactActivityManagerHelper.
 */
package com.lantalio.react.init.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.lantalio.react.init.manager.ReactActivityManagerHelper;
import com.lantalio.react.init.manager.ReactContextManager;
import com.lantalio.react.init.manager.ReactContextManagerHelper;
import com.lantalio.react.utils.ReactInstanceEventObserver;

/**
 * The page that shows one hybridId's module. The intent's extras name both and are handed to the
 * module as its initial props.
 */
public class QReactFrameBaseActivity extends QReactBaseActivity {
    public static final String EXTRA_HYBRID_ID = "hybridId";
    public static final String EXTRA_MODULE_NAME = "moduleName";

    private ReactRootView mReactRootView;
    private boolean mResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Bundle, so a launch without extras gives a null hybridId and
        // moduleName instead of a NullPointerException; the same bundle is still passed to the
        // module as props.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final String hybridId = extras.getString(EXTRA_HYBRID_ID);
        final String moduleName = extras.getString(EXTRA_MODULE_NAME);
        // The callback may run after onCreate returns, so every step that needs the instance lives
        // inside it.
        ReactContextManager.getInstance().getFullReactInstanceManager(hybridId, new ReactInstanceEventObserver.OnBizBundleLoadedListener() {
            @Override
            public void onSuccess(ReactInstanceManager reactInstanceManager) {
                setReactInstanceManager(reactInstanceManager);
                mReactRootView = new ReactRootView(QReactFrameBaseActivity.this);
                mReactRootView.startReactApplication(reactInstanceManager, moduleName, extras);
                // getClass gives the concrete subclass, so the record names the activity class
                // actually showing this root view.
                ReactContextManagerHelper.recordContextInfoWhenApplicationRun(hybridId, mReactRootView.getRootViewTag(), QReactFrameBaseActivity.this.getClass());
                setContentView(mReactRootView);
                setRootViewShow(true);
                // Loaded after onResume, which found no instance yet.
                if (mResumed) {
                    reactInstanceManager.onHostResume(QReactFrameBaseActivity.this, QReactFrameBaseActivity.this);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(QReactFrameBaseActivity.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a load that finishes during the pause does not resume
        // the host.
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the load failed or has not finished yet, because the view is only created on
        // success.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        ReactActivityManagerHelper.onActivityDestroy(this);
    }
}
