/*
 * Keeps one React instance per hybrid ID in a map. Each instance is paired with a record of which
 * activity class drew which root-view tag. One spare instance with no biz bundle and no extra
 * package is also kept outside the map. getFullReactInstanceManager is the entry point: it hands
 * back a loaded instance, queues the listener on one still loading, or creates one. A new instance
 * either takes over the spare, which is rebuilt two seconds later, or is built from scratch with
 * its registered package before the biz bundle loads. Root-view records are added while an app
 * runs and removed when activities are destroyed, and handleLowMemory destroys instances that have
 * no records; init must run first because it creates the map and stores the Application.
 */
package com.lantalio.react.init.manager;

import android.app.Application;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.log.Timber;
import com.facebook.react.shell.MainReactPackage;
import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.react.devsupport.HybridIdDetail;
import com.lantalio.react.devsupport.InitEnvironment;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.react.init.activity.QReactFrameBaseActivity;
import com.lantalio.react.utils.ReactInstanceEventObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * \------------------------------------------------------------------------------------------------
 * <p>
 * ContextManager
 * <p>
 * Description: 1.该类负责管理ReactInstanceManager
 * <p>
 * 2.管理包含多个ReactInstanceManager
 * <p>
 * 3.多个ReactInstanceManager绘制Activity时的对应关系
 * <p>
 * 4. (任何时候都应该保留一个不含biz bundle的ReactInstanceManager)
 */
public class ReactContextManager {

    /**
     * Created eagerly when the class loads, but unusable until init has been called.
     */
    private static ReactContextManager ourInstance = new ReactContextManager();

    /**
     * Keyed by hybrid ID and created in init. An ID gets its entry as soon as creation starts,
     * before its bundle has loaded, so entries can be in any init state.
     */
    private Map<String, ContextInfo> mContextMap;
    /**
     * 不含有biz bundle的ReactInstanceManager实例
     */
    private ReactInstanceManager mReactInstanceManagerWithoutBiz;
    /**
     * Passed to the builder of every instance this class creates.
     */
    private Application mApplication;

    public static ReactContextManager getInstance() {
        return ourInstance;
    }

    private ReactContextManager() {
    }

    /**
     * Starts the spare with a null hybrid ID, so it never enters the map. The field is only set
     * once its context has initialized, so requests made before then build their own instance
     * instead of reusing it.
     */
    void init(Application application) {
        Assertions.assertNotNull(application);
        mContextMap = new HashMap<>(15);
        this.mApplication = application;
        ReactActivityManager.getInstance().addOnActivityDestroyListener(new ReactBaseActivityManager.OnActivityDestroyListener() {
            @Override
            public boolean onDestroy(Class activityClass) {
                removeRootView(activityClass);
                return false;
            }
        });
        initNewReactContext(null, new ReactInstanceEventObserver.OnContextInitializedListener() {
            @Override
            public void onContextInitialized(ReactInstanceManager reactInstanceManager) {
                mReactInstanceManagerWithoutBiz = reactInstanceManager;
            }
        });
    }

    /**
     * Must run on the UI thread. The callback arrives at once for a loaded instance, later for one
     * still loading, and through a fresh build when there is no entry or the entry's state is
     * FAILURE.
     */
    public void getFullReactInstanceManager(String hybridID, final ReactInstanceEventObserver.OnBizBundleLoadedListener listener) {
        UiThreadUtil.assertOnUiThread();
        Assertions.assumeCondition(!TextUtils.isEmpty(hybridID));
        Assertions.assertNotNull(listener);
        ContextInfo contextInfo = mContextMap.get(hybridID);
        if (contextInfo != null) {
            switch (contextInfo.mReactInstanceManager.mInitState) {
                case BLANK:
                case FRAME_LOADED:
                    //业务bundle尚未加载完成，加载完成后再回调
                    contextInfo.mReactInstanceManager.getEventObserver().postOnBizBundleLoadedListener(listener);
                    break;
                case BIZ_LOADED:
                    listener.onSuccess(contextInfo.mReactInstanceManager);
                    break;
                case FAILURE:
                    // The new instance is put under the same ID, replacing the failed entry in the
                    // map.
                    createNewFullReactInstanceManager(hybridID, listener);
                    break;
            }
        } else {
            createNewFullReactInstanceManager(hybridID, listener);
        }
    }

