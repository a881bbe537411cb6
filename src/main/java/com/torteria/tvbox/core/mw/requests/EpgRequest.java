/*
 * Requests one channel's EPG asynchronously and reports the outcome through mw.onEpgResult as a
 * success flag, channel id, adult flag and event list, with a null list on every failure. The
 * caller sets the public fields and then calls loadEpg. The inner EpgCallback reads channelId and
 * includeAdult from the fields again when the response arrives, so changing them while a call is
 * in flight changes what gets reported.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *   EpgRequest loads a channel's EPG
 */
public class EpgRequest {
    public RemoteAPI.PuzzlewareService service;
    public PuzzlewareMW mw;
    public int channelId;
    public String date;
    public int startTime;
    public int hours;
    public boolean includeAdult;

    /**
     * Returns the enqueued Call, which the caller can keep to cancel it later. Returns null when
     * no service is set; in that case the failure result goes to mw synchronously, before this
     * method returns.
     */
    public final Call loadEpg() {
        final int chId = channelId; // Save request parameters
        final boolean isAdult = includeAdult;
        // Check for network service
        if (service == null) {
            // No network service, nothing to do, just finish
            if (mw != null) {
                mw.onEpgResult(false, chId, isAdult, null);
            }
            return null;
        }
        // Construct call
        Call<RemoteAPI.PuzzlewareEpgResp> epgCall = service.epgList(chId, startTime, hours, date);
        // Start call
        epgCall.enqueue(new EpgRequest.EpgCallback());

        return epgCall;
    }

    public class EpgCallback implements Callback<RemoteAPI.PuzzlewareEpgResp> {

        @Override
        public final void onResponse(@NonNull Call<RemoteAPI.PuzzlewareEpgResp> call, @NonNull Response<RemoteAPI.PuzzlewareEpgResp> response) {
            RemoteAPI.PuzzlewareEpgResp epgResp = response.body();
            // Check for success
            if (MwUtils.isSuccessCode(response.raw().code()) && epgResp != null) {
                if (mw != null) {
                    mw.onEpgResult(true, channelId, includeAdult, epgResp.events);
                }
            } else {
                // HTTP error
                Log.w("TVBoxCore", "No EPG for " + Integer.toString(channelId) + "!");
                if (mw != null) {
                    mw.onEpgResult(false, channelId, includeAdult, null);
                }
            }
        }

        @Override
        public final void onFailure(@NonNull Call<RemoteAPI.PuzzlewareEpgResp> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCore", "No EPG for " + Integer.toString(channelId) + "! (" + t.getMessage() + ")");
                if (mw != null) {
                    mw.onEpgResult(false, channelId, includeAdult, null);
                }
            }
        }

    }
}
