// Stand-in for the React Native engine's JavaScriptCore executor; nothing runs in it here.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.ReadableMap;

public class JSCJavaScriptExecutor implements JavaScriptExecutor {
    public static class Factory implements JavaScriptExecutor.Factory {
        public Factory(ReadableMap jscConfig) {
        }

        @Override
        public JavaScriptExecutor create() {
            return new JSCJavaScriptExecutor();
        }
    }
}
