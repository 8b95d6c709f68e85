// Stand-in for the React Native engine's JSBundleLoader: names where a bundle comes from. No
// JavaScript runs, so it only keeps the source url and, for a bundle given as a string, the script.
package com.facebook.react.cxxbridge;

import android.content.Context;

public class JSBundleLoader {
    private final String mSourceUrl;
    private final String mScript;

    private JSBundleLoader(String sourceUrl, String script) {
        mSourceUrl = sourceUrl;
        mScript = script;
    }

    public static JSBundleLoader createFileLoader(Context context, String fileName) {
        return new JSBundleLoader(fileName, null);
    }

    public static JSBundleLoader createBundleFromString(String script, String sourceUrl) {
        return new JSBundleLoader(sourceUrl, script);
    }

    /** The bundle runs in the remote debugger from proxySourceUrl; realSourceUrl is the device's. */
    public static JSBundleLoader createRemoteDebuggerBundleLoader(String proxySourceUrl, String realSourceUrl) {
        return new JSBundleLoader(proxySourceUrl, null);
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public String getScript() {
        return mScript;
    }
}
