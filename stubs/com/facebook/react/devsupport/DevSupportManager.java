// Stand-in for the React Native engine's DevSupportManager: only whether developer support is on.
package com.facebook.react.devsupport;

public class DevSupportManager {
    private final boolean mDevSupportEnabled;

    public DevSupportManager(boolean devSupportEnabled) {
        mDevSupportEnabled = devSupportEnabled;
    }

    public boolean getDevSupportEnabled() {
        return mDevSupportEnabled;
    }
}
