// Stand-in for the React Native engine's NativeModule: a Java module that JavaScript reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
