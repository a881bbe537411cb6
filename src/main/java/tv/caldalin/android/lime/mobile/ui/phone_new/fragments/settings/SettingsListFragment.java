/*
 * Phone settings menu that opens the page for a chosen settings item on top of the menu.
 * replaceContainerFragment maps each ESettingsItem to its page and hands that page to
 * insertFragment, which adds it through the tablet caster. Items without a case in the switch open
 * nothing.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsListFragment;

public class SettingsListFragment extends BaseSettingsListFragment
{

	public static BaseFragment newInstance()
	{
		return new SettingsListFragment();
	}

	public SettingsListFragment()
	{
		super( IFrame.EMPTY );
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mResIdLayout = R.layout.fragment_phone_settings;
	}

	@Override
	public void initViews()
	{
		super.initViews();
	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{
		// Every settings page goes through here, so each one is added on top of the menu.
		mContextCaster.castTablet().addFragmentOnTop( fragment );
	}

	@Override
	protected void replaceContainerFragment(ESettingsItem settingsItem)
	{
		switch( settingsItem )
		{
			// The devices entry depends on MetaDataManager: when it reports multiroom the device
			// list opens, otherwise the login page opens.
			case DEVICES:
				if( MetaDataManager.Companion.isMultiroom() )
					insertFragment( SettingsDevicesFragment.newInstance() );
				else
					insertFragment( SettingsLoginFragment.newInstance() );
				break;
			case PROPORTIONS:
				insertFragment( SettingsProportionsFragment.newInstance() );
				break;
			case LANG:
				insertFragment( SettingsLangsFragment.newInstance() );
				break;
			case AUDIO_TRACK:
				// Only the audio-track page is created through its Kotlin companion object.
				insertFragment( SettingsAudioTrackFragment.Companion.newInstance() );
				break;
			case APP_MODE:
				insertFragment( SettingsAppModeFragment.newInstance() );
				break;
			case ABOUT:
				insertFragment( SettingsAboutFragment.newInstance() );
				break;
		}
	}
}