    /**
     * In native-debug mode, debug details for the ID are read first. With no details the listener
     * fails at once. A DEV module gets its own instance built with its registered package. Other
     * modules, and all calls outside native debug, go through the biz-free path.
     */
    private void createNewFullReactInstanceManager(final String hybridID, final ReactInstanceEventObserver.OnBizBundleLoadedListener listener) {
        if (QGlobalEnv.getInstance().isNativeDebug()) {
            HybridIdDetail hybridIdDetail = ReactSharedPreferenceUtil.getHybridIdDetailFromId(hybridID);
            if (hybridIdDetail == null) {
                listener.onFailure("请设置hybridID调试信息");
                return;
            }
            InitEnvironment initEnvironment = hybridIdDetail.getCurModule();
            if (initEnvironment == InitEnvironment.DEV) {
                final ReactInstanceManager emptyReactInstanceManager = getEmptyReactInstanceManager(
                        ReactPackageManager.getInstance().getReactPackageByHybridId(hybridID));
                // Registered before the context exists so a later request for the same ID finds
                // this entry instead of building a second instance.
                mContextMap.put(hybridID, new ContextInfo(emptyReactInstanceManager));
                emptyReactInstanceManager.setHybridId(hybridID);
                final ReactInstanceEventObserver eventObserver = emptyReactInstanceManager.getEventObserver();
                // Both listeners are posted before creation starts, so neither can miss its event.
                // The bundle loads only after the context is ready.
                eventObserver.postOnBizBundleLoadedListener(listener);
                eventObserver.postOnContextInitializedListener(new ReactInstanceEventObserver.OnContextInitializedListener() {
                    @Override
                    public void onContextInitialized(ReactInstanceManager reactInstanceManager) {
                        emptyReactInstanceManager.loadJsBizBundle();
                    }
                });
                emptyReactInstanceManager.createReactContextInBackground();
                return;
            }
        }
        getReactInstanceManagerWithoutBiz(hybridID, new ReactInstanceEventObserver.OnContextInitializedListener() {
            @Override
            public void onContextInitialized(ReactInstanceManager reactInstanceManager) {
                // The listener is queued before the bundle load starts, so it cannot miss the
                // loaded event.
                reactInstanceManager.getEventObserver().postOnBizBundleLoadedListener(listener);
                reactInstanceManager.setHybridId(hybridID);
                reactInstanceManager.loadJsBizBundle();
            }
        });

    }

    /**
     * Returns the first tag drawn by the given activity class, or -1. With no hybrid ID, every
     * entry is searched in HashMap order. With an ID, only that entry is searched, and the entry
     * is expected to exist.
     */
    int resolveRootViewTag(Class restoreActivityClass, @Nullable String hybridID) {
        Assertions.assertNotNull(restoreActivityClass);
        if (TextUtils.isEmpty(hybridID)) {
            for (ContextInfo contextInfo : mContextMap.values()) {
                SparseArray<Class> tagToActivityClass = contextInfo.tagToActivityClass;
                // SparseArray.indexOfValue compares values with ==, which is enough for Class
                // objects.
                int index = tagToActivityClass.indexOfValue(restoreActivityClass);
                if (index != -1) {
                    return tagToActivityClass.keyAt(index);
                }
            }
        } else {
            SparseArray<Class> tagToActivityClass = mContextMap.get(hybridID).tagToActivityClass;
            int index = tagToActivityClass.indexOfValue(restoreActivityClass);
            if (index != -1) {
                return tagToActivityClass.keyAt(index);
            }
        }
        return -1;
    }

