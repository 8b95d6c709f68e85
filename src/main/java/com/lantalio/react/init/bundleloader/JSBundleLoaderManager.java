package com.lantalio.react.init.bundleloader;

import android.content.Context;

import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.lantalio.react.init.utils.JSBundleLoaderListener;

/**
 * JSBundl加载的统一实现规范
 */
public interface JSBundleLoaderManager {
    //拉取基座js的接口
    void createFrameJSBundleLoader(Context context, JSBundleLoaderListener loaderListener);
    //拉取业务JS的接口
    void createBizJSBundleLoader(JSBundleLoaderListener loaderListener);
    //设置需要拉取的hybridId
    void setHybridId(String hybridId);
    //获取javascriptExecutor的factory
    JavaScriptExecutor.Factory getJavaScriptExecutorFactory();
}
