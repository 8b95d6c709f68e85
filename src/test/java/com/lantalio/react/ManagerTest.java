/*
 * Tests the managers that keep instances, pages and listeners. It covers ReactContextManager's
 * low-memory clean-up, its handling of failed loads and its per-class index,
 * QMainActivityManager's activities stored by token, and QNativeEventManager's one-shot native
 * event listeners. The instance manager is reached through its singleton, so each test sets up the
 * state it needs.
 */
package com.lantalio.react;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.react.example.ExampleApplication;
import com.lantalio.react.init.mactivity.QReactNativeActivity1;
import com.lantalio.react.init.manager.QMainActivityManager;
import com.lantalio.react.init.manager.QNativeEventManager;
import com.lantalio.react.init.manager.ReactContextManager;
import com.lantalio.react.init.manager.ReactContextManagerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerTest extends HostTestBase {
    private final ReactContextManager contexts = ReactContextManager.getInstance();

    @Test
    public void lowMemoryDropsOnlyInstancesWithoutPage() {
        // Starting a real page for bnbrn records its root view, so bnbrn counts as shown.
        Robolectric.buildActivity(QReactNativeActivity1.class,
                ExampleApplication.pageIntent(app(), QReactNativeActivity1.class, "bnbrn", "bnbrn")).setup();
        LoadResult flight = new LoadResult();
        // flight_qrn_flightdync is loaded with no page showing it.
        contexts.getFullReactInstanceManager("flight_qrn_flightdync", flight);
        ReactInstanceManager shown = contexts.getReactInstanceManager("bnbrn");

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.lowMemory = true;
        // Makes the shadowed memory info report low memory.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // Creating another activity is what prompts the memory check here.
        Robolectric.buildActivity(Activity.class).create();

        assertNull(contexts.getReactInstanceManager("flight_qrn_flightdync"));
        // The dropped instance loses its context, not just its registry entry.
        assertNull(flight.manager.getCurrentReactContext());
        assertSame(shown, contexts.getReactInstanceManager("bnbrn"));
        // The list keeps only the shown instance.
        assertEquals(Collections.singletonList(shown), contexts.getReactInstanceManagerList());

        // Explicit removal drops even an instance that a page shows.
        ReactContextManagerHelper.removeReactInstanceByHybridId("bnbrn");
        assertNull(shown.getCurrentReactContext());
        assertTrue(contexts.getReactInstanceManagerList().isEmpty());
    }

    @Test
    public void failedInstanceIsNotListedAndIsRebuiltOnNextRequest() throws Exception {
        // The first request fails with 500 and the second succeeds, so one id can be tried twice.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("again();"));
        releaseFromServer();
        final LoadResult first = new LoadResult();
        contexts.getFullReactInstanceManager("flaky", first);
        idleUntil(() -> first.failure != null);
        // A failed load leaves no entry, so the next request builds anew.
        assertNull(contexts.getReactInstanceManager("flaky"));
        assertTrue(contexts.getReactInstanceManagerList().isEmpty());

        final LoadResult second = new LoadResult();
        contexts.getFullReactInstanceManager("flaky", second);
        idleUntil(() -> second.manager != null);
        // The second request builds and stores a fresh instance.
        assertSame(second.manager, contexts.getReactInstanceManager("flaky"));
    }

    @Test
    public void indexByClassIsMinusOneWithoutRecord() {
        // -1 for a null class, an empty id, or an unknown id.
        assertEquals(-1, contexts.getIndexByClass(null, "bnbrn"));
        assertEquals(-1, contexts.getIndexByClass(QReactNativeActivity1.class, ""));
        assertEquals(-1, contexts.getIndexByClass(QReactNativeActivity1.class, "unknown"));
        contexts.getFullReactInstanceManager("bnbrn", new LoadResult());
        // Still -1 when the instance exists but no page of that class has recorded it.
        assertEquals(-1, contexts.getIndexByClass(QReactNativeActivity1.class, "bnbrn"));
    }

    @Test
    public void mainActivitiesByToken() {
        Activity main = Robolectric.buildActivity(Activity.class).create().get();
        QMainActivityManager manager = QMainActivityManager.getInstance();
        manager.addMainAcitity("token-1", main);
        assertSame(main, manager.getActivityByToken("token-1"));
        manager.detroyMainActivityByToken("token-1");
        // Destroying by token finishes the activity and forgets the token.
        assertTrue(main.isFinishing());
        assertNull(manager.getActivityByToken("token-1"));
    }

    @Test
    public void nativeEventListenerFiresOnce() {
        final List<ReadableMap> received = new ArrayList<>();
        QNativeEventManager events = QNativeEventManager.getInstance();
        events.addNativeEventListener("qak-1", new QNativeEventManager.OnNativeEventListener() {
            @Override
            public void onNativeEventReceived(ReadableMap readableMap) {
                received.add(readableMap);
            }
        });
        WritableMap event = Arguments.createMap();
        events.onNativeEventReceived("qak-1", event);
        // The second event is not delivered, because the listener was removed after the first.
        events.onNativeEventReceived("qak-1", event);
        assertEquals(Collections.singletonList(event), received);
        assertNull(events.getNativeEventListener("qak-1"));
    }
}
