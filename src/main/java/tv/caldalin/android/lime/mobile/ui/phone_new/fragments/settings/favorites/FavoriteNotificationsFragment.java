/*
 * Phone favourites page for reminders. It reuses the base notifications list, switches its adapter
 * to tablet mode, and reloads the list when a reload-reminders event is posted.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.ReloadRemindersEvent;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;

public class FavoriteNotificationsFragment extends BaseFavoriteNotificationsFragment
{

	public static String TAG = FavoriteNotificationsFragment.class.getSimpleName();

	public FavoriteNotificationsFragment()
	{
		super( IFrame.TABLET_CONTENT );
	}

	public static FavoriteNotificationsFragment newInstance()
	{
		return new FavoriteNotificationsFragment();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mLayoutId = R.layout.fragment_tablet_content_favorites_notifications_phone;
	}

	@Override protected void initViews(int resId, List< NotificationDomain > notificationDomains)
	{
		super.initViews( resId, notificationDomains );
		// The adapter may still be null after the base initViews, so the mode is set only when the
		// adapter exists.
		if( mAdapter != null )
		{
			mAdapter.setCurMode( BaseRecyclerArrayAdapter.AdapterMode.TABLET );
		}
	}

	/**
	 * Otto delivers the event only while this fragment is registered on the bus; each
	 * ReloadRemindersEvent is logged and then handed to restartLoaderByTimeout.
	 */
	@Subscribe
	public void onReloadRemindersEvent(ReloadRemindersEvent event)
	{
		Log.d( TAG, "onReloadRemindersEvent called" );
		restartLoaderByTimeout();
	}
}
