/*
 * Phone variant of the settings messages page, tied to the tablet content frame and using the
 * phone messages layout; all other behavior comes from BaseSettingsMessagesFragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsMessagesFragment;

public class SettingsMessagesFragment extends BaseSettingsMessagesFragment
{

	public SettingsMessagesFragment()
	{
		super( IFrame.TABLET_CONTENT );
	}

	public static SettingsMessagesFragment newInstance()
	{
		return new SettingsMessagesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mResIdLayout = R.layout.fragment_phone_settings_messages;
	}
}
