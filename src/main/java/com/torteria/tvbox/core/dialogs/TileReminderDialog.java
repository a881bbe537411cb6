/*
 * Lets the user add or remove a reminder for an EPG entry. The constructor looks up an existing
 * reminder by channel and entry id, and that result decides the title, the message and what the
 * confirm button does. Confirming with no reminder adds one; otherwise it deletes the found
 * reminder by name, and then the dialog closes. Other clicks go to the parent handler.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ReminderDataModel;

import java.util.Date;

import mv.medianet.app.android.R;

public class TileReminderDialog extends NotificationDialog {

    public final EpgDataModel epgEntry;
    public final ReminderDataModel reminder;

    public TileReminderDialog(EpgDataModel epgEntry) {
        super("TileReminderDialog", CoreUtils.isTvDevice());
        this.epgEntry = epgEntry;
        // The reminder is looked up once here; onResume and onClick both use this result, so later
        // changes elsewhere are not seen.
        this.reminder = CoreApplication.instance.findReminder(epgEntry.channelId, epgEntry.id);
    }

    @Override
    public final void onClick(View v) {
        if (v == confirmButton) {
            if (reminder == null)
                CoreApplication.instance.addReminder(epgEntry.channelId, epgEntry.id);
            else
                CoreApplication.instance.deleteReminder(reminder.name);
            dismiss();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (title != null)
            title.setText(reminder == null ? R.string.action_add_reminder : R.string.action_rm_reminder);

        // The entry's startTime is passed to the Date constructor, which takes epoch milliseconds.
        Date startTime = new Date(epgEntry.startTime);
        // initFormats(false) runs before each use of the shared fullDateFormat.
        DateUtils.initFormats(false);
        final String startTimeStr = DateUtils.fullDateFormat.format(startTime);

        if (message != null) {
            message.setText(
                    getString(
                            reminder == null ? R.string.tile_reminder_add : R.string.tile_reminder_remove,
                            startTimeStr
                    )
            );
            message.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null)
            cancelButton.setVisibility(View.VISIBLE);

        // Focus is placed on the confirm button, so it is the first target of key input when the
        // dialog appears.
        if (confirmButton != null)
            confirmButton.requestFocus();
    }
}
