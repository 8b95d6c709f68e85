/*
 * Converts an Android Bundle into a React Native WritableMap by walking its keys and choosing the
 * put method from each value's runtime type.
 */
package com.lantalio.react.utils;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Bundle到RN参数的转换
 */
public class ArgumentsExtend {

    /**
     * Nested bundles become nested maps; numbers other than int become doubles, and any other
     * value its text.
     */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = Arguments.createMap();
        // The checks run in order, so Integer is caught before the general Number case. For
        // example, an Integer 5 stays the int 5, a Long 5 becomes the double 5.0, and a String is
        // stored as itself.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Bundle) {
                // Recurses into a nested bundle, and each level builds its own map.
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}
