/*
 * Checks the viewing PIN entered twice before the flow moves from administration to the review
 * step, and sends the back button to the details step. Each failed check shows one notification
 * dialog, held in pendingDialog in place of any earlier one. isSetup decides whether each move
 * uses a pop-to action or a plain forward action; both kinds reach the same target step.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinCannotBeEmpty;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinDoNotMatch;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinLength;
import com.torteria.tvbox.core.profiles.tv.CoreProfileAdministrationFragment;

import mv.medianet.app.android.R;

/**
 * Used to set up the profile administration data, such as the viewing pin, which is validated before moving on to the review step
 */
public class ProfileAdministrationFragment extends CoreProfileAdministrationFragment
{
    @Override
    public final void onClick(View v)
    {
        // The base class handles every click first; the branches below only add navigation and PIN
        // checks.
        super.onClick(v);

        if (v == backButton)
        {
            // Both branches lead to the details step; isSetup only picks the pop-to action over
            // the forward one.
            if (isSetup)
            {
                ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_details_fragment);

                navigate(navTo);
            }
            else
            {
                ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_to_tv_profile_details_fragment);

                navigate(navTo);
            }
        }
        else if (v == confirmButton)
        {
            // If either input is missing from the layout, confirm does nothing.
            if (pinInput != null && pinRepeatInput != null)
            {
                String pinValue = pinInput.getText().toString();
                String pinRepeatValue = pinRepeatInput.getText().toString();

                // The checks run in order, and only the first failure shows: "" gives
                // PinCannotBeEmpty even if the repeat is empty too, "12" gives PinLength, and
                // "1234" against "1243" gives PinDoNotMatch.
                if (TextUtils.isEmpty(pinValue))
                {
                    NotificationDialog dialog = new PinCannotBeEmpty();

                    // Only one dialog is held in pendingDialog; the earlier one goes through dismiss
                    // before the reference is replaced.
                    if (pendingDialog != null)
                    {
                        pendingDialog.dismiss();
                    }

                    pendingDialog = dialog;
                    pendingDialog.showDialog(getParentFragmentManager());
                }
                else if (pinValue.length() < 4)
                {
                    NotificationDialog dialog = new PinLength();

                    if (pendingDialog != null)
                    {
                        pendingDialog.dismiss();
                    }

                    pendingDialog = dialog;
                    pendingDialog.showDialog(getParentFragmentManager());
                }
                else if (!TextUtils.equals(pinValue, pinRepeatValue))
                {
                    NotificationDialog dialog = new PinDoNotMatch();

                    if (pendingDialog != null)
                    {
                        pendingDialog.dismiss();
                    }

                    pendingDialog = dialog;
                    pendingDialog.showDialog(getParentFragmentManager());
                }
                else
                {
                    // Reached only when the PIN is non-empty, at least 4 characters long and
                    // matches the repeat exactly.
                    if (isSetup)
                    {
                        ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_review_fragment);

                        navigate(navTo);
                    }
                    else
                    {
                        ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_to_tv_profile_review_fragment);

                        navigate(navTo);
                    }
                }
            }
        }
    }
}
