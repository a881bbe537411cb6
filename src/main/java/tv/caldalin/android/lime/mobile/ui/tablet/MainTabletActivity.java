/*
 * Chooses its layout in the constructor, builds launch intents that name this class with a channel
 * and notification id, and hands each BuyContentEvent from the Otto bus to the inherited
 * buyContent.
 */
package tv.caldalin.android.lime.mobile.ui.tablet;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.event.BuyContentEvent;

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

    /**
     * Otto delivers to this method only while this object is registered on a bus.
     */
    @Subscribe
    public void onBuyContentEvent(BuyContentEvent event) {
        buyContent(event);
    }
}
