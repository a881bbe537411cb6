/*
 * Sends an nPVR request for recordId with the given action string. The outcome goes to
 * PuzzlewareMW.onNpvrResult as a success flag and the response, which is null on failure. listener
 * is cast to PuzzlewareMW at every use, so it must be one. loadNpvr enqueues the call and
 * NpvrCallback reports back.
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
 *   NpvrRequest loads nPVR data for a record
 */
public class NpvrRequest {
    public String action;
    public int recordId;

    public RemoteAPI.PuzzlewareService service;
    public RequestFinished listener;

    /**
     * Returns the enqueued Call for possible cancellation. Returns null when no service is set,
     * after reporting failure synchronously.
     */
    public final Call loadNpvr() {
        // The record id is read once here and used for the call. The callback does not use it.
        final int id = recordId; // Save
        // Check for network service
        if (service == null) {
            // No network service, nothing to do, just finish
            if (listener != null) {
                ((PuzzlewareMW) listener).onNpvrResult(false, null);
            }
            return null;
        }
        // Construct call
        Call<RemoteAPI.PuzzlewareNpvrResp> npvrCall = service.npvr(id, action);
        // Start call
        npvrCall.enqueue(new NpvrRequest.NpvrCallback());

        return npvrCall;
    }

    /**
     * Has no methods; it only serves as the declared type of listener.
     */
    public interface RequestFinished {
    }

    public class NpvrCallback implements Callback<RemoteAPI.PuzzlewareNpvrResp> {

        @Override
        public final void onResponse(@NonNull Call<RemoteAPI.PuzzlewareNpvrResp> call, @NonNull Response<RemoteAPI.PuzzlewareNpvrResp> response) {
            RemoteAPI.PuzzlewareNpvrResp npvrResp = response.body();
            // Check for success
            if (MwUtils.isSuccessCode(response.raw().code()) && npvrResp != null) {
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrResult(true, npvrResp);
                }
            } else {
                // HTTP error
                Log.w("TVBoxCore","No nPVR!");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrResult(false, null);
                }
            }
        }

        @Override
        public final void onFailure(@NonNull Call<RemoteAPI.PuzzlewareNpvrResp> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCore", "No nPVR! ("+t.getMessage()+")");
                if (listener != null) {
                    ((PuzzlewareMW) listener).onNpvrResult(false, null);
                }
            }
        }
    }
}
