// Stand-in for the React Native engine's DeviceEventManagerModule: only the JavaScript event
// emitter; ReactContext.getJSModule logs each emit through Timber.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
