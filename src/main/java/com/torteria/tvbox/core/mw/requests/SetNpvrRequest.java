/*
 * Asks the service to add an nPVR recording for a time range, profile and language and reports the
 * result through onNpvrAdded on the listener. execute enqueues the call, and the inner callback
 * reads listener from the enclosing request when the reply arrives. Success needs a success status
 * and a non-null body; other uncancelled outcomes report false with null.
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

public class SetNpvrRequest {
	/**
	 * Has no methods; listener must be a PuzzlewareMW, since each report casts it and another type
	 * throws ClassCastException.
	 */
	public interface RequestFinished {}

	public String language;
	public int profileId;
	/**
	 * startTime and endTime are passed unchanged to setNpvr as its first two arguments, ahead of
	 * profileId and language.
	 */
	public long startTime;
	public long endTime;
	public RequestFinished listener;
	public RemoteAPI.PuzzlewareService service;

	/**
	 * Returns the enqueued Call for cancelling, or null after reporting failure synchronously when
	 * service is unset.
	 */
	public final Call<RemoteAPI.PuzzlewareNpvrPostResp> execute() {
		Call<RemoteAPI.PuzzlewareNpvrPostResp> call;

		if (service == null) {
			if (listener != null) {
				((PuzzlewareMW) listener).onNpvrAdded(false, null);
			}
			return null;
		} else {
			call = service.setNpvr(startTime, endTime, profileId, language);
		}

		call.enqueue(new SetNpvrCallback());
		return call;
	}

	public class SetNpvrCallback implements Callback<RemoteAPI.PuzzlewareNpvrPostResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareNpvrPostResp> call, Response<RemoteAPI.PuzzlewareNpvrPostResp> response) {
			final RemoteAPI.PuzzlewareNpvrPostResp npvr = response.body();
			boolean success = (MwUtils.isSuccessCode(response.code()) && (npvr != null));
			if (success) {
				if (listener != null) {
					((PuzzlewareMW) listener).onNpvrAdded(true, npvr);
				}
			} else {
				// Logged under the shared TVBoxCore tag rather than a class-specific one.
				Log.w("TVBoxCore", "No nPVR set!");
				if (listener != null) {
					((PuzzlewareMW) listener).onNpvrAdded(false, null);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareNpvrPostResp> call, Throwable t) {
			// When call.isCanceled() returns true, the failure is neither logged nor reported.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No nPVR set! ("), ")", "TVBoxCore");
				if (listener != null) {
					((PuzzlewareMW) listener).onNpvrAdded(false, null);
				}
			}
		}
	}
}
