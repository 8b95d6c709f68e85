// Stand-in for the React Native engine's JavaScriptExecutor: the engine that would run the bundles.
package com.facebook.react.cxxbridge;

public interface JavaScriptExecutor {
    interface Factory {
        JavaScriptExecutor create() throws Exception;
    }
}
