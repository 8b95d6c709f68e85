package com.lantalio.react.init;

import android.app.Application;
import android.content.Context;

/**
 * The app's environment, set once at start-up through init.
 */
public class QGlobalEnv {
    private static final QGlobalEnv INSTANCE = new QGlobalEnv();

    private Application mApplication;
    private String mPid;
    private String mVid;
    private String mUid;
    private boolean mNativeDebug;
    private boolean mRelease;

    public static QGlobalEnv getInstance() {
        return INSTANCE;
    }

    /**
     * @param pid         product id, sent with bundle requests
     * @param vid         version id, sent with bundle requests
     * @param uid         user id, written to the logs
     * @param nativeDebug whether bundles follow the per-hybridId debug settings
     * @param release     whether this is a release build
     */
    public void init(Application application, String pid, String vid, String uid, boolean nativeDebug, boolean release) {
        mApplication = application;
        mPid = pid;
        mVid = vid;
        mUid = uid;
        mNativeDebug = nativeDebug;
        mRelease = release;
    }

    public Context getContext() {
        return mApplication;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getPid() {
        return mPid;
    }

    public String getVid() {
        return mVid;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isNativeDebug() {
        return mNativeDebug;
    }

    public boolean isRelease() {
        return mRelease;
    }
}
