/*
 * Creates, modifies or deletes a customer profile on the service and reports the outcome through
 * onCustomerProfileSet, passing the delete flag back so the listener can tell a delete from a
 * save. send picks the service call from delete and the profile id, then enqueues it. The inner
 * callback reads the same fields when the reply arrives. On success the listener gets the profile
 * returned by the server; on each failure it gets the profile that was sent.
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

public class SetCustomerProfileRequest {
	public RemoteAPI.PuzzlewareCustomerProfileData profile;
	public boolean delete;
	public PuzzlewareMW listener;
	public RemoteAPI.PuzzlewareService service;

	public final Call<RemoteAPI.PuzzlewareCustomerProfileData> send() {
		Call<RemoteAPI.PuzzlewareCustomerProfileData> call;

		// A missing profile or service is reported as failure at once, handing back the possibly
		// null profile, and send returns null instead of a Call.
		if ((profile == null) || (service == null)) {
			if (listener != null) {
				listener.onCustomerProfileSet(false, profile, delete);
			}
			return null;
		} else {
			// delete is checked first, so a deletion sends only profile.id and ignores every other
			// field.
			if (!delete) {
				// an id of Integer.MAX_VALUE marks a profile that does not exist yet
				if (profile.id == Integer.MAX_VALUE) {
					// A null avatar is sent as avatar id 0. The create call takes no id argument,
					// while the modify call below sends the existing id first.
					call = service.createCustomerProfile(
						profile.name,
						profile.avatar != null ? profile.avatar.id : 0,
						profile.age,
						profile.canBuy,
						profile.pin,
						profile.needsPinToLogin
					);
				} else {
					call = service.modCustomerProfile(
						profile.id,
						profile.name,
						profile.avatar != null ? profile.avatar.id : 0,
						profile.age,
						profile.canBuy,
						profile.pin,
						profile.needsPinToLogin
					);
				}
			} else {
				call = service.delCustomerProfile(profile.id);
			}
		}

		call.enqueue(new SetCustomerProfileCallback());
		return call;
	}

	public class SetCustomerProfileCallback implements Callback<RemoteAPI.PuzzlewareCustomerProfileData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareCustomerProfileData> call, Response<RemoteAPI.PuzzlewareCustomerProfileData> response) {
			final RemoteAPI.PuzzlewareCustomerProfileData bprofile = response.body();
			// Both checks are needed: a success code with an empty body is still reported as
			// failure.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (bprofile != null));
			if (success) {
				if (listener != null) {
					listener.onCustomerProfileSet(true, bprofile, delete);
				}
			} else {
				Log.w("TVBoxCoreSetCustomerProfileRequest", "No profile mod!");
				if (listener != null) {
					// Failure hands back the request's own profile object, not a server copy.
					listener.onCustomerProfileSet(false, profile, delete);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareCustomerProfileData> call, Throwable t) {
			// When call.isCanceled() returns true, nothing is logged and the listener is not called.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No profile mod! ("), ")", "TVBoxCoreSetCustomerProfileRequest");
				if (listener != null) {
					listener.onCustomerProfileSet(false, profile, delete);
				}
			}
		}
	}
}
