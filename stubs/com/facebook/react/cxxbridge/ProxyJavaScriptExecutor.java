// Stand-in for the React Native engine's proxy executor, which hands JavaScript to a JavaJSExecutor
// such as the remote debugger's websocket.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.JavaJSExecutor;

public class ProxyJavaScriptExecutor implements JavaScriptExecutor {
    private final JavaJSExecutor mJavaJSExecutor;

    public ProxyJavaScriptExecutor(JavaJSExecutor javaJSExecutor) {
        mJavaJSExecutor = javaJSExecutor;
    }

    public static class Factory implements JavaScriptExecutor.Factory {
        private final JavaJSExecutor.Factory mJavaJSExecutorFactory;

        public Factory(JavaJSExecutor.Factory javaJSExecutorFactory) {
            mJavaJSExecutorFactory = javaJSExecutorFactory;
        }

        @Override
        public JavaScriptExecutor create() throws Exception {
            return new ProxyJavaScriptExecutor(mJavaJSExecutorFactory.create());
        }
    }
}
