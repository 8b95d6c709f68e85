// Stand-in for the React Native engine's MainReactPackage: here it brings the module's own
// SchemeModule, which JavaScript reaches as QRCTJumpHandleManager.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lantalio.react.modules.schema.SchemeModule;

import java.util.Collections;
import java.util.List;

public class MainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new SchemeModule(reactContext));
    }
}
