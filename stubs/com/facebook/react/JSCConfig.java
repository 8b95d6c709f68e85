// Stand-in for the React Native engine's JSCConfig: the JavaScriptCore settings, empty here.
package com.facebook.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public interface JSCConfig {
    JSCConfig EMPTY = new JSCConfig() {
        @Override
        public WritableMap getConfigMap() {
            return Arguments.createMap();
        }
    };

    WritableMap getConfigMap();
}
