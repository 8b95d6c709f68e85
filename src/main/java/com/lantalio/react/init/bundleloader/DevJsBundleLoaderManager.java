/*
 * Builds the JavaScript bundle loaders for one hybrid id according to the environment stored for
 * it: a dev server, a beta package or the release package. createFrameJSBundleLoader picks the
 * executor factory and the base platform bundle, and createBizJSBundleLoader picks the business
 * bundle. Both re-read the HybridIdDetail for mHybridId, so setHybridId must come first. Results
 * reach the JSBundleLoaderListener instead of being returned; with Chrome debugging on, the frame
 * path also swaps in a websocket proxy executor, which getJavaScriptExecutorFactory then returns.
 * The release and no-settings paths load the asset bundle when no patch bundle is fetched.
 */
package com.lantalio.react.init.bundleloader;

import android.content.Context;

import com.facebook.react.JSCConfig;
import com.facebook.react.bridge.JavaJSExecutor;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.cxxbridge.ProxyJavaScriptExecutor;
import com.facebook.react.devsupport.WebsocketJavaScriptExecutor;
import com.facebook.react.devsupport.log.Timber;
import com.lantalio.react.devsupport.HybridIdDetail;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.utils.BundleLoaderUtil;
import com.lantalio.react.init.utils.JSBundleLoaderListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 负责管理DEV和BERA机制的JS加载管理器
 */
public class DevJsBundleLoaderManager implements JSBundleLoaderManager {
    /**
     * Same asset path as in QJsBundleLoaderManager; this is the base bundle loaded whenever no
     * downloaded one is chosen.
     */
    private static final String ASSETS_PATH = "assets://platform.android.min.js";
    /**
     * Format arguments are host, port, dev flag and minify flag, and callers always pass minify
     * false; DEV_REACT and DEV_BIZ differ only in bundleType.
     */
    private static final String DEV_REACT = "http://%s:%s/index.bundle?platform=android&bundleType=platform&dev=%s&minify=%s";
    private static final String DEV_BIZ = "http://%s:%s/index.bundle?platform=android&bundleType=biz&dev=%s&minify=%s";
    /**
     * Used for the frame when isDebugFrame is false; it requests a static platform package from
     * the dev server instead of a platform bundleType build.
     */
    private static final String DEV_REACT_STATIC = "http://%s:%s/packages/platform_android/index.bundle?dev=%s&minify=%s";
    /**
     * In Chrome debugging, the localhost URL is passed as the proxy source URL of the
     * remote-debugger loader and the configured host as the real source URL.
     */
    private static final String LOCALHOST = "localhost";
    private static final String LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT = "http://%s:%s/launch-chrome-devtools";
    private static final String WEBSOCKET_PROXY_URL_FORMAT = "ws://%s:%s/debugger-proxy?role=client";
    /**
     * Arguments are hybrid id, beta branch, URL-encoded pid and URL-encoded vid; RELEASE_BIZ takes
     * hybrid id, encoded pid and encoded vid, and is also used with PATCH_HYBRIDID for the release
     * frame and by QJsBundleLoaderManager.
     */
    public static String BETA_BIZ = "https://rn.beta.travelapp.example/packages/%s_android_beta_%s/index.bundle?pid=%s&vid=%s";
    public static String RELEASE_BIZ = "https://rn.travelapp.example/packages/%s_android/index.bundle?pid=%s&vid=%s";

    /**
     * Re-read for mHybridId at the start of both create methods; launchChromeDevtools also takes
     * its host from here.
     */
    private HybridIdDetail mHybridIdDetail;
    //JavaScriptExecutor
    private JavaScriptExecutor.Factory mJavaScriptExecutorFactory;
    //HybridId
    private String mHybridId;

