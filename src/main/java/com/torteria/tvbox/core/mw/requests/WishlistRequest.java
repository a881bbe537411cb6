/*
 * Loads the wishlist items for a profile and passes them to the listener through
 * onWishlistResult(items, success). send enqueues the call and returns nothing, so callers cannot
 * cancel it. The inner callback reports once the reply arrives. Every uncancelled failure passes
 * null items with false.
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

public class WishlistRequest {
	/**
	 * Has no methods; listener must be a PuzzlewareMW, since every report casts it.
	 */
	public interface RequestFinished {}

	public int profileId;
	public RequestFinished listener;
	public RemoteAPI.PuzzlewareService service;

	public final void send() {
		Call<RemoteAPI.PuzzlewareWishlistData> call;

		// With no service, failure is reported synchronously before send returns.
		if (service == null) {
			if (listener != null) {
				((PuzzlewareMW) listener).onWishlistResult(null, false);
			}
			return;
		} else {
			call = service.wishlist(profileId);
		}

		call.enqueue(new WishlistCallback());
	}

	public class WishlistCallback implements Callback<RemoteAPI.PuzzlewareWishlistData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareWishlistData> call, Response<RemoteAPI.PuzzlewareWishlistData> response) {
			final RemoteAPI.PuzzlewareWishlistData wishlist = response.body();
			// Three checks apply: a success code, a body, and a non-null items list. A body
			// without items counts as failure, so true always comes with a non-null list, which
			// may be empty.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (wishlist != null) && (wishlist.items != null));
			if (success) {
				if (listener != null) {
					((PuzzlewareMW) listener).onWishlistResult(wishlist.items, true);
				}
			} else {
				Log.w("TVBoxCore", "No wishlist!");
				if (listener != null) {
					((PuzzlewareMW) listener).onWishlistResult(null, false);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareWishlistData> call, Throwable t) {
			// When call.isCanceled() returns true, nothing is logged and the listener is not called.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No wishlist! ("), ")", "TVBoxCore");
				if (listener != null) {
					((PuzzlewareMW) listener).onWishlistResult(null, false);
				}
			}
		}
	}
}
