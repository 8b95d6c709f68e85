/*
 * Shared Robolectric setup for the host tests. It gives each test a MockWebServer, helpers that
 * redirect bundle URLs to it, store debug settings and switch on native debug, and polling for
 * asynchronous callbacks. DevJsBundleLoaderManager's URL templates are static and tests overwrite
 * them, so their values are captured when the class loads and written back after each test, when
 * the server is also shut down. LoaderResult and LoadResult only record what their callbacks
 * receive, for the tests to assert on.
 */
package com.lantalio.react;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.bundleloader.DevJsBundleLoaderManager;
import com.lantalio.react.init.manager.ReactActivityManagerHelper;
import com.lantalio.react.init.utils.JSBundleLoaderListener;
import com.lantalio.react.utils.ReactInstanceEventObserver;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app is ExampleApplication (robolectric.properties), started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Captured when the class loads, before any test has changed them.
     */
    private static final String RELEASE_BIZ = DevJsBundleLoaderManager.RELEASE_BIZ;
    private static final String BETA_BIZ = DevJsBundleLoaderManager.BETA_BIZ;
    protected final MockWebServer server = new MockWebServer();

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreUrls() throws Exception {
        DevJsBundleLoaderManager.RELEASE_BIZ = RELEASE_BIZ;
        DevJsBundleLoaderManager.BETA_BIZ = BETA_BIZ;
        // Runs after every test, including those that never started the server or already shut it
        // down.
        server.shutdown();
    }

    /** Release bundles from the local MockWebServer instead of the release host. */
    protected void releaseFromServer() {
        // The template slots are hybridId, pid and vid, in that order.
        DevJsBundleLoaderManager.RELEASE_BIZ = server.url("/").toString() + "packages/%s_android/index.bundle?pid=%s&vid=%s";
    }

    /** Native debug on, as an app built for it starts, with these debug settings stored. */
    protected void startNativeDebug(String hybridId, String detailJson) {
        // commit writes synchronously, so the settings can be read as soon as init runs.
        app().getSharedPreferences(ReactSharedPreferenceUtil.PREFERENCE_NAME, 0).edit().putString(hybridId, detailJson).commit();
        // Native debug on, release off; pid-1 and 80011 are the values the URL assertions expect.
        QGlobalEnv.getInstance().init(app(), "pid-1", "80011", "uid-1", true, false);
        // Runs after QGlobalEnv.init, in the order an app start would use.
        ReactActivityManagerHelper.init(app());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round drains the main looper, then sleeps 10 ms so background work such as network
        // calls can progress; 1000 rounds bound the wait.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more so a condition met in the last round still passes, and a timeout fails
        // with this message.
        assertTrue("condition not met in time", condition.call());
    }

    protected static boolean logged(String text) {
        // Matches a substring of every captured log line; ShadowLog.clear empties this list.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the loader or the failure message, whichever callback fires; the other field stays
     * null.
     */
    protected static class LoaderResult implements JSBundleLoaderListener {
        public JSBundleLoader loader;
        public String failure;

        @Override
        public void onJSBundleLoaderSuccess(JSBundleLoader jsBundleLoader) {
            loader = jsBundleLoader;
        }

        @Override
        public void onJSBundleLoaderFailure(String message) {
            failure = message;
        }
    }

    /**
     * Records the instance manager or the failure message; the other field stays null.
     */
    protected static class LoadResult implements ReactInstanceEventObserver.OnBizBundleLoadedListener {
        public ReactInstanceManager manager;
        public String failure;

        @Override
        public void onSuccess(ReactInstanceManager reactInstanceManager) {
            manager = reactInstanceManager;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }
}
