package com.lantalio.react.devsupport;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.lantalio.react.init.QGlobalEnv;

/**
 * Reads the debug settings stored per hybridId: one JSON value a hybridId, under the hybridId as
 * key, in the SharedPreferences named PREFERENCE_NAME.
 */
public class ReactSharedPreferenceUtil {
    public static final String PREFERENCE_NAME = "react_hybrid_id_detail";

    /**
     * Null when the id is null or nothing is stored for it.
     */
    public static HybridIdDetail getHybridIdDetailFromId(String hybridId) {
        if (hybridId == null) {
            return null;
        }
        String json = QGlobalEnv.getInstance().getContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(hybridId, null);
        return json == null ? null : JSON.parseObject(json, HybridIdDetail.class, Feature.SupportNonPublicField);
    }
}
