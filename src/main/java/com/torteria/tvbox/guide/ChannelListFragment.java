/*
 * Adapts the channel list. Tapping a channel navigates to the event list for that channel. The
 * divider depends on the device type: pixel spacing and no drawable on non-TV devices, and a
 * drawable line with no spacing on TV.
 */
package com.torteria.tvbox.guide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;

import mv.medianet.app.android.R;

public class ChannelListFragment extends CoreChannelListFragment
{
	@Override
	public void onChannelClick(ChannelDataModel item)
	{
		// A null item is ignored, so nothing is navigated.
		if(item == null)
			return;

		// The generated action is built with 0, and the channel id is then put into its args map
		// under "chId".
		ChannelListFragmentDirections.ActionChannelListFragmentToEventListFragment action =
				new ChannelListFragmentDirections.ActionChannelListFragmentToEventListFragment(0);
		action.args.put("chId", item.id);
		Navigation.findNavController(getView()).navigate(action);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(!CoreUtils.isTvDevice())
		{
			int spacing = getResources().getDimensionPixelOffset(R.dimen.channel_list_recycler_vertical_spacing);
			// gridDivider is a field of the base fragment, replaced here after super.onCreate()
			// has run.
			gridDivider = new RecyclerItemDivider(RecyclerView.VERTICAL, spacing, null);
		}
		else
		{
			Drawable dividerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.channel_list_divider, null);
			gridDivider = new RecyclerItemDivider(RecyclerView.VERTICAL, 0, dividerDrawable);
		}
	}
}
