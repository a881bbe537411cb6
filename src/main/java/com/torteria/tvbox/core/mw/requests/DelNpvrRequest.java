/*
 * Deletes one nPVR recording session for a channel and profile. It reports through onNpvrDeleted
 * with the channel id, the session id and a success flag. execute enqueues the Retrofit call and
 * returns it, or reports false and returns null when no service is set. The inner DelNpvrCallback
 * reads channelId and sessionId from the request when the answer arrives, so the ids echoed back
 * are the field values at that moment.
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

public class DelNpvrRequest {
    public long sessionId;
    public long channelId;
    public int profileId;
    public RemoteAPI.PuzzlewareService service;
    /**
     * Any non-null listener is cast to PuzzlewareMW for reporting.
     */
    public RequestFinished listener;

    public final Call execute() {
        if (service == null) {
            if (listener != null) {
                ((PuzzlewareMW) listener).onNpvrDeleted(channelId, sessionId, false);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareNpvrDeleteResp> data
                = service.delNpvr(sessionId, channelId, profileId);
        data.enqueue(new DelNpvrCallback());

        return data;
    }

    public interface RequestFinished {
    }

    public class DelNpvrCallback implements Callback<RemoteAPI.PuzzlewareNpvrDeleteResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call,
                                   Response<RemoteAPI.PuzzlewareNpvrDeleteResp> response) {
            RemoteAPI.PuzzlewareNpvrDeleteResp reminderData = response.body();
            // Only the body's presence is checked and its contents are never read, so any non-null
            // body with a success code counts as deleted.
            if (MwUtils.isSuccessCode(response.code()) && reminderData != null) {
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrDeleted(channelId, sessionId, true);
                }
            } else {
                Log.w("TVBoxCoreDelNpvrRequest", "No nPVR del!");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrDeleted(channelId, sessionId, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call, Throwable t) {
            // When the call was cancelled, the listener never gets a result for these ids.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No nPVR del! ("), ")", "TVBoxCoreDelNpvrRequest");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrDeleted(channelId, sessionId, false);
                }
            }
        }
    }
}
