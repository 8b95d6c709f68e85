/*
 * Queues callbacks for two events of a React instance, context initialized and business bundle
 * loaded or failed, and gives each queued callback the outcome once. Callers post a listener
 * first; a later notify drains the matching queue and calls every listener it held. A listener
 * posted after a notify waits for the next one. The success and failure notices share one queue,
 * so each listener gets either onSuccess or onFailure, never both.
 */
package com.lantalio.react.utils;

import com.facebook.react.ReactInstanceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One per ReactInstanceManager. Listeners are queued until the manager reports their event; then
 * each queued listener fires once and is dropped.
 */
public class ReactInstanceEventObserver {

    private final List<OnContextInitializedListener> mContextInitializedListeners = new ArrayList<>();
    private final List<OnBizBundleLoadedListener> mBizBundleLoadedListeners = new ArrayList<>();

    public void postOnContextInitializedListener(OnContextInitializedListener listener) {
        mContextInitializedListeners.add(listener);
    }

    public void postOnBizBundleLoadedListener(OnBizBundleLoadedListener listener) {
        mBizBundleLoadedListeners.add(listener);
    }

    public void notifyContextInitialized(ReactInstanceManager reactInstanceManager) {
        // Walks the drained copy, so a listener that posts to this observer during its call does
        // not change the list being iterated.
        for (OnContextInitializedListener listener : drain(mContextInitializedListeners)) {
            listener.onContextInitialized(reactInstanceManager);
        }
    }

    public void notifyBizBundleLoaded(ReactInstanceManager reactInstanceManager) {
        for (OnBizBundleLoadedListener listener : drain(mBizBundleLoadedListeners)) {
            listener.onSuccess(reactInstanceManager);
        }
    }

    /**
     * Drains the same queue as notifyBizBundleLoaded, so a failure removes the listeners that
     * would otherwise have received success.
     */
    public void notifyBizBundleFailed(String message) {
        for (OnBizBundleLoadedListener listener : drain(mBizBundleLoadedListeners)) {
            listener.onFailure(message);
        }
    }

    /**
     * Empties the queue first, so a listener that posts again waits for the next report.
     */
    private static <T> List<T> drain(List<T> queue) {
        List<T> listeners = new ArrayList<>(queue);
        queue.clear();
        return listeners;
    }

    public interface OnContextInitializedListener {
        void onContextInitialized(ReactInstanceManager reactInstanceManager);
    }

    /**
     * QReactFrameBaseActivity and the tests pass this to
     * ReactContextManager.getFullReactInstanceManager to learn the outcome of a page load.
     */
    public interface OnBizBundleLoadedListener {
        void onSuccess(ReactInstanceManager reactInstanceManager);

        void onFailure(String message);
    }
}
