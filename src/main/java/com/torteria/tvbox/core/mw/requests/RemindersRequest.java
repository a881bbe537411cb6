/*
 * Loads reminders of a given type for one channel and reports to PuzzlewareMW.onRemindersResult as
 * the list and a success flag. The listener field is cast to PuzzlewareMW at every use, so it must
 * be one. A missing service, an error status, a null body or a non-canceled failure all report
 * (null, false). A canceled call reports nothing.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindersRequest {
    public int channelId;
    public String reminderType;

    public RemoteAPI.PuzzlewareService service;
    public RequestFinished listener;

    public final void loadReminders() {
        // Save current channel
        final int chId = channelId;
        // Check for network service
        if (service == null) {
            // No network service, nothing to do, just finish
            if (listener != null) {
                ((PuzzlewareMW) listener).onRemindersResult(null, false);
            }
            return;
        }

        // Start call
        service.reminders(chId, reminderType).enqueue(new RemindersCallback());
    }

    /**
     * Has no methods; it only serves as the declared type of listener.
     */
    public interface RequestFinished {
    }

    public class RemindersCallback implements Callback<List<RemoteAPI.PuzzlewareReminderData>> {
        @Override
        public final void onResponse(@NonNull Call<List<RemoteAPI.PuzzlewareReminderData>> call, @NonNull Response<List<RemoteAPI.PuzzlewareReminderData>> response) {
            List<RemoteAPI.PuzzlewareReminderData> reminderResp = response.body();
            // Check for success
            if (MwUtils.isSuccessCode(response.raw().code()) && reminderResp != null) {
                if (listener != null) {
                    ((PuzzlewareMW) listener).onRemindersResult(reminderResp, true);
                }
            } else {
                // Something is wrong
                Log.w("TVBoxCoreRemindersRequest","No reminders!");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onRemindersResult(null, false);
                }
            }
        }

        @Override
        public final void onFailure(@NonNull Call<List<RemoteAPI.PuzzlewareReminderData>> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCoreRemindersRequest","No reminders! ("+t.getMessage()+")");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onRemindersResult(null, false);
                }
            }
        }
    }
}
