/*
 * Loads bundles for a hybrid id always as the release environment. The frame comes from the
 * PATCH_HYBRIDID patch package when patching is on and the fetch succeeds, and from the asset file
 * otherwise; the business bundle comes from the release URL. Registered custom business loaders
 * are offered the id first, with InitEnvironment.ONLINE. setHybridId must be called before
 * createBizJSBundleLoader.
 */
package com.lantalio.react.init.bundleloader;

import android.content.Context;

import com.facebook.react.JSCConfig;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.lantalio.react.devsupport.InitEnvironment;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.utils.BundleLoaderUtil;
import com.lantalio.react.init.utils.JSBundleLoaderListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 负责管理QPatch机制的JS加载管理器
 */
public class QJsBundleLoaderManager implements JSBundleLoaderManager {
    /**
     * Hybrid id of the shared platform bundle; DevJsBundleLoaderManager also uses it for its
     * release frame and its update requests.
     */
    public static final String PATCH_HYBRIDID = "qunar_react_native_platform";
    private static final String ASSETS_PATH = "assets://platform.android.min.js";

    private String mHybridId;

    /**
     * 拉取Release态下的公共JS文件
     * @param context   上下文
     * @param loaderListener    JSBundleLoader状态监听
     */
    @Override
    public void createFrameJSBundleLoader(Context context, JSBundleLoaderListener loaderListener) {
        // Same logic as the release frame path of DevJsBundleLoaderManager: a false result leads
        // to the asset bundle, including after an encoding failure.
        boolean result = false;
        if (BundleLoaderUtil.useJSPatch(PATCH_HYBRIDID)) {
            try {
                String urlForFrame = String.format(DevJsBundleLoaderManager.RELEASE_BIZ, PATCH_HYBRIDID, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
                result = BundleLoaderUtil.getStringFormQP(urlForFrame, loaderListener);
            } catch (UnsupportedEncodingException e) {
                loaderListener.onJSBundleLoaderFailure("Frame PID,VID,encode exception");
            }
        }
        if (!result) {
            loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createFileLoader(context, ASSETS_PATH));
        }
    }

    /**
     * 构造业务JSBundle的Loader公共方法
     * @param loaderListener    JSBundlLoader状态监听
     */
    @Override
    public void createBizJSBundleLoader(JSBundleLoaderListener loaderListener) {
        //如果有注册的自定义BizLoader，则不需要走下面的业务
        if(BizJsLoaderManager.getInstance().createBizJSBundleLoader(mHybridId, InitEnvironment.ONLINE, loaderListener))
            return;
        // Reached only when no registered loader claimed the id; pid and vid are trimmed and
        // URL-encoded before they go into RELEASE_BIZ.
        try {
            String urlForBiz = String.format(DevJsBundleLoaderManager.RELEASE_BIZ, mHybridId, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
            BundleLoaderUtil.getStringFromUrl(urlForBiz, loaderListener);
        } catch (UnsupportedEncodingException e) {
            loaderListener.onJSBundleLoaderFailure("Biz PID,VID,encode exception");
        }
        // Sent even when encoding failed, after the download call.
        BundleLoaderUtil.sendQpUpdateRequest(PATCH_HYBRIDID);
        BundleLoaderUtil.sendQpUpdateRequest(mHybridId);
    }

    @Override
    public void setHybridId(String hybridId) {
        this.mHybridId = hybridId;
    }

    @Override
    public JavaScriptExecutor.Factory getJavaScriptExecutorFactory(){
        // Returns a new JSC factory with an empty config on each call; this class never uses a
        // debug proxy.
        return new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap());
    }
}
