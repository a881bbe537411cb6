/*
 * Handles the answer to a channel-list request. ChannelsCallback hands the channels from a
 * successful response to mw.onChannelsResult with true, and otherwise passes null with false. The
 * class itself never builds or enqueues a call, so the holder of service must pass a
 * ChannelsCallback to enqueue. Because it is an inner class, it needs a ChannelsRequest instance
 * and reads mw when the answer arrives.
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

/**
 * Request for channels
 *
 */
public class ChannelsRequest {
    /**
     * A null mw leaves every outcome silent apart from the log lines.
     */
    public PuzzlewareMW mw;
    public RemoteAPI.PuzzlewareService service;

    public ChannelsRequest() {

    }

    public class ChannelsCallback implements Callback<RemoteAPI.PuzzlewareChannelsResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareChannelsResp> call,
                                   Response<RemoteAPI.PuzzlewareChannelsResp> response) {
            RemoteAPI.PuzzlewareChannelsResp resp = response.body();
            if (MwUtils.isSuccessCode(response.code()) && resp != null) {
                if (mw != null) {
                    mw.onChannelsResult(resp.channels, true);
                }
            } else {
                Log.w("TVBoxCoreChannelsRequest", "No channels!");
                if (mw != null) {
                    mw.onChannelsResult(null, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareChannelsResp> call, Throwable t) {
            // When call.isCanceled() is true the failure is dropped without logging or reporting.
            if (!call.isCanceled()) {
                // Errors such as network or response-processing failures are logged under the
                // class tag and then reported the same way as a bad response.
                BuilderUtils.logThrowable(t, new StringBuilder("No channels! ("), ")", "TVBoxCoreChannelsRequest");
                if (mw != null) {
                    mw.onChannelsResult(null, false);
                }
            }
        }
    }
}
