// Stand-in for the app platform's switches (atomenv module): only the network-tips switch.
package com.lantalio.atomenv;

public class SwitchEnv {
    private static final SwitchEnv INSTANCE = new SwitchEnv();
    private boolean mShowNetTips;

    public static SwitchEnv getInstance() {
        return INSTANCE;
    }

    public boolean isShowNetTips() {
        return mShowNetTips;
    }

    public void setShowNetTips(boolean showNetTips) {
        mShowNetTips = showNetTips;
    }
}
