package tv.caldalin.android.lime.mobile.ui.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.MobileApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.SplashLoaderCU;
import tv.caldalin.android.lime.mobile.services.ANotificationService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.fake.EmptyFragment;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;

/**
 * The mobile program's splash: loads the united catalog with SplashLoaderCU and then opens the
 * phone or the tablet main screen.
 */
public class SplashFragment extends SplashOverallFragment {

    private static final String EXTRA_CHANNEL_ID = "extra_notification_channel_id";
    private static final String EXTRA_NOTIFICATION_ID = "extra_notification_item_id";

    public static SplashFragment getInstance() {
        return getInstance(null, null);
    }

    public static SplashFragment getInstance(String login, String password) {
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(initArgs(login, password));
        return fragment;
    }

    /**
     * Entered credentials go to the base loader, which links the device; otherwise the united
     * catalog is loaded.
     */
    @Override
    public Loader<EResp> onCreateLoader(int id, Bundle args) {
        if (mLogin == null && CheckCatalogUtil.isUCCatalog()) {
            return new SplashLoaderCU(mContext, getHandler(), ((MobileApp) mContext.getApplication()).getDefaultTracker());
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * Reminders are synchronised with the server while loading; the sync is stopped when the
     * splash goes away without needing them.
     */
    @Override
    protected void startNotificationSyncService(Intent intent, boolean canStartMainActivity, boolean notificationRequired) {
        if (notificationRequired) {
            NotificationService.Companion.start(-1L, ANotificationService.NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS);
        } else {
            NotificationService.Companion.stop(-1L, ANotificationService.NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS);
        }
    }

    /**
     * Opens the main screen of the device's mode, handing on a reminder the program was opened
     * from.
     */
    @Override
    public void startUiLogic() {
        Intent intent = mContext.getIntent();
        long channelId = intent.getLongExtra(EXTRA_CHANNEL_ID, -1L);
        long notificationId = intent.getLongExtra(EXTRA_NOTIFICATION_ID, -1L);
        Intent mainIntent = BaseApp.getInstance().getAppMode() == EAppMode.PHONE_MODE
                ? MainPhoneActivityNew.buildLauncherIntent(mContext, channelId, notificationId)
                : MainTabletActivity.buildLauncherIntent(mContext, channelId, notificationId);
        startActivity(mainIntent);
        mContext.finish();
    }

    /**
     * A remote-control user gets the remote-controls screen.
     */
    @Override
    public void startRemoteUiLogic() {
        startActivity(new Intent().setClassName(mContext, "tv.caldalin.android.lime.mobile.ui.phone_new.MainRemoteControlsActivity"));
        mContext.finish();
    }

    /**
     * The mobile program asks for a login with the login dialog; no loader of it answers 2, the
     * code that shows this screen, so an empty screen stands for it.
     */
    @Override
    public BaseFragment getLoginFragment() {
        return EmptyFragment.newInstance();
    }
}
