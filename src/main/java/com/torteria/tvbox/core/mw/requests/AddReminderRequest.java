/*
 * Sends a reminder-creation call for one channel, timestamp, profile and language, and reports the
 * outcome to a listener through onReminderAdded. The caller fills the public fields, then calls
 * execute, which enqueues the Retrofit call and returns the Call so it can be cancelled. The inner
 * SetReminderCallback reads the same outer fields when the response arrives. It reports success
 * with the returned data, or failure with null.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddReminderRequest {
    public long timestamp;
    public long channelId;
    public int profileId;
    public String language;
    public RemoteAPI.PuzzlewareService service;
    /**
     * Any non-null listener is cast to PuzzlewareMW before each notification, so it must be a
     * PuzzlewareMW; null only suppresses reporting.
     */
    public RequestFinished listener;

    public final Call execute() {
        // With no service, no request is made: the failure is reported synchronously and null is
        // returned, so callers must null-check the result before cancelling it.
        if (service == null) {
            if (listener != null) {
                ((PuzzlewareMW) listener).onReminderAdded(false, null);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareReminderData> data
                = service.setReminder(timestamp, channelId, profileId, language);
        data.enqueue(new SetReminderCallback());

        return data;
    }

    public interface RequestFinished {
    }

    public class SetReminderCallback implements Callback<RemoteAPI.PuzzlewareReminderData> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareReminderData> call,
                                   Response<RemoteAPI.PuzzlewareReminderData> response) {
            RemoteAPI.PuzzlewareReminderData reminderData = response.body();
            // Retrofit leaves the body null for unsuccessful HTTP responses, so both checks are
            // needed before reporting success with data.
            if (MwUtils.isSuccessCode(response.code()) && reminderData != null) {
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderAdded(true, reminderData);
                }
            } else {
                Log.w("TVBoxCoreAddReminderRequest", "No reminder add!");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderAdded(false, null);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareReminderData> call, Throwable t) {
            // Only when call.isCanceled() is false is the failure logged and reported; otherwise it ends
            // silently.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No reminder add! ("), ")", "TVBoxCoreAddReminderRequest");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderAdded(false, null);
                }
            }
        }
    }
}