    /**
     * Returns the class's position inside the SparseArray, not its tag. solveReactHybridIDAndIndex
     * turns that position back into the class through valueAt.
     */
    public int getIndexByClass(Class activityClass, String hybridId) {
        if (activityClass == null || TextUtils.isEmpty(hybridId)) {
            return -1;
        }
        ContextInfo contextInfo = mContextMap.get(hybridId);
        return contextInfo == null ? -1 : contextInfo.tagToActivityClass.indexOfValue(activityClass);
    }

    /**
     * 获取所有已经加载biz bundle的{@link ReactInstanceManager}实例列表
     */
    public List<ReactInstanceManager> getReactInstanceManagerList() {
        List<ReactInstanceManager> result = new ArrayList<>();
        ReactInstanceManager reactInstanceManager;
        for (ContextInfo contextInfo : mContextMap.values()) {
            reactInstanceManager = contextInfo.mReactInstanceManager;
            // Instances that are still loading or have failed are left out.
            if (reactInstanceManager.mInitState == ReactInstanceManager.InitState.BIZ_LOADED) {
                result.add(reactInstanceManager);
            }
        }
        return result;
    }

    /**
     * Unlike getFullReactInstanceManager, this never creates an instance; it returns null unless
     * the entry's bundle is loaded.
     */
    public ReactInstanceManager getReactInstanceManager(String hybridID) {
        Assertions.assertCondition(!TextUtils.isEmpty(hybridID));
        ContextInfo contextInfo = mContextMap.get(hybridID);
        if (contextInfo != null) {
            ReactInstanceManager reactInstanceManager = contextInfo.mReactInstanceManager;
            if (reactInstanceManager.mInitState == ReactInstanceManager.InitState.BIZ_LOADED) {
                return reactInstanceManager;
            }
        }
        return null;
    }

    void removeReactInstanceByHybridId(String hybridId) {
        Assertions.assertCondition(!TextUtils.isEmpty(hybridId));
        // The entry is taken out of the map before the instance is destroyed, so no lookup can
        // return a destroyed instance.
        ContextInfo contextInfo = mContextMap.remove(hybridId);
        if (contextInfo != null) {
            // Calls the instance's destroy method through QASMDispatcher rather than directly.
            QASMDispatcher.dispatchVirtualMethod(contextInfo.mReactInstanceManager, "com.facebook.react.ReactInstanceManager|destroy|[]|void|0");
        }
    }

