/*
 * Sets up the program's single Application instance and its managers: most are made with the
 * object, but the locale and statistics managers only in onCreate, and getInstance returns null
 * until onCreate has run. Lifecycle callbacks registered in onCreate keep two counters of created
 * and started activities, which isActivityVisible and isActivityCreated read. A shared static
 * ThreadPoolScheduler runs work on pool threads and posts results back to the main thread.
 * getAppMode caches the app mode read from the settings.
 */
package tv.caldalin.android.lime.mobile.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.managers.ConnectNetworkManager;
import tv.caldalin.android.lime.mobile.managers.ContentFiltersManager;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.LocaleManager;
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;

/**
 * The mobile program's Application: the one instance, its managers and the pool that runs
 * server requests.
 */
public class BaseApp extends BaseOptionsApp {

    /**
     * Set at the start of onCreate, before super.onCreate(), so code run from the parent's
     * onCreate and from the managers made after it can already reach the instance.
     */
    private static BaseApp sInstance;
    private static final ThreadPoolScheduler sThreadPoolScheduler = new ThreadPoolScheduler();

    private EAppMode mAppMode;
    private LocaleManager mLocaleManager;
    private final ConnectNetworkManager mConnectNetworkManager = new ConnectNetworkManager();
    private SendCareStatisticManager mStatisticManager;
    private final TimeMetricsManager mTimeMetricsManager = new TimeMetricsManager();
    private final EpgImageManager mEpgImageManager = new EpgImageManager();
    private final ContentFiltersManager mContentFiltersManager = new ContentFiltersManager();
    private final ProjectVariablesManager mProjectVariablesManager = new ProjectVariablesManager();
    /**
     * Counts activities between onActivityCreated and onActivityDestroyed; lifecycle callbacks
     * arrive on the main thread, so both counters change only there.
     */
    private int mCreatedActivities = 0;
    /**
     * Counts activities between onActivityStarted and onActivityStopped; with two started and one
     * stopped it is 1, so isActivityVisible stays true.
     */
    private int mVisibleActivities = 0;

    /**
     * Runs work on a pool thread and hands results back to the main thread.
     */
    public static class ThreadPoolScheduler {
        /**
         * A cached pool creates threads as tasks need them and reuses idle ones, so execute never
         * waits behind a busy thread.
         */
        private final ExecutorService mExecutor = Executors.newCachedThreadPool();
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        public void execute(Runnable runnable) {
            mExecutor.execute(runnable);
        }

        public void handleResult(Runnable runnable) {
            // Posts to the main looper, so the runnable runs later on the main thread and not
            // within this call.
            mMainHandler.post(runnable);
        }
    }

    public static BaseApp getInstance() {
        return sInstance;
    }

    public static ThreadPoolScheduler getThreadPoolScheduler() {
        return sThreadPoolScheduler;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        // Made here, not as field initialisers, so getLocaleManager and getStatisticManager return
        // null before onCreate.
        mLocaleManager = new LocaleManager(this);
        mStatisticManager = new SendCareStatisticManager(BaseBuildConfigConstants.APP_VARIANT);
        MetaDataManager.Companion.initInst(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCreatedActivities++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mVisibleActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mVisibleActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mCreatedActivities--;
            }
        });
    }

    /**
     * @return true while one of the program's screens is on screen
     */
    public boolean isActivityVisible() {
        return mVisibleActivities > 0;
    }

    /**
     * @return true while one of the program's screens exists
     */
    public boolean isActivityCreated() {
        return mCreatedActivities > 0;
    }

    /**
     * Until a screen sets it, the mode stored in the settings, else the build's.
     */
    public EAppMode getAppMode() {
        // Reads the setting with the build's APP_MODE as its default and matches it to an EAppMode
        // ignoring case; once that gives a non-null mode, later calls return the cached value.
        if (mAppMode == null) {
            mAppMode = IEnumUtils.valueOfIgnoreCase(EAppMode.class,
                    PreferenceUtils.getString("key_app_mode", BaseBuildConfigConstants.APP_MODE));
        }
        return mAppMode;
    }

    public void setAppMode(EAppMode appMode) {
        // Replaces only the cached mode; the stored setting is not written here, so a new process
        // reads the stored mode again.
        mAppMode = appMode;
    }

    public LocaleManager getLocaleManager() {
        return mLocaleManager;
    }

    public ConnectNetworkManager getConnectNetworkManager() {
        return mConnectNetworkManager;
    }

    public SendCareStatisticManager getStatisticManager() {
        return mStatisticManager;
    }

    public TimeMetricsManager getTimeMetricsManager() {
        return mTimeMetricsManager;
    }

    public EpgImageManager getEpgImageManager() {
        return mEpgImageManager;
    }

    public ContentFiltersManager getContentFiltersManager() {
        return mContentFiltersManager;
    }

    public ProjectVariablesManager getProjectVariablesManager() {
        return mProjectVariablesManager;
    }
}
