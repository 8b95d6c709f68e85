/*
 * Tests SchemeModule as found in the bnbrn react context of a page opened before each test. The
 * callback stores the first argument map it receives in answer, so each test reads what the module
 * replied, and a null answer means no reply yet. The tests cover a URL whose started screen
 * returns a result, a URL that nothing handles, the home URL and an empty URL.
 */
package com.lantalio.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.react.example.ExampleApplication;
import com.lantalio.react.init.mactivity.QReactNativeActivity1;
import com.lantalio.react.init.manager.ReactContextManager;
import com.lantalio.react.modules.schema.SchemeModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** JavaScript's QRCTJumpHandleManager on a shown page. */
public class SchemeModuleTest extends HostTestBase {
    private Activity page;
    private SchemeModule module;
    /**
     * JUnit makes a new instance for each test, so answer starts as null in every test.
     */
    private Map<String, Object> answer;

    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            // The first argument is cast to ReadableMap; a reply of another type fails the test
            // with a ClassCastException.
            answer = ((ReadableMap) args[0]).toHashMap();
        }
    };

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(QReactNativeActivity1.class,
                ExampleApplication.pageIntent(app(), QReactNativeActivity1.class, "bnbrn", "bnbrn")).setup().get();
        // getCurrentReactContext gives null unless the bnbrn load finished during setup, so the
        // lookup depends on the page having loaded before this line.
        module = ReactContextManager.getInstance().getReactInstanceManager("bnbrn")
                .getCurrentReactContext().getNativeModule(SchemeModule.class);
    }

    @Test
    public void resultOfOpenedUrlReachesTheCallback() {
        WritableMap params = Arguments.createMap();
        params.putString("from", "js");
        // The URL becomes the data of the started intent and each entry of params becomes an
        // extra, as the next assertions check.
        module.sendScheme("app://detail", params, null, callback);
        ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("app://detail", sent.intent.getDataString());
        assertEquals("js", sent.intent.getStringExtra("from"));
        // No reply is sent while the started screen has not yet returned a result.
        assertNull(answer);

        Intent data = new Intent().putExtra("orderId", "42").putExtra("count", 3);
        // RESULT_OK with two extras gives ret true and data holding those extras as a nested map,
        // with count kept as the int 3.
        shadowOf(page).receiveResult(sent.intent, Activity.RESULT_OK, data);
        assertEquals(true, answer.get("ret"));
        Map<String, Object> result = ((ReadableMap) answer.get("data")).toHashMap();
        assertEquals("42", result.get("orderId"));
        assertEquals(3, result.get("count"));
    }

    @Test
    public void urlThatNoScreenHandlesAnswersError() {
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent; the module answers that with ret false.
        shadowOf(app()).checkActivities(true);
        module.sendScheme("nohandler://x", null, null, callback);
        assertEquals(false, answer.get("ret"));
    }

    @Test
    public void homeUrlAnswersAtOnceAndEmptyUrlAnswersError() {
        // The home URL is started without waiting for a result and answered at once with an empty
        // map.
        module.sendSchema("qunaraphone://home/", null, "unknown-token", callback);
        assertEquals("qunaraphone://home/", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(0, answer.size());

        module.sendScheme("", null, null, callback);
        assertEquals(false, answer.get("ret"));
        assertEquals("url can not be null", answer.get("errorMsg"));
    }
}
