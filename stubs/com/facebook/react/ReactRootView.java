// Stand-in for the React Native engine's ReactRootView: an empty FrameLayout that takes a root-view
// tag when its application starts. Nothing is rendered in it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private static int sNextRootViewTag = 1;
    private int mRootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mRootViewTag = sNextRootViewTag;
        sNextRootViewTag += 10;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    public void unmountReactApplication() {
        mRootViewTag = 0;
    }
}
