/*
 * Fetches user data for a username and password and reports it through onUserData on the listener.
 * When that fails, the report carries an MwLoginError of type USERINFO. send enqueues the call,
 * and the inner callback reports when the reply arrives. The error's main code tells failures
 * apart, with USERINFO_NOT_STARTED when no service is set and USERINFO_BAD_RESPONSE for a
 * non-success code or empty body.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwLoginError;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoRequest {
	/**
	 * username and password go straight to getUserInfo; this class checks neither for null or
	 * empty.
	 */
	public String username;
	public String password;
	public PuzzlewareMW listener;
	public RemoteAPI.PuzzlewareService service;

	/**
	 * Returns null instead of a Call when service is unset, after reporting synchronously, so
	 * callers must null-check before cancelling.
	 */
	public final Call<RemoteAPI.PuzzlewareUserData> send() {
		Call<RemoteAPI.PuzzlewareUserData> call;

		if (service == null) {
			if (listener != null) {
				listener.onUserData(false, null, new MwLoginError(MwLoginError.ErrType.USERINFO, MwLoginError.MainCode.USERINFO_NOT_STARTED));
			}
			return null;
		} else {
			call = service.getUserInfo(username, password);
		}

		call.enqueue(new UserInfoCallback());
		return call;
	}

	public class UserInfoCallback implements Callback<RemoteAPI.PuzzlewareUserData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareUserData> call, Response<RemoteAPI.PuzzlewareUserData> response) {
			final RemoteAPI.PuzzlewareUserData userData = response.body();
			// The error argument is null exactly when success is true, and is non-null on every
			// failure path.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (userData != null));
			if (success) {
				if (listener != null) {
					listener.onUserData(true, userData, null);
				}
			} else {
				Log.w("TVBoxCore", "No userinfo!");
				if (listener != null) {
					listener.onUserData(false, null, new MwLoginError(MwLoginError.ErrType.USERINFO, MwLoginError.MainCode.USERINFO_BAD_RESPONSE));
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareUserData> call, Throwable t) {
			// A failed call gives USERINFO_CALL_FAILED; when call.isCanceled() returns true the listener
			// hears nothing.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No userinfo! ("), ")", "TVBoxCore");
				if (listener != null) {
					listener.onUserData(false, null, new MwLoginError(MwLoginError.ErrType.USERINFO, MwLoginError.MainCode.USERINFO_CALL_FAILED));
				}
			}
		}
	}
}
