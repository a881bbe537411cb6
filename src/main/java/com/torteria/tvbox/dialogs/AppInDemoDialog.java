/*
 * Handles clicks on the demo-mode dialog. Confirm either navigates to the new-client screen by
 * deep link on TV devices or opens the URL from CoreUtils.getUserPassUrl on other devices. Cancel
 * shuts down the client.
 */
package com.torteria.tvbox.dialogs;

import android.net.Uri;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.dialogs.CoreAppInDemoDialog;
import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class AppInDemoDialog extends CoreAppInDemoDialog
{
	public AppInDemoDialog()
	{
		super();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v)
	{
		if(v == confirmButton)
		{
			if(CoreUtils.isTvDevice())
			{
				// The deep link URI comes from a string resource and is resolved by the navigation
				// controller that R.id.navFragment hosts in the current activity.
				NavDeepLinkRequest request = NavDeepLinkRequest.Builder
						.fromUri(Uri.parse(getContext().getString(R.string.nav_deeplink_new_client_fragment)))
						.build();

				NavController navController = Navigation.findNavController(getActivity(), R.id.navFragment);
				navController.navigate(request);
			}
			else
				CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), true));
		}
		else if(v == cancelButton)
			TVBoxApplication.instance.shutdownClient();

		// dismiss() runs after every click, including clicks on views other than the two buttons.
		dismiss();
	}
}
