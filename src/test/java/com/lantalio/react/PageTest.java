/*
 * Tests that open hybrid pages under Robolectric with the intent from
 * ExampleApplication.pageIntent and check what each page leaves in the singletons HybridManager,
 * ReactContextManager and ReactActivityManager. Each test opens pages through open(), then checks
 * root-view tags, load failures, lifecycle events sent to JavaScript, key and back handling, and
 * the page index records. The singletons and the base class's mock server are shared across these
 * steps. Their state after one page opens is what the next assertion reads.
 */
package com.lantalio.react;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.react.example.ExampleApplication;
import com.lantalio.react.init.mactivity.QReactNativeActivity1;
import com.lantalio.react.init.mactivity.QReactNativeActivity2;
import com.lantalio.react.init.manager.ReactActivityManager;
import com.lantalio.react.init.manager.ReactContextManager;
import com.lantalio.react.init.manager.ReactContextManagerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageTest extends HostTestBase {

    /**
     * Passes hybridId as both the hybrid id and the module name extra; setup() runs create, start,
     * postCreate, resume and visible, so the page is fully shown when the controller is returned.
     */
    private ActivityController<? extends Activity> open(Class<? extends Activity> page, String hybridId) {
        Intent intent = ExampleApplication.pageIntent(app(), page, hybridId, hybridId);
        return Robolectric.buildActivity(page, intent).setup();
    }

    @Test
    public void startUpRegistersBothBundledPackages() {
        // Both packages are registered during application start-up, before any page opens, with
        // versions 11 and 2.
        assertEquals(11, HybridManager.getInstance().getHybridInfoById("bnbrn").version);
        assertEquals(2, HybridManager.getInstance().getHybridInfoById("flight_qrn_flightdync").version);
    }

    @Test
    public void pageShowsRootViewFromCachedBundle() {
        Activity page = open(QReactNativeActivity1.class, "bnbrn").get();
        // The root view is expected as the first child of the content frame; the cast fails the
        // test if the page put anything else there.
        ReactRootView rootView = (ReactRootView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The tag the page's root view got when its application started must equal the tag the
        // helper works out from the page class and the hybrid id.
        assertEquals(rootView.getRootViewTag(), ReactContextManagerHelper.resolveRootViewTag(QReactNativeActivity1.class, "bnbrn"));
        assertNotNull(ReactContextManager.getInstance().getReactInstanceManager("bnbrn"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void failedLoadReachesThePage() throws Exception {
        // The 404 body is the text later expected in the toast, so the loader's failure message
        // must reach the page unchanged.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no bundle for nopkg"));
        releaseFromServer();
        final Activity page = open(QReactNativeActivity1.class, "nopkg").get();
        // The failure reaches the page after open returns, so the test idles until the page
        // finishes instead of checking at once.
        idleUntil(() -> page.isFinishing());
        assertEquals("no bundle for nopkg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesJsAndBackFinishesThroughDefault() {
        ActivityController<? extends Activity> controller = open(QReactNativeActivity1.class, "bnbrn");
        // Matches the line the stub ReactContext logs for a JavaScript module call: interface
        // name, method, then Arrays.toString of the arguments, so ["onShow", {index=0}] gives
        // "[onShow, {index=0}]"; index 0 is this first bnbrn page.
        assertTrue(logged("RCTDeviceEventEmitter.emit[onShow, {index=0}]"));
        controller.pause();
        assertTrue(logged("RCTDeviceEventEmitter.emit[onHide, {index=0}]"));
        // Resume is needed before the back press: the stub's onHostPause cleared the default back
        // handler, and onHostResume puts it back, so without this the back press would do nothing.
        controller.resume();
        Activity page = controller.get();
        // Without dev support the menu key is not consumed and no dialog appears.
        assertFalse(page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuKeyOpensDevOptionsWithDevSupport() {
        // Runs before open so the page starts under this native debug setting; the menu key is
        // then consumed and shows the dev options dialog.
        startNativeDebug("bnbrn", "{\"hybridId\":\"bnbrn\",\"curModule\":\"RELEASE\"}");
        Activity page = open(QReactNativeActivity1.class, "bnbrn").get();
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backToPageFinishesThoseAboveIt() {
        open(QReactNativeActivity1.class, "bnbrn");
        // The second page for the same hybrid id is recorded at index 1, above the first at index
        // 0.
        Activity second = open(QReactNativeActivity2.class, "bnbrn").get();
        // Going back to index 0 from the second page finishes it and starts the first page's class
        // with CLEAR_TOP and SINGLE_TOP, which returns to the existing instance and closes the
        // pages above it instead of creating a new one.
        ReactActivityManager.getInstance().backToActivity(second, "bnbrn", 0);
        assertTrue(second.isFinishing());
        Intent started = shadowOf(second).getNextStartedActivity();
        assertEquals(QReactNativeActivity1.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    }

    @Test
    public void destroyedPageLosesItsRootViewRecord() {
        open(QReactNativeActivity1.class, "bnbrn");
        ActivityController<? extends Activity> second = open(QReactNativeActivity2.class, "bnbrn");
        assertEquals(1, ReactContextManager.getInstance().getIndexByClass(QReactNativeActivity2.class, "bnbrn"));
        // Runs the full teardown; afterwards the second page has no record (-1) while the first
        // keeps index 0, so the removal does not shift earlier indexes.
        second.pause().stop().destroy();
        assertEquals(-1, ReactContextManager.getInstance().getIndexByClass(QReactNativeActivity2.class, "bnbrn"));
        assertEquals(0, ReactContextManager.getInstance().getIndexByClass(QReactNativeActivity1.class, "bnbrn"));
    }
}