    /**
     * 未注册ReactPackage且有预加载的实例时复用该实例，否则新建
     */
    private void getReactInstanceManagerWithoutBiz(final String hybridID, final ReactInstanceEventObserver.OnContextInitializedListener listener) {
        // The spare is built without any extra package, so it is reused only for IDs with no
        // registered package, and only once its context has initialized.
        if (!ReactPackageManager.getInstance().isContainsHybridId(hybridID) && mReactInstanceManagerWithoutBiz != null) {
            mContextMap.put(hybridID, new ContextInfo(mReactInstanceManagerWithoutBiz));
            listener.onContextInitialized(mReactInstanceManagerWithoutBiz);
            //置空，新来的OnContextInitializedListener只能从mContextMap中去取，保证从mReactInstanceManagerWithoutBiz中取出无BIZ的context仅一个
            mReactInstanceManagerWithoutBiz = null;
            // The Handler binds to the calling thread's looper, which is the UI thread when
            // reached from getFullReactInstanceManager. The replacement spare starts building
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initNewReactContext(null, new ReactInstanceEventObserver.OnContextInitializedListener() {
                        @Override
                        public void onContextInitialized(ReactInstanceManager reactInstanceManager) {
                            mReactInstanceManagerWithoutBiz = reactInstanceManager;
                        }
                    });
                }
            }, 2000);
        } else {
            initNewReactContext(hybridID, listener);
        }
    }

    /**
     * With a null ID the instance is not put in the map, which is how the spare is built. The
     * listener is posted before creation starts, so the initialized event cannot be missed.
     */
    private void initNewReactContext(@Nullable String hybridID, ReactInstanceEventObserver.OnContextInitializedListener listener) {
        ReactInstanceManager emptyReactInstanceManager = getEmptyReactInstanceManager(
                ReactPackageManager.getInstance().getReactPackageByHybridId(hybridID));
        emptyReactInstanceManager.getEventObserver().postOnContextInitializedListener(listener);
        if (hybridID != null) {
            mContextMap.put(hybridID, new ContextInfo(emptyReactInstanceManager));
        }
        emptyReactInstanceManager.createReactContextInBackground();
    }

    private ReactInstanceManager getEmptyReactInstanceManager(@Nullable ReactPackage reactPackage) {
        // Every instance loads the same asset bundle and main module with MainReactPackage.
        // Developer support follows native-debug mode.
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(mApplication)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index")
                .addPackage(new MainReactPackage())
                .setUseDeveloperSupport(QGlobalEnv.getInstance().isNativeDebug())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
        if (reactPackage != null) {
            builder.addPackage(reactPackage);
        }
        return builder.build();
    }

    void handleLowMemory() {
        try {
            // Iterates a copy of the keys because removeReactInstanceByHybridId removes entries
            // from the map during the loop.
            for (String hybridid : new ArrayList<>(mContextMap.keySet())) {
                ContextInfo contextInfo = mContextMap.get(hybridid);
                // Only instances with no recorded root views are destroyed; those still drawing in
                // an activity stay.
                if (contextInfo.tagToActivityClass.size() == 0) {
                    Timber.d("removeReactInstanceByHybridId: %s", hybridid);
                    removeReactInstanceByHybridId(hybridid);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The entry for the ID must already exist. Only subclasses of QReactFrameBaseActivity are
     * recorded, and a repeated tag overwrites the earlier class.
     */
    void recordContextInfoWhenApplicationRun(String hybridID, int rootViewTag, Class activityClass) {
        Assertions.assertCondition(!TextUtils.isEmpty(hybridID));
        Assertions.assertNotNull(activityClass);
        ContextInfo contextInfo = mContextMap.get(hybridID);
        if (QReactFrameBaseActivity.class.isAssignableFrom(activityClass)) {
            contextInfo.tagToActivityClass.put(rootViewTag, activityClass);
        }
    }

    /**
     * index is a position in the SparseArray, such as one returned by getIndexByClass, not a tag.
     */
    Class solveReactHybridIDAndIndex(String hybridID, int index) {
        ContextInfo contextInfo = mContextMap.get(hybridID);
        return contextInfo != null ? contextInfo.tagToActivityClass.valueAt(index) : null;
    }

    void removeRootView(ReactRootView rootView) {
        // Only acts when the view's context is not a QReactFrameBaseActivity. The destroy listener
        // registered in init is the other path that removes records.
        if (!(rootView.getContext() instanceof QReactFrameBaseActivity)) {
            removeRootView(rootView.getContext().getClass());
        }
    }

    /**
     * Removes one record at most. If a class drew tags in two entries, one call clears only the
     * first match found in HashMap order.
     */
    private void removeRootView(Class activityClass) {
        for (ContextInfo contextInfo : mContextMap.values()) {
            SparseArray<Class> tagToActivityClass = contextInfo.tagToActivityClass;
            int index = tagToActivityClass.indexOfValue(activityClass);
            if (index != -1) {
                tagToActivityClass.removeAt(index);
                break;
            }
        }
    }

    /**
     * Pairs an instance with the root-view tags it has drawn and the activity class behind each
     * tag. handleLowMemory treats an empty record set as unused.
     */
    protected static class ContextInfo {
        private ReactInstanceManager mReactInstanceManager;
        //记录ReactRootView的tag和绘制它的Activity
        private SparseArray<Class> tagToActivityClass;

        public ContextInfo(ReactInstanceManager reactInstanceManager) {
            Assertions.assertNotNull(reactInstanceManager);
            this.mReactInstanceManager = reactInstanceManager;
            // Starts with capacity for 25 records and grows beyond that as needed.
            this.tagToActivityClass = new SparseArray<>(25);
        }
    }

}
