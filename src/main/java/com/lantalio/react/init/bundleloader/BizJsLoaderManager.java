/*
 * Keeps a process-wide list of business-bundle loaders and offers each hybrid id to them in
 * registration order. The first loader whose OnBizBundleLoader returns true handles the request,
 * and the bundle managers in this package then skip their own download.
 */
package com.lantalio.react.init.bundleloader;

import com.lantalio.react.QReactNative;
import com.lantalio.react.devsupport.InitEnvironment;
import com.lantalio.react.init.utils.JSBundleLoaderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理BizJSBundle路径的管理器
 */
public class BizJsLoaderManager {

    private static BizJsLoaderManager bizJsLoaderManager = new BizJsLoaderManager();

    public static BizJsLoaderManager getInstance(){
        return bizJsLoaderManager;
    }

    private List<QReactNative.BizJSBundleLoader> mList = new ArrayList<>();

    /**
     * 调用注册者设置业务JSBundle的路径
     * @param hybridId  -
     * @param module    -
     * @param listener  -
     * @return  设置的路径是否存在，存在则不在拉取download/dev路径
     */
    public boolean createBizJSBundleLoader(String hybridId, InitEnvironment module, JSBundleLoaderListener listener){
        // Stops at the first loader that claims the id; returns false when the list is empty or no
        // loader claims it.
        for (QReactNative.BizJSBundleLoader loader : mList) {
            if(loader.OnBizBundleLoader(hybridId, module, listener)){
                return true;
            }
        }
        return false;
    }

    /**
     * 注册业务JSBundle的路径提供者
     * @param bizJSBundleLoader 提供者注册进来
     * @return  是否添加成功
     */
    public boolean registerBizJSBundleLoader(QReactNative.BizJSBundleLoader bizJSBundleLoader){
        // ArrayList.add always returns true, and a loader registered twice is asked twice.
        return mList.add(bizJSBundleLoader);
    }
}
