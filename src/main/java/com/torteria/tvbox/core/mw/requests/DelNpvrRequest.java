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
    public long eventId;
    public long startTime;
    public int type;
    public RemoteAPI.PuzzlewareService service;
    public RequestFinished callback;

    /**
     * Every outcome reports startTime and eventId back, so the receiver can match the result to
     * the recording. callback must be a PuzzlewareMW.
     */
    public final Call sendDelNpvr() {
        if (service == null) {
            if (callback != null) {
                ((PuzzlewareMW) callback).onNpvrDeleted(startTime, eventId, false);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareNpvrDeleteResp> data
                = service.delNpvr(eventId, startTime, type);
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
            // Success needs the success check and a non-null body; the body is not otherwise used.
            if (MwUtils.isSuccessCode(response.code()) && reminderData != null) {
                // startTime and eventId are read from the fields when the response arrives, so
                // changing them after sending changes what is reported.
                if (callback != null) {
                    ((PuzzlewareMW) callback).onNpvrDeleted(startTime, eventId, true);
                }
            } else {
                Log.w("TVBoxCoreDelNpvrRequest", "No nPVR del!");
                if (callback != null) {
                    ((PuzzlewareMW) callback).onNpvrDeleted(startTime, eventId, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call, Throwable t) {
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No nPVR del! ("), ")", "TVBoxCoreDelNpvrRequest");
                if (callback != null) {
                    ((PuzzlewareMW) callback).onNpvrDeleted(startTime, eventId, false);
                }
            }
        }
    }
}
