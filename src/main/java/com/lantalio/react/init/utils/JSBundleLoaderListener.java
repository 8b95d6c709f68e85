/*
 * Callback that receives either the built JSBundleLoader or a failure message from a bundle loader
 * manager.
 */
package com.lantalio.react.init.utils;

import com.facebook.react.cxxbridge.JSBundleLoader;

/**
 * JSBundleLoader的构造结果回调
 */
public interface JSBundleLoaderListener {
    void onJSBundleLoaderSuccess(JSBundleLoader jsBundleLoader);

    void onJSBundleLoaderFailure(String message);
}
