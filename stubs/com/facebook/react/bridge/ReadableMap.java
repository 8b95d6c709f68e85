// Stand-in for the React Native engine's ReadableMap: a map handed over from JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReadableMap {
    protected final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
