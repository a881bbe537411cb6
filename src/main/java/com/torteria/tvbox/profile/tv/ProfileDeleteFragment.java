/*
 * Acts on confirm clicks only; there is no super call, so other views get no handling here. The
 * entered text is compared with the profile's stored pin. A mismatch shows a PinInvalid dialog in
 * place of any earlier one. A match passes the profile to updateCustomerProfile with true, where
 * the review step passes false, then pops the navFragment back stack by one.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinInvalid;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.tv.CoreProfileDeleteFragment;

import mv.medianet.app.android.R;

/**
 * Used for deleting existing profiles after validating the entered viewing pin
 */
public class ProfileDeleteFragment extends CoreProfileDeleteFragment
{
    @Override
    public final void onClick(View v)
    {
        if (v == confirmButton)
        {
            if (pinInput != null)
            {
                String enteredPin = pinInput.getText().toString();

                // TextUtils.equals compares contents and also accepts null, so a null stored pin
                // does not throw here.
                if (!TextUtils.equals(enteredPin, profile.pin))
                {
                    NotificationDialog dialog = new PinInvalid();

                    if (invalidPinDialog != null)
                    {
                        invalidPinDialog.dismiss();
                    }

                    invalidPinDialog = (PinInvalid) dialog;
                    invalidPinDialog.showDialog(getParentFragmentManager());
                }
                else
                {
                    CoreApplication.instance.puzzleware.updateCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profile), true);

                    // The update request is issued before popping, so it goes out even though this
                    // screen is leaving.
                    Navigation.findNavController(getActivity(), R.id.navFragment).popBackStack();
                }
            }
        }
    }
}
