/*
 * Phone form of the favourite channels: it sets the layout, switches the adapter to the phone grid
 * and opens a tapped channel as an EpgPlayFragment on top of the grid. All opened screens go
 * through insertFragment, which stacks them with the tablet caster.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsFavouriteChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;

/**
 * The current profile's favourite channels on a phone: a tap opens the channel above the grid, a
 * channel dragged onto the delete button leaves the favourites.
 */
public class FavoriteChannelsFragment extends BaseSettingsFavouriteChannelsFragment
{

	public FavoriteChannelsFragment()
	{
		super( IFrame.TABLET_CONTENT );
	}

	public static FavoriteChannelsFragment newInstance()
	{
		return new FavoriteChannelsFragment();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// Set after super.onCreate, before the view is created.
		mLayoutId = R.layout.fragment_settings_favourite_channels;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated( savedInstanceState );
		// Set only after the base class's onActivityCreated has run.
		mAdapter.setAdapterMode( AdapterMode.PHONE_GRID );
	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{
		// Every fragment given here is placed on top of the current screen.
		mContextCaster.castTablet().addFragmentOnTop( fragment );
	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int position, long channelId)
	{
		EpgPlayFragment fragment = new EpgPlayFragment();
		fragment.setArguments( BaseEpgPlayFragment.Companion.initArgs( channelId, 0L, position ) );
		insertFragment( fragment );
	}
}
