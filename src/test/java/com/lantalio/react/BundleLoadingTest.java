/*
 * Robolectric tests of where bundles come from: the local package cache, the release or beta
 * server, the packager in DEV mode, and custom loaders registered through BizJsLoaderManager.
 * loadBiz drives QJsBundleLoaderManager directly, while loadPage goes through ReactContextManager
 * to a full instance. Both return a result object that the callbacks fill, so tests that expect
 * network work poll it with idleUntil. Server URLs point at the MockWebServer through the static
 * templates in DevJsBundleLoaderManager, which HostTestBase restores after each test.
 */
package com.lantalio.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.lantalio.atomenv.SwitchEnv;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.react.devsupport.InitEnvironment;
import com.lantalio.react.init.bundleloader.BizJsLoaderManager;
import com.lantalio.react.init.bundleloader.DevJsBundleLoaderManager;
import com.lantalio.react.init.bundleloader.QJsBundleLoaderManager;
import com.lantalio.react.init.manager.ReactContextManager;
import com.lantalio.react.init.manager.ReactPackageManager;
import com.lantalio.react.init.utils.JSBundleLoaderListener;
import com.lantalio.react.modules.schema.SchemeModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BundleLoadingTest extends HostTestBase {
    /**
     * The platform bundle's hybridId, used to check that an update request for it is logged
     * alongside the business bundle's.
     */
    private static final String PLATFORM = QJsBundleLoaderManager.PATCH_HYBRIDID;

    private LoaderResult loadBiz(String hybridId) {
        QJsBundleLoaderManager manager = new QJsBundleLoaderManager();
        manager.setHybridId(hybridId);
        LoaderResult result = new LoaderResult();
        // The listener may be called before this returns or later on the main looper, so the
        // result may still be empty here.
        manager.createBizJSBundleLoader(result);
        return result;
    }

    private LoadResult loadPage(String hybridId) {
        LoadResult result = new LoadResult();
        ReactContextManager.getInstance().getFullReactInstanceManager(hybridId, result);
        return result;
    }

    @Test
    public void bizBundleFromPackageCacheThenUpdateRequests() {
        // bnbrn is in the package cache, so the script comes from there and the server sees no
        // request.
        LoaderResult result = loadBiz("bnbrn");
        assertEquals("require(\"bnbrn/index\");\n", result.loader.getScript());
        assertEquals(0, server.getRequestCount());
        // Even with a cache hit, update checks are logged for the package, at version 11, and for
        // the platform.
        assertTrue(logged("update request bnbrn v11"));
        assertTrue(logged("update request " + PLATFORM));

        ShadowLog.clear();
        // With net tips shown, a second load logs no update request. The finally block resets the
        // switch so later tests see the default.
        SwitchEnv.getInstance().setShowNetTips(true);
        try {
            loadBiz("bnbrn");
        } finally {
            SwitchEnv.getInstance().setShowNetTips(false);
        }
        assertFalse(logged("update request"));
    }

    @Test
    public void bizBundleMissingFromCacheComesFromNetwork() throws Exception {
        // Only one response is queued; its body becomes the loader's script.
        server.enqueue(new MockResponse().setBody("netpage();"));
        releaseFromServer();
        final LoaderResult result = loadBiz("netpage");
        idleUntil(() -> result.loader != null);
        assertEquals("netpage();", result.loader.getScript());
        // The release template fills hybridId, pid and vid into the path, here netpage, pid-1 and
        // 80011.
        assertEquals("/packages/netpage_android/index.bundle?pid=pid-1&vid=80011", server.takeRequest().getPath());
    }

    @Test
    public void networkFailureReportsTheUrl() throws Exception {
        // The server is started only to learn its URL, then shut down so the real request fails to
        // connect.
        server.start();
        releaseFromServer();
        String url = server.url("/packages/downpage_android/index.bundle?pid=pid-1&vid=80011").toString();
        server.shutdown();
        final LoaderResult result = loadBiz("downpage");
        idleUntil(() -> result.failure != null);
        // The failure message is exactly the URL that was requested.
        assertEquals(url, result.failure);
    }

    @Test
    public void platformBundleIsPatchedOnlyForMatchingJsPatchVersion() {
        HyResInitializer installer = HyResInitializer.getInstance(app());
        // Installs version 3 of the platform package from assets; its patched script is then used.
        installer.regiestNewModuleFromAssert(app().getAssets(), PLATFORM + "_android_3_20160701000000.qp", PLATFORM + "_android_3_20160701000000.qpmd5");
        LoaderResult patched = new LoaderResult();
        new QJsBundleLoaderManager().createFrameJSBundleLoader(app(), patched);
        assertEquals("require(\"platform/patched\");\n", patched.loader.getScript());

        // With version 4 installed, the patch no longer applies and the loader falls back to the
        // platform bundle shipped in assets.
        installer.regiestNewModuleFromAssert(app().getAssets(), PLATFORM + "_android_4_20160801000000.qp", PLATFORM + "_android_4_20160801000000.qpmd5");
        LoaderResult assets = new LoaderResult();
        new QJsBundleLoaderManager().createFrameJSBundleLoader(app(), assets);
        assertEquals("assets://platform.android.min.js", assets.loader.getSourceUrl());
    }

    @Test
    public void devBundlesComeFromThePackager() throws Exception {
        // Every request gets the same body, because the packager is asked for both the platform
        // bundle and the business bundle.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("dev();");
            }
        });
        server.start();
        // DEV with the server's host and port makes the packager the source, and debugMode is
        // switched on.
        startNativeDebug("devpage", "{\"hybridId\":\"devpage\",\"curModule\":\"DEV\",\"host\":\"127.0.0.1\",\"port\":" + server.getPort() + ",\"debugMode\":true}");
        final LoadResult result = loadPage("devpage");
        idleUntil(() -> result.manager != null);
        // Requests arrive in order: the platform bundle first, then the business bundle with
        // bundleType=biz, both as unminified dev builds.
        assertEquals("/packages/platform_android/index.bundle?dev=true&minify=false", server.takeRequest().getPath());
        assertEquals("/index.bundle?platform=android&bundleType=biz&dev=true&minify=false", server.takeRequest().getPath());
        // debugMode in the stored settings turns on dev support for the instance.
        assertTrue(result.manager.getDevSupportManager().getDevSupportEnabled());
    }

    @Test
    public void chromeDebuggingLaunchesDevtoolsAndConnectsTheProxy() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Upgrades debugger-proxy requests to a websocket so the proxy can connect; any
                // other path gets an empty response.
                return request.getPath().startsWith("/debugger-proxy")
                        ? new MockResponse().withWebSocketUpgrade(new okhttp3.WebSocketListener() {})
                        : new MockResponse();
            }
        });
        server.start();
        startNativeDebug("chromepage", "{\"hybridId\":\"chromepage\",\"curModule\":\"DEV\",\"host\":\"127.0.0.1\",\"port\":" + server.getPort() + ",\"debugInChrome\":true,\"debugFrame\":true}");
        LoadResult result = loadPage("chromepage");
        // Checked at once without idleUntil: with Chrome debugging, the listener has already been
        // called when loadPage returns.
        assertNotNull(result.manager);
        List<String> paths = new ArrayList<>();
        paths.add(server.takeRequest(10, TimeUnit.SECONDS).getPath());
        paths.add(server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Sorting makes the check independent of which of the two requests arrives first.
        Collections.sort(paths);
        assertEquals("[/debugger-proxy?role=client, /launch-chrome-devtools]", paths.toString());
    }

    @Test
    public void betaBizBundleUrlHasBranchPidAndVid() throws Exception {
        server.enqueue(new MockResponse().setBody("beta();"));
        // The template slots take, in order, hybridId, branch, pid and vid, for example betapage,
        // br1, pid-1 and 80011.
        DevJsBundleLoaderManager.BETA_BIZ = server.url("/").toString() + "packages/%s_android_beta_%s/index.bundle?pid=%s&vid=%s";
        startNativeDebug("betapage", "{\"hybridId\":\"betapage\",\"curModule\":\"BETA\",\"betaBranch\":\"br1\"}");
        final LoadResult result = loadPage("betapage");
        idleUntil(() -> result.manager != null);
        assertEquals("/packages/betapage_android_beta_br1/index.bundle?pid=pid-1&vid=80011", server.takeRequest().getPath());
    }

    @Test
    public void nativeDebugWithoutDetailGivesTheMessage() {
        startNativeDebug("otherpage", "{}");
        // Settings are stored only for otherpage, so nodetail has none and fails at once with the
        // message asking for the hybridId's debug settings.
        assertEquals("请设置hybridID调试信息", loadPage("nodetail").failure);
    }

    @Test
    public void customBizLoaderIsAskedFirst() {
        final List<InitEnvironment> asked = new ArrayList<>();
        BizJsLoaderManager.getInstance().registerBizJSBundleLoader(new QReactNative.BizJSBundleLoader() {
            @Override
            public boolean OnBizBundleLoader(String hybridId, InitEnvironment module, JSBundleLoaderListener listener) {
                // Returning false for any other id leaves that id to the built-in loading.
                if (!"custompage".equals(hybridId)) {
                    return false;
                }
                asked.add(module);
                listener.onJSBundleLoaderSuccess(JSBundleLoader.createBundleFromString("custom();", "custom://page"));
                return true;
            }
        });
        // Release now points at the mock server, so any built-in fetch would show up in the
        // request count.
        releaseFromServer();
        assertNotNull(loadPage("custompage").manager);
        // The loader was asked exactly once, with ONLINE, the mode used outside native debug.
        assertEquals(Collections.singletonList(InitEnvironment.ONLINE), asked);
        // No request reached the server, so the custom loader replaced the built-in fetch.
        assertEquals(0, server.getRequestCount());
    }

    /**
     * A module class of its own, so each instance's context can be searched for it.
     */
    public static class FlightModule extends SchemeModule {
        public FlightModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }
    }

    @Test
    public void registeredPackageGetsItsOwnInstance() {
        // A package registered under a hybridId goes only into that hybridId's instance.
        ReactPackageManager.getInstance().registerReactPackage("flight_qrn_flightdync", new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.<NativeModule>singletonList(new FlightModule(reactContext));
            }
        });
        LoadResult flight = loadPage("flight_qrn_flightdync");
        LoadResult bnbrn = loadPage("bnbrn");
        assertNotNull(flight.manager.getCurrentReactContext().getNativeModule(FlightModule.class));
        // bnbrn's instance was built without the package, so it lacks the module.
        assertNull(bnbrn.manager.getCurrentReactContext().getNativeModule(FlightModule.class));
    }
}
