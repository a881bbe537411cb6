/*
 * Shows a reminder with a title supplied by the caller and Watch and Cancel buttons. Confirming
 * opens targetActivity with targetUri as a view intent, and any click closes the dialog.
 */
package com.torteria.tvbox.core.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mv.medianet.app.android.R;

public class ReminderNotificationDialog extends NotificationDialog {

    /**
     * On each resume this text is written into the parent's title view.
     */
    public final String title2;
    public final Class targetActivity;
    public final Uri targetUri;

    public ReminderNotificationDialog(boolean isCancelable, String title2, Class targetActivity, Uri targetUri) {
        super("ReminderNotificationDialog", isCancelable);
        this.title2 = title2;
        this.targetActivity = targetActivity;
        this.targetUri = targetUri;
    }

    /**
     * dismiss() runs on every click, whichever view was clicked; only the confirm button opens the
     * target.
     */
    @Override
    public final void onClick(View v) {
        if (v == confirmButton) {
            // The context is used outside the try block, so only exceptions from setting the data
            // and starting the activity are swallowed.
            Context context = getActivity();
            Intent intent = new Intent(context, targetActivity);
            // If the target activity already runs in the task, CLEAR_TOP brings that instance to
            // the top and closes the activities above it, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            // A failed launch, such as no matching activity, is swallowed; dismiss() still runs.
            try {
                intent.setData(targetUri);
                context.startActivity(intent, null);
            } catch (Exception ignored) {}
        }
        dismiss();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (title != null)
            title.setText(title2);
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.common_dialog_watch);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(android.R.string.cancel);
        }
    }
}
