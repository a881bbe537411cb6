package tv.caldalin.android.lime.mobile.ui.tablet;

import android.content.Context;
import android.content.Intent;

import tv.caldalin.android.lime.mobile.R;

/**
 * The tablet main screen: a menu column (menuFrame) beside the content (containerFrame).
 */
public class MainTabletActivity extends BaseTabletActivity {

    public MainTabletActivity() {
        mIdResXmlActivity = R.layout.activity_main_tablet;
    }

    public static Intent buildLauncherIntent(Context context, long channelId, long notificationId) {
        return buildLauncherIntent(context, MainTabletActivity.class, channelId, notificationId);
    }
}
