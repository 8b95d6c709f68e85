/*
 * Base activity that forwards its lifecycle, activity results, permission results, menu key and
 * back presses to a ReactInstanceManager set from outside. It also tells the JavaScript side when
 * its root view is shown or hidden. Until setReactInstanceManager is called, the forwarding steps
 * are skipped and the activity behaves as its parent does. onResume and onPause emit onShow and
 * onHide, with the page index from ReactContextManager, only when setRootViewShow(true) has been
 * called and a ReactContext exists. Back presses go to React first, and React calls
 * invokeDefaultOnBackPressed when JavaScript does not handle them.
 */
package com.lantalio.react.init.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.log.Timber;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.react.init.manager.ReactContextManager;

/**
 * 暂时先定义一个最底层的Activity，对React在Activity的生命周期中进行管理
 */
public class QReactBaseActivity extends QActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Null until setReactInstanceManager is called; every method that uses it checks for null
     * first.
     */
    private ReactInstanceManager mReactInstanceManager;
    // 标记Fragment是否显示的标记，用来调用原生的界面显示回调
    private boolean isRootViewShow = false;

    /**
     * 设置React工程管理管理员实体
     * @param reactInstanceManager  -
     */
    public void setReactInstanceManager(ReactInstanceManager reactInstanceManager){
        this.mReactInstanceManager = reactInstanceManager;
    }

    /**
     * 设置Fragment是否显示的标记
     * @param isRootViewShow    -
     */
    public void setRootViewShow(boolean isRootViewShow){
        this.isRootViewShow = isRootViewShow;
    }

    /**
     * 获取RN层的通讯Module
     * @return 通讯Module
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter(){
        // Callers check hasReactContext first, because this reads the current ReactContext
        // directly when a manager is set.
        return mReactInstanceManager != null ? mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class) : null;
    }

    /**
     * 判断RN的执行环境是否正常
     * @return react实体是否为空，ReactContext是否为null
     */
    private boolean hasReactContext(){
        return mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HyWebSynCookieUtil.synCookie();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasReactContext()) {
            // The host pause is forwarded even when the root view is hidden; only the onHide event
            // depends on isRootViewShow.
            mReactInstanceManager.onHostPause();

            if (isRootViewShow){
                WritableMap doc = Arguments.createMap();
                // The index is looked up by this activity's class and the manager's hybrid id, and
                // is sent to the JavaScript onHide listeners as a map with the single key index.
                int index = ReactContextManager.getInstance().getIndexByClass(this.getClass(), mReactInstanceManager.getHybridID());
                doc.putInt("index", index);
                getEventEmitter().emit("onHide", doc);
                Timber.d("onHide(), index: %s", index);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasReactContext()) {
            // Passes this activity as the back-button handler, so React calls
            // invokeDefaultOnBackPressed for back presses that JavaScript leaves unhandled.
            mReactInstanceManager.onHostResume(this, this);
            // 当标记指示为界面可见时，回调界面全可见
            if (isRootViewShow) {
                WritableMap doc = Arguments.createMap();
                int index = ReactContextManager.getInstance().getIndexByClass(this.getClass(), mReactInstanceManager.getHybridID());
                doc.putInt("index", index);
                getEventEmitter().emit("onShow", doc);
                Timber.d("onShow(), index: %s", index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasReactContext()) {
            //后续需要添加相应的检测页面是否全释放的逻辑

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to React; the parent's onActivityResult is not invoked, and without
        // a manager the result is dropped.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer menu only when dev support is enabled; any other
        // key, or disabled dev support, falls through to the parent.
        if (mReactInstanceManager != null && mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()
                && keyCode == KeyEvent.KEYCODE_MENU) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Timber.d("onRequestPermissionsResult");
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // If the default back press throws IllegalStateException, the activity is closed with
        // finish(); a NullPointerException is only logged, and the press then has no effect.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Timber.e(e);
            finish();
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        // React gets the press first and may hand it back through invokeDefaultOnBackPressed;
        // without a manager the default behaviour runs directly.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
