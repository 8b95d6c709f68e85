// Stand-in for the React Native engine's DefaultHardwareBackBtnHandler: the back handling that runs
// when JavaScript does not take the back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
