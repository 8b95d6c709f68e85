// Stand-in for the app platform's package cache (hy module). A registered package maps urls, taken
// without scheme and query, to its entries; its extra is a JSON object or null.
package com.lantalio.hy.res;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.model.HybridInfo;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HybridManager {
    private static final HybridManager INSTANCE = new HybridManager();
    private final Map<String, Package> mPackages = new ConcurrentHashMap<>();

    static class Package {
        final HybridInfo info;
        final Map<String, byte[]> entries;
        final JSONObject extra;

        Package(HybridInfo info, Map<String, byte[]> entries, JSONObject extra) {
            this.info = info;
            this.entries = entries;
            this.extra = extra;
        }
    }

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    /** Replaces any package registered before under the same hybrid id. */
    void register(Package hybridPackage) {
        mPackages.put(hybridPackage.info.hybridId, hybridPackage);
    }

    public WebResourceResponse getResByUrl(String url) {
        String key = entryKey(url);
        Package hybridPackage = packageWithEntry(key);
        return hybridPackage == null ? null : new WebResourceResponse(URLConnection.guessContentTypeFromName(key),
                "utf-8", new ByteArrayInputStream(hybridPackage.entries.get(key)));
    }

    public String getHybrididByUrl(String url) {
        Package hybridPackage = packageWithEntry(entryKey(url));
        return hybridPackage == null ? null : hybridPackage.info.hybridId;
    }

    private Package packageWithEntry(String key) {
        for (Package hybridPackage : mPackages.values()) {
            if (hybridPackage.entries.containsKey(key)) {
                return hybridPackage;
            }
        }
        return null;
    }

    public HybridInfo getHybridInfoById(String hybridId) {
        Package hybridPackage = hybridId == null ? null : mPackages.get(hybridId);
        return hybridPackage == null ? null : hybridPackage.info;
    }

    /** The record of a package that is not installed: version 0. */
    public HybridInfo getDefaultHybridInfo(String hybridId) {
        return new HybridInfo(hybridId, 0);
    }

    public JSONObject getExtraByHyId(String hybridId) {
        Package hybridPackage = mPackages.get(hybridId);
        return hybridPackage == null ? null : hybridPackage.extra;
    }

    private static String entryKey(String url) {
        Uri uri = Uri.parse(url);
        return uri.getAuthority() + uri.getPath();
    }
}
