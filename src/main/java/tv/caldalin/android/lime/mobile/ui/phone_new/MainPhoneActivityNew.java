/*
 * Hosts the phone main screen on the tablet activity base, changing only the layout. The launcher
 * intent goes through the base's helper and carries the channel and reminder ids from the splash,
 * where -1 means none. Otto delivers BuyContentEvent posts to this activity, which hands them to
 * the base's buyContent.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.event.BuyContentEvent;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * The phone main screen: one frame (containerFrame) that the program's screens open in.
 */
public class MainPhoneActivityNew extends BaseTabletActivity {

    public MainPhoneActivityNew() {
        // Set in the constructor, so the layout id is in place before any lifecycle method runs.
        mIdResXmlActivity = R.layout.activity_main_phone;
    }

    public static Intent buildLauncherIntent(Context context, long channelId, long notificationId) {
        return buildLauncherIntent(context, MainPhoneActivityNew.class, channelId, notificationId);
    }

    @Subscribe
    public void onBuyContentEvent(BuyContentEvent event) {
        buyContent(event);
    }
}
