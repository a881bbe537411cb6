/*
 * Deletes a reminder by its string id and reports through onReminderDeleted with the id and a
 * success flag. execute enqueues the Retrofit call and returns it, or reports false and returns
 * null when no service is set. The request sent uses the id captured in execute. The callback
 * reports the reminderId field as read when the response comes back.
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

public class DelReminderRequest {
    public String reminderId;
    public RemoteAPI.PuzzlewareService service;
    /**
     * The listener is cast to PuzzlewareMW on every report; null silences reporting.
     */
    public RequestFinished listener;

    public final Call execute() {
        // Captured once so that the missing-service report and the request itself use the same id.
        final String id = reminderId;

        if (service == null) {
            if (listener != null) {
                ((PuzzlewareMW) listener).onReminderDeleted(id, false);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareRemiderDeleteResp> data = service.delReminder(id);
        data.enqueue(new DelReminderCallback());

        return data;
    }

    public interface RequestFinished {
    }

    public class DelReminderCallback implements Callback<RemoteAPI.PuzzlewareRemiderDeleteResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareRemiderDeleteResp> call,
                                   Response<RemoteAPI.PuzzlewareRemiderDeleteResp> response) {
            RemoteAPI.PuzzlewareRemiderDeleteResp reminderData = response.body();
            // A success code with any non-null body is enough; the body's contents are not
            // examined.
            if (MwUtils.isSuccessCode(response.code()) && reminderData != null) {
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderDeleted(reminderId, true);
                }
            } else {
                Log.w("TVBoxCoreDelReminderRequest", "No reminder del!");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderDeleted(reminderId, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareRemiderDeleteResp> call, Throwable t) {
            // Silent when call.isCanceled() is true: no log and no report.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No reminder del! ("), ")", "TVBoxCoreDelReminderRequest");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onReminderDeleted(reminderId, false);
                }
            }
        }
    }
}
