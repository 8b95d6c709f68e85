// Stand-in for the React Native engine's WritableMap: a map built in Java for JavaScript.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
    public void putNull(String key) {
        mValues.put(key, null);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        mValues.put(key, value);
    }
}
