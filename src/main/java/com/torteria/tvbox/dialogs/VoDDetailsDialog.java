package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.PlayableItemDataModel;

import mv.medianet.app.android.R;

public class VoDDetailsDialog extends NotificationDialog
{
	public final PlayableItemDataModel item;

	/**
	 * item may be null; onResume() handles that by calling dismiss().
	 */
	public VoDDetailsDialog(PlayableItemDataModel item, boolean showInTablet)
	{
		super("VoDDetailsDialog", showInTablet);
		this.item = item;
	}

	@Override
	public int getLayoutId() { return R.layout.vod_item_details_dialog; }

	@Override
	public void onResume()
	{
		super.onResume();

		if(cancelButton != null)
			cancelButton.setVisibility(View.VISIBLE);

		// With no item, dismiss() runs and onResume() returns before TileData is built. The cancel button is
		// already visible by then.
		if(item == null)
		{
			dismiss();
			return;
		}

		TileData tileData = new TileData(item, true, getContext());

		if(title != null)
			title.setText(tileData.title);

		if(message != null)
			message.setText(tileData.description);
	}
}
