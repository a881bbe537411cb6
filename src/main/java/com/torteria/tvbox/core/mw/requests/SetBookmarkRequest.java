/*
 * Sends a bookmark offset for one profile and item to the service in the background and reports
 * the outcome through onBookmarkSet on the listener. Callers set the public fields and then call
 * execute. The inner callback reads listener from the enclosing request when the reply arrives, so
 * changing it after execute changes who is told. Success needs both a success status code and a
 * non-null body.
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

public class SetBookmarkRequest {
	/**
	 * Declares no methods; listener must be a PuzzlewareMW, because every report casts it and any
	 * other implementation throws ClassCastException.
	 */
	public interface RequestFinished {}

	public int profileId;
	public long itemId;
	public String type;
	public int offset;
	public RequestFinished listener;
	public RemoteAPI.PuzzlewareService service;

	/**
	 * Returns the enqueued Call so the caller can cancel it. When service is unset it returns null
	 * instead, after reporting failure synchronously, before execute returns.
	 */
	public final Call<RemoteAPI.PuzzlewareBookmarkData> execute() {
		Call<RemoteAPI.PuzzlewareBookmarkData> call;

		if (service == null) {
			if (listener != null) {
				((PuzzlewareMW) listener).onBookmarkSet(false, null);
			}
			return null;
		} else {
			call = service.setBookmark(profileId, itemId, type, offset);
		}

		call.enqueue(new SetBookmarkCallback());
		return call;
	}

	public class SetBookmarkCallback implements Callback<RemoteAPI.PuzzlewareBookmarkData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareBookmarkData> call, Response<RemoteAPI.PuzzlewareBookmarkData> response) {
			final RemoteAPI.PuzzlewareBookmarkData bmark = response.body();
			// A success code with an empty body still counts as failure, so the listener never
			// gets true with a null bookmark.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (bmark != null));
			if (success) {
				if (listener != null) {
					((PuzzlewareMW) listener).onBookmarkSet(true, bmark);
				}
			} else {
				// Every uncancelled failure reports false with null, whether it comes from a bad
				// response or a failed call.
				Log.w("TVBoxCoreSetBookmarkRequest", "No set bookmark!");
				if (listener != null) {
					((PuzzlewareMW) listener).onBookmarkSet(false, null);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareBookmarkData> call, Throwable t) {
			// When call.isCanceled() returns true, nothing is logged and the listener is not called.
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No set bookmark! ("), ")", "TVBoxCoreSetBookmarkRequest");
				if (listener != null) {
					((PuzzlewareMW) listener).onBookmarkSet(false, null);
				}
			}
		}
	}
}
