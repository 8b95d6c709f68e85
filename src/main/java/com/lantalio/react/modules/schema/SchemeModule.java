/*
 * Lets JavaScript, under the module name QRCTJumpHandleManager, open a screen by scheme URL and
 * receive what that screen returns through a callback. Both React methods funnel into
 * toSendScheme. It picks the launching activity by token, launches with a fresh request code and
 * registers a one-shot ActivityEventListener that turns the result extras into a map for the
 * caller. The request counter is state shared across calls, and each listener captures its own
 * copy so it matches only its own result. Failures are answered with a map holding ret false and
 * errorMsg.
 */
package com.lantalio.react.modules.schema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.log.Timber;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.manager.QMainActivityManager;
import com.lantalio.react.utils.ArgumentsExtend;

public class SchemeModule extends ReactContextBaseJavaModule {

    /**
     * Request code counter, incremented before each non-empty URL is handled, so the first launch
     * uses 111.
     */
    private int mRequestCode = 110;

    public SchemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTJumpHandleManager";
    }

    @ReactMethod
    public void sendScheme(String url, ReadableMap readableMap, String adrToken, Callback callback) {
        toSendScheme(url, readableMap, adrToken, callback);
    }

    @ReactMethod
    public void sendSchema(String url, ReadableMap readableMap, String adrToken, Callback callback) {
        // Behaves the same as sendScheme; outside release builds a long toast tells the developer
        // to call sendScheme instead.
        if(!QGlobalEnv.getInstance().isRelease()) {
            Toast.makeText(getReactApplicationContext(), "请调用sendScheme，而不是sendSchema", Toast.LENGTH_LONG).show();
        }
        toSendScheme(url, readableMap, adrToken, callback);
    }

    private void toSendScheme(String url, ReadableMap params, String adrToken, Callback callback) {
        // A null or empty URL is answered at once with an error and does not advance the request
        // code.
        if (TextUtils.isEmpty(url)) {
            invokeError(callback, "url can not be null");
        } else {
            // The counter advances even when no activity is found below.
            mRequestCode++;
            final Activity activity = getActivity(adrToken);
            // With no activity nothing is launched and the callback is never invoked.
            if (activity != null) {
                Bundle bundle = Arguments.toBundle(params);
                // Missing params give a null bundle, which is replaced by an empty one so the
                // launch still carries a Bundle.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The home URL is sent without waiting for a result, and the caller is answered at
                // once with an empty map that carries no ret key.
                if (url.equals("qunaraphone://home/")) {
                    SchemeDispatcher.sendScheme(activity, url, true);
                    if (callback != null) {
                        callback.invoke(Arguments.createMap());
                    }
                } else {
                    final int finalRequestCode = mRequestCode;
                    // Registered before launching so the result cannot arrive unobserved. It
                    // removes itself when the matching code arrives, or is removed when the launch
                    // fails, so the callback fires once.
                    final ActivityEventListener listener = new ActivityEventListener() {
                        @Override
                        public void onActivityResult(Activity activityResult, int requestCode, int resultCode, Intent data) {
                            // Results for other request codes are ignored, and this listener stays
                            // registered for its own.
                            if (requestCode == finalRequestCode) {
                                getReactApplicationContext().removeActivityEventListener(this);
                                WritableMap map = Arguments.createMap();
                                try {
                                    map.putBoolean("ret", true);
                                    // When the result has no extras, ret stays true and there is
                                    // no data key; a conversion failure flips ret to false and
                                    // adds the message.
                                    if (data != null && data.getExtras() != null) {
                                        Bundle bundleResult = data.getExtras();
                                        map.putMap("data", ArgumentsExtend.fromBundle(bundleResult));
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                    map.putBoolean("ret", false);
                                    map.putString("errorMsg", e.getMessage());
                                }
                                if (callback != null) {
                                    callback.invoke(map);
                                }
                            }
                        }

                        @Override
                        public void onNewIntent(Intent intent) {

                        }
                    };
                    getReactApplicationContext().addActivityEventListener(listener);
                    try {
                        SchemeDispatcher.sendSchemeForResult(activity, url, finalRequestCode, bundle);
                        // Suppresses the transition animation for the launched screen.
                        activity.overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        Timber.e(e);
                        // No screen was launched, so no result will come: answer the caller now.
                        getReactApplicationContext().removeActivityEventListener(listener);
                        invokeError(callback, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Answers the caller, if there is one, with ret false and the error message.
     */
    private static void invokeError(Callback callback, String errorMsg) {
        if (callback != null) {
            WritableMap map = Arguments.createMap();
            map.putBoolean("ret", false);
            map.putString("errorMsg", errorMsg);
            callback.invoke(map);
        }
    }

    /**
     * Prefers the activity registered under the token. An unknown token or a null one falls back
     * to the current React activity, which may itself be null.
     */
    private Activity getActivity(String activityToken) {
        Activity activity;
        if (activityToken != null) {
            activity = QMainActivityManager.getInstance().getActivityByToken(activityToken);
            if (activity == null) {
                activity = getCurrentActivity();
            }
        } else {
            activity = getCurrentActivity();
        }
        return activity;
    }
}
