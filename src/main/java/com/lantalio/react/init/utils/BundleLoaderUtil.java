/*
 * Loads a React Native JS bundle for a URL, first from locally held hybrid resources and, on a
 * miss, by downloading it, then hands the built bundle or a failure to a JSBundleLoaderListener.
 * getStringFromUrl drives the flow: getStringFormQP asks HybridManager for a cached response and
 * records a hit-or-miss statistic. Only when it returns false does requestNetResource fetch the
 * URL with OkHttp. Both paths turn the stream into text with getStringFromStream. Two other
 * helpers read hybrid metadata: one checks a patch-version flag, and the other asks the resource
 * initializer to refresh one hybrid package.
 */
package com.lantalio.react.init.utils;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.devsupport.log.Timber;
import com.lantalio.atomenv.SwitchEnv;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.utils.StatisticsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BundleLoaderUtil {

    /**
     * Returns true only when the hybrid's extra JSON holds JS_PATCH_VERSION equal to the fixed
     * version string below; a missing extra, a missing key or an empty value gives false.
     */
    public static boolean useJSPatch(String hybridId) {
        HybridManager hybridManager = HybridManager.getInstance();
        JSONObject extra = hybridManager.getExtraByHyId(hybridId);
        if (extra != null) {
            String jsPatchVersion = extra.getString("JS_PATCH_VERSION");
            if (!TextUtils.isEmpty(jsPatchVersion)) {
                return jsPatchVersion.equals("v1.7.1");
            }
        }
        return false;
    }

    /**
     * 发出 这个hybridId的QP资源更新请求
     */
    public static void sendQpUpdateRequest(String hybridId) {
        // A null or empty id sends nothing. When no stored info exists for the id, the default
        // info for that id is used instead.
        if (!TextUtils.isEmpty(hybridId)) {
            HybridInfo hybridInfo = HybridManager.getInstance().getHybridInfoById(hybridId);
            if (hybridInfo == null) {
                hybridInfo = HybridManager.getInstance().getDefaultHybridInfo(hybridId);
            }
            boolean showNetTips = false;
            // If reading the switch throws, the flag stays false, so the update request is still
            // sent.
            try {
                showNetTips = SwitchEnv.getInstance().isShowNetTips();
            } catch (Throwable e) {
                Timber.e(e);
            }
            // The update is sent only when net tips are off.
            if (!showNetTips) {
                HyResInitializer.getInstance(QGlobalEnv.getInstance().getApplication()).sendSingleUpdateRequest(hybridInfo);
            }
        }
    }

    public static boolean getStringFormQP(final String url, final JSBundleLoaderListener loaderListener) {
        boolean result = true;
        HybridManager hybridManager = HybridManager.getInstance();
        WebResourceResponse response = hybridManager.getResByUrl(url);
        String hybridid = hybridManager.getHybrididByUrl(url);
        HybridInfo hybridInfo = hybridManager.getHybridInfoById(hybridid);
        // Records every lookup, hit or miss, with version 0 when no hybrid info is known for the
        // id.
        StatisticsUtil.resourcesStatictics(hybridid, hybridInfo != null ? hybridInfo.version : 0, url, response != null);

        // On a hit the listener is called synchronously on the caller's thread, unlike the network
        // path, which posts to the UI thread. On a miss nothing is called here, and false tells
        // the caller to fall back.
        if (response != null) {
            Timber.d("frame js use res: %s", url);
            String stringFromStream = getStringFromStream(response.getData());
            loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createBundleFromString(stringFromStream, url));
        } else {
            result = false;
        }
        return result;
    }

    public static void getStringFromUrl(final String url, final JSBundleLoaderListener loaderListener) {
        // The network request starts only on a local miss, so only one of the two paths reports to
        // the listener.
        boolean result = getStringFormQP(url, loaderListener);
        if (!result) {
            requestNetResource(url, loaderListener);
        }
    }

    /**
     * Reads the whole stream as characters in the platform default charset, up to 2048 at a time.
     * A read failure is rethrown as a RuntimeException carrying only the message, which the
     * network path catches. Closing the reader also closes the underlying stream.
     */
    private static String getStringFromStream(final InputStream inputStream) {
        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder sb = new StringBuilder();
        int len;
        char[] buf = new char[2048];
        try {
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static void requestNetResource(final String url, final JSBundleLoaderListener loaderListener) {
        // A new client is built on each call. In OkHttp a timeout of 0 means no limit, so connect
        // and read can wait indefinitely.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(0, TimeUnit.SECONDS)//设置读取超时时间
                .build();

        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call asynchronously and calls back on an OkHttp worker thread, so each
        // listener call below is posted to the UI thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loaderListener.onJSBundleLoaderFailure(url);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a non-2xx status, the failure callback receives the response body text,
                // whereas transport and read failures pass the URL.
                if (!response.isSuccessful()) {
                    final String result = response.body().string();
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderListener.onJSBundleLoaderFailure(result);
                        }
                    });
                } else {
                    try {
                        // The body is read fully on the worker thread before posting, so the UI
                        // thread only builds the bundle from the finished string.
                        final String stringFromStream = getStringFromStream(response.body().byteStream());
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createBundleFromString(stringFromStream, url));
                            }
                        });

                    } catch (RuntimeException e) {
                        // A RuntimeException here is the wrapped read error from
                        // getStringFromStream; it is reported as a failure for the URL.
                        Timber.e(e);
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderListener.onJSBundleLoaderFailure(url);
                            }
                        });
                    }
                }
            }
        });
    }

}
