package com.lantalio.react;

import com.lantalio.react.devsupport.InitEnvironment;
import com.lantalio.react.init.utils.JSBundleLoaderListener;

public class QReactNative {

    /**
     * 业务JSBundle的自定义提供者，通过BizJsLoaderManager注册
     */
    public interface BizJSBundleLoader {
        /**
         * @return true when this loader handles the hybridId and will call the listener
         */
        boolean OnBizBundleLoader(String hybridId, InitEnvironment module, JSBundleLoaderListener listener);
    }
}