    /**
     * 构造基座JSBundle的Loader的公共方法
     * @param context   上下文
     * @param loaderListener    JSBundlLoader状态监听
     */
    @Override
    public void createFrameJSBundleLoader(Context context, JSBundleLoaderListener loaderListener) {
        mHybridIdDetail = ReactSharedPreferenceUtil.getHybridIdDetailFromId(mHybridId);
        // Reset to a plain JSC factory on every call, and only the DEV branch with Chrome
        // debugging replaces it, so a proxy factory from an earlier call is not kept.
        mJavaScriptExecutorFactory = new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap());
        // No stored settings for the id means the release frame path.
        if (mHybridIdDetail == null) {
            loadReleaseFrameBundle(context, loaderListener);
        } else {
            switch (mHybridIdDetail.getCurModule()) {
                case DEV:
                    String frameDownloadUrlTmp;
                    if (mHybridIdDetail.isDebugFrame()) {
                        frameDownloadUrlTmp = DEV_REACT;
                    } else {
                        frameDownloadUrlTmp = DEV_REACT_STATIC;
                    }
                    final String urlForFrame = String.format(frameDownloadUrlTmp, mHybridIdDetail.getHost(), mHybridIdDetail.getPort(), mHybridIdDetail.isDebugMode(), false);
                    if (mHybridIdDetail.isDebugInChrome()) {
                        final String chromeUrlForFrame = String.format(frameDownloadUrlTmp, LOCALHOST, mHybridIdDetail.getPort(), mHybridIdDetail.isDebugMode(), false);
                        // Chrome debugging runs JavaScript through the websocket proxy, so nothing
                        // is downloaded here; the remote-debugger loader only carries the two
                        // URLs.
                        mJavaScriptExecutorFactory = loadJSInProxyMode(mHybridIdDetail);
                        loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createRemoteDebuggerBundleLoader(chromeUrlForFrame, urlForFrame));
                    }else{
                        // Otherwise BundleLoaderUtil fetches the URL and reports to the same
                        // listener.
                        BundleLoaderUtil.getStringFromUrl(urlForFrame, loaderListener);
                    }
                    break;
                case BETA:
                    // Beta always uses the asset base bundle; only the business bundle differs per
                    // beta branch.
                    loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createFileLoader(context, ASSETS_PATH));
                    break;
                case RELEASE:
                    loadReleaseFrameBundle(context, loaderListener);
                    break;
                // Any other module reaches no listener method.
                default:
                    break;
            }
        }
    }

    /**
     * 构造业务JSBundle的Loader公共方法
     * @param loaderListener    JSBundlLoader状态监听
     */
    @Override
    public void createBizJSBundleLoader(JSBundleLoaderListener loaderListener) {
        mHybridIdDetail = ReactSharedPreferenceUtil.getHybridIdDetailFromId(mHybridId);
        if (mHybridIdDetail == null) {
            // Unlike the frame path, there is no release fallback here: missing settings fail the
            // request.
            loaderListener.onJSBundleLoaderFailure("HybridIdDetail is null");
            return;
        }
        //如果有注册的自定义BizLoader，则不需要走下面的业务
        if(BizJsLoaderManager.getInstance().createBizJSBundleLoader(mHybridId, mHybridIdDetail.getCurModule(), loaderListener))
            return;
        // Registered custom loaders were asked first; when one claimed the id, neither the
        // download nor the update requests below ran.
        String urlForBiz = null;
        switch (mHybridIdDetail.getCurModule()) {
            case DEV:
                urlForBiz = String.format(DEV_BIZ, mHybridIdDetail.getHost(), mHybridIdDetail.getPort(), mHybridIdDetail.isDebugMode(), false);
                if (mHybridIdDetail.isDebugInChrome()) {
                    //在chrome中调试的bundle请求地址
                    String chromeUrlForBiz = String.format(DEV_BIZ, LOCALHOST, mHybridIdDetail.getPort(), mHybridIdDetail.isDebugMode(), false);
                    Timber.d("debug in chrome biz, chromeUrlForBiz: %s, urlForBiz: %s", chromeUrlForBiz, urlForBiz);
                    // Returns early, so in Chrome-debug mode the update requests at the end are
                    // not sent.
                    loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createRemoteDebuggerBundleLoader(chromeUrlForBiz, urlForBiz));
                    return;
                }
                break;
            case BETA:
                try {
                    // Example: hybrid id hotel, branch b1 and pid 10010 give the path
                    // /packages/hotel_android_beta_b1/index.bundle?pid=10010 followed by the
                    // encoded vid.
                    urlForBiz = String.format(BETA_BIZ, mHybridIdDetail.getHybridId(), mHybridIdDetail.getBetaBranch(), URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // This case does not return, unlike RELEASE: urlForBiz stays null, so no
                    // download starts, but the update requests below are still sent.
                    loaderListener.onJSBundleLoaderFailure("Biz PID,VID,encode exception");
                }
                break;
            case RELEASE:
                try {
                    urlForBiz = String.format(RELEASE_BIZ, mHybridIdDetail.getHybridId(), URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    loaderListener.onJSBundleLoaderFailure("Biz PID,VID,encode exception");
                    return;
                }
                break;
            default:
                break;
        }
        //回调业务层的BundleLoader
        if (urlForBiz != null && !"".equals(urlForBiz.trim())) {
            BundleLoaderUtil.getStringFromUrl(urlForBiz, loaderListener);
        }
        // Update requests go out for the shared platform id and for this hybrid id after the
        // download call, whether or not a URL was built.
        BundleLoaderUtil.sendQpUpdateRequest(QJsBundleLoaderManager.PATCH_HYBRIDID);
        BundleLoaderUtil.sendQpUpdateRequest(mHybridId);

    }

    /**
     * 拉取Release态下的公共JS文件
     * @param context   上下文
     * @param loaderListener    JSBundleLoader状态监听
     */
    private void loadReleaseFrameBundle(Context context, JSBundleLoaderListener loaderListener) {
        // Stays false when patching is off, when encoding fails or when the patch fetch returns
        // false; each of these ends in the asset bundle.
        boolean result = false;
        if (BundleLoaderUtil.useJSPatch(QJsBundleLoaderManager.PATCH_HYBRIDID)) {
            try {
                String urlForFrame = String.format(RELEASE_BIZ, QJsBundleLoaderManager.PATCH_HYBRIDID, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
                result = BundleLoaderUtil.getStringFormQP(urlForFrame, loaderListener);
            } catch (UnsupportedEncodingException e) {
                loaderListener.onJSBundleLoaderFailure("Frame PID,VID,encode exception");
            }
        }
        if (!result) {
            loaderListener.onJSBundleLoaderSuccess(JSBundleLoader.createFileLoader(context, ASSETS_PATH));
        }
    }

    @Override
    public void setHybridId(String hybridId) {
        this.mHybridId = hybridId;
    }

    @Override
    public JavaScriptExecutor.Factory getJavaScriptExecutorFactory(){
        return mJavaScriptExecutorFactory;
    }

    /**
     * Asks the dev server to open Chrome devtools, then returns a factory whose executors connect
     * over websocket to the debugger proxy on the configured host and port.
     */
    private JavaScriptExecutor.Factory loadJSInProxyMode(final HybridIdDetail hybridIdDetail) {
        launchChromeDevtools(hybridIdDetail);
        Timber.d(WEBSOCKET_PROXY_URL_FORMAT, hybridIdDetail.getHost(), hybridIdDetail.getPort());
        final JavaJSExecutor.Factory javaJSExecutorFactory = new JavaJSExecutor.Factory() {
            @Override
            public JavaJSExecutor create() throws Exception {
                WebsocketJavaScriptExecutor executor = new WebsocketJavaScriptExecutor();
                SimpleSettableFuture<Boolean> future = new SimpleSettableFuture<>();
                // Locale.US keeps the formatted port in ASCII digits whatever the device locale
                // is.
                executor.connect(String.format(Locale.US, WEBSOCKET_PROXY_URL_FORMAT, hybridIdDetail.getHost(), hybridIdDetail.getPort()), getExecutorConnectCallback(future));
                try {
                    // create() blocks for up to 90 seconds waiting for the connect callback; a
                    // connect failure rethrows the IOException set by the callback, and a timeout
                    // or interrupt becomes a RuntimeException.
                    future.get(90, TimeUnit.SECONDS);
                    return executor;
                } catch (ExecutionException e) {
                    throw (Exception) e.getCause();
                } catch (InterruptedException | TimeoutException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        return new ProxyJavaScriptExecutor.Factory(javaJSExecutorFactory);
    }

    /**
     * Request to the dev server to open Chrome devtools, with its outcome ignored; the host comes
     * from the mHybridIdDetail field and the port from the argument, which are the same object
     * when called from loadJSInProxyMode.
     */
    public void launchChromeDevtools(HybridIdDetail hybridIdDetail) {
        Timber.d(LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT, mHybridIdDetail.getHost(), hybridIdDetail.getPort());
        Request request = new Request.Builder().url(String.format(LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT, mHybridIdDetail.getHost(), hybridIdDetail.getPort())).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        // enqueue keeps the caller from blocking while the request runs.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ignore HTTP call response
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // ignore HTTP call response, but release its connection
                response.close();
            }
        });
    }

    /**
     * Turns the websocket connect result into the future awaited in create(): true on success, or
     * an IOException wrapping the cause on failure.
     */
    private WebsocketJavaScriptExecutor.JSExecutorConnectCallback getExecutorConnectCallback(final SimpleSettableFuture<Boolean> future) {
        return new WebsocketJavaScriptExecutor.JSExecutorConnectCallback() {
            @Override
            public void onSuccess() {
                future.set(true);
            }

            @Override
            public void onFailure(final Throwable cause) {
                // Timber.tag applies only to the next log call, so it must stay directly before
                // Timber.e.
                Timber.tag("React");
                Timber.e(cause, "Unable to connect to remote debugger");
                future.setException(new IOException("Unable to connect with remote debugger", cause));
            }
        };
    }
}
