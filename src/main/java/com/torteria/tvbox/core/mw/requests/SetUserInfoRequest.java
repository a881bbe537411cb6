/*
 * Sends the archive-enabled setting to the service and tells every registered listener the outcome
 * through onUserInfo. start enqueues the call, and the inner callback walks the listeners list as
 * it stands when the reply arrives. Unlike the single-listener requests, a bad response is not
 * logged here.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUserInfoRequest {
	public interface RequestFinished {
		void onUserInfo(boolean success, RemoteAPI.PuzzlewareUserData userData);
	}

	public boolean archiveEnabled;
	/**
	 * May be null or hold null entries; both are skipped. Listeners are told in list order.
	 */
	public ArrayList<RequestFinished> listeners;
	public RemoteAPI.PuzzlewareService service;

	public final Call<RemoteAPI.PuzzlewareUserData> start() {
		Call<RemoteAPI.PuzzlewareUserData> call;

		// With no service, each listener hears of failure synchronously and start returns null
		// instead of a Call.
		if (service == null) {
			if (listeners != null) {
				for (RequestFinished listener : listeners) {
					if (listener != null) {
						listener.onUserInfo(false, null);
					}
				}
			}
			return null;
		} else {
			// Only archiveEnabled carries a value; the other two parameters are passed as null.
			call = service.setUserInfo(archiveEnabled, null, null);
		}

		call.enqueue(new SetUserInfoCallback());
		return call;
	}

	public class SetUserInfoCallback implements Callback<RemoteAPI.PuzzlewareUserData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareUserData> call, Response<RemoteAPI.PuzzlewareUserData> response) {
			final RemoteAPI.PuzzlewareUserData userInfo = response.body();
			// On an error status with a body, listeners get success false together with that
			// non-null body, not null.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (userInfo != null));

			if (listeners != null) {
				for (RequestFinished listener : listeners) {
					if (listener != null) {
						listener.onUserInfo(success, userInfo);
					}
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareUserData> call, Throwable t) {
			// Only when the call was not cancelled, the throwable is logged and listeners are told the
			// update failed.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No userinfo set! ("), ")", "TVBoxCore");
				if (listeners != null) {
					for (RequestFinished listener : listeners) {
						if (listener != null) {
							listener.onUserInfo(false, null);
						}
					}
				}
			}
		}
	}
}
