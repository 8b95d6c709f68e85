// Stand-in for the forked React Native engine's ReactInstanceManager. No JavaScript runs and no view
// is rendered: it drives the module's own bundle loaders and reports to its event observer.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lantalio.react.init.bundleloader.DevJsBundleLoaderManager;
import com.lantalio.react.init.bundleloader.JSBundleLoaderManager;
import com.lantalio.react.init.bundleloader.QJsBundleLoaderManager;
import com.lantalio.react.init.utils.JSBundleLoaderListener;
import com.lantalio.react.utils.ReactInstanceEventObserver;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    public enum InitState {
        BLANK,
        FRAME_LOADED,
        BIZ_LOADED,
        FAILURE,
    }

    public InitState mInitState = InitState.BLANK;

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final DevSupportManager mDevSupportManager;
    private final ReactInstanceEventObserver mEventObserver = new ReactInstanceEventObserver();
    private JSBundleLoaderManager mJSBundleLoaderManager;
    private ReactApplicationContext mCurrentReactContext;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private String mHybridId;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = builder.mPackages;
        mDevSupportManager = new DevSupportManager(builder.mUseDeveloperSupport);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ReactInstanceEventObserver getEventObserver() {
        return mEventObserver;
    }

    public void setHybridId(String hybridId) {
        mHybridId = hybridId;
    }

    public String getHybridID() {
        return mHybridId;
    }

    /** Loads the platform bundle and creates the context; the observer hears how it went. */
    public void createReactContextInBackground() {
        mJSBundleLoaderManager = mDevSupportManager.getDevSupportEnabled()
                ? new DevJsBundleLoaderManager() : new QJsBundleLoaderManager();
        mJSBundleLoaderManager.setHybridId(mHybridId);
        mJSBundleLoaderManager.createFrameJSBundleLoader(mApplication, new JSBundleLoaderListener() {
            @Override
            public void onJSBundleLoaderSuccess(JSBundleLoader loader) {
                try {
                    mJSBundleLoaderManager.getJavaScriptExecutorFactory().create();
                    ReactApplicationContext context = new ReactApplicationContext(mApplication);
                    List<NativeModule> nativeModules = new ArrayList<>();
                    for (ReactPackage reactPackage : mPackages) {
                        nativeModules.addAll(reactPackage.createNativeModules(context));
                    }
                    context.initializeWithNativeModules(nativeModules);
                    mCurrentReactContext = context;
                } catch (Exception e) {
                    fail(String.valueOf(e));
                    return;
                }
                mInitState = InitState.FRAME_LOADED;
                mEventObserver.notifyContextInitialized(ReactInstanceManager.this);
            }

            @Override
            public void onJSBundleLoaderFailure(String message) {
                fail(message);
            }
        });
    }

    /** Loads the biz bundle of the current hybrid id on top of the platform bundle. */
    public void loadJsBizBundle() {
        mJSBundleLoaderManager.setHybridId(mHybridId);
        mJSBundleLoaderManager.createBizJSBundleLoader(new JSBundleLoaderListener() {
            @Override
            public void onJSBundleLoaderSuccess(JSBundleLoader loader) {
                mInitState = InitState.BIZ_LOADED;
                mEventObserver.notifyBizBundleLoaded(ReactInstanceManager.this);
            }

            @Override
            public void onJSBundleLoaderFailure(String message) {
                fail(message);
            }
        });
    }

    private void fail(String message) {
        mInitState = InitState.FAILURE;
        mEventObserver.notifyBizBundleFailed(message);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentReactContext.onHostResume(activity);
    }

    public void onHostPause() {
        // Only the back handler is dropped in this stub; the engine's manager also pauses its
        // context and leaves the resumed state.
        mDefaultBackButtonImpl = null;
    }

    /** No JavaScript takes the back press here, so it goes straight to the resumed handler. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** No JavaScript module asks for permissions here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        // This stub shows a plain dialog with the hybrid id as its message; the engine hands this
        // to its dev support manager's own options dialog.
        Activity activity = mCurrentReactContext != null ? mCurrentReactContext.getCurrentActivity() : null;
        if (activity != null) {
            new AlertDialog.Builder(activity).setTitle("React Native Dev Options")
                    .setMessage(mHybridId).show();
        }
    }

    public void destroy() {
        // Only references are dropped in this stub; the engine's destroy also tears down the
        // current context and its JavaScript instance.
        mCurrentReactContext = null;
        mDefaultBackButtonImpl = null;
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private boolean mUseDeveloperSupport;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        /** No bundle is read from the assets by name here; the module's loaders choose. */
        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        /** No packager module is asked for by name here; the module's loaders choose. */
        public Builder setJSMainModuleName(String jsMainModuleName) {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        /** The stand-in follows its activities' resume and pause only. */
        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
