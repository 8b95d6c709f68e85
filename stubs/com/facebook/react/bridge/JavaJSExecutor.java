// Stand-in for the React Native engine's JavaJSExecutor: a JavaScript executor run from Java, such
// as the remote debugger's.
package com.facebook.react.bridge;

public interface JavaJSExecutor {
    interface Factory {
        JavaJSExecutor create() throws Exception;
    }
}
