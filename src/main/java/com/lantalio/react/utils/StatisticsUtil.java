package com.lantalio.react.utils;

import com.facebook.react.devsupport.log.Timber;

/**
 * 资源命中统计
 */
public class StatisticsUtil {

    /**
     * One record of whether the url was served from the hybridId's local package.
     */
    public static void resourcesStatictics(String hybridId, int version, String url, boolean hit) {
        Timber.d("resources statistics: hybridId=%s, version=%s, url=%s, hit=%s", hybridId, version, url, hit);
    }
}
