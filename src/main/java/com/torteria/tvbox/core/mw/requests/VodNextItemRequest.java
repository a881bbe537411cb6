package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.VodItemDataModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the VOD item after itemId in this session and passes it to requestVodPlayParams.
 * listener must be a BasePlayerFragment, since every result path casts it.
 */
public class VodNextItemRequest {
	public interface RequestFinished {}

	public long itemId;
	public String language;
	public RequestFinished listener;
	public RemoteAPI.PuzzlewareService service;

	public final Call<RemoteAPI.PuzzlewareVodContentData> send() {
		Call<RemoteAPI.PuzzlewareVodContentData> call;

		// The listener receives null here and on a failed call, but an empty VodItemDataModel on a
		// bad response or when call.isCanceled() returns true; the two values are kept distinct.
		if (service == null) {
			if (listener != null) {
				((BasePlayerFragment)listener).requestVodPlayParams(null);
			}
			return null;
		} else {
			call = service.vodNextItem(itemId, language);
		}

		call.enqueue(new VodNextItemCallback());
		return call;
	}

	public class VodNextItemCallback implements Callback<RemoteAPI.PuzzlewareVodContentData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareVodContentData> call, Response<RemoteAPI.PuzzlewareVodContentData> response) {
			final RemoteAPI.PuzzlewareVodContentData content = response.body();
			// Only a success code with a body is converted through toModel.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (content != null));
			if (success) {
				if (listener != null) {
					((BasePlayerFragment)listener).requestVodPlayParams(content.toModel());
				}
			} else {
				Log.w("TVBoxCoreVodNextItemRequest", "No vod next!");
				if (listener != null) {
					((BasePlayerFragment)listener).requestVodPlayParams(new VodItemDataModel());
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareVodContentData> call, Throwable t) {
			boolean canceled = call.isCanceled();
			if (!canceled) {
				BuilderUtils.logThrowable(t, new StringBuilder("No vod next! ("), ")", "TVBoxCoreVodNextItemRequest");
				if (listener != null) {
					((BasePlayerFragment)listener).requestVodPlayParams(null);
				}
			} else {
				// When call.isCanceled() returns true nothing is logged, yet the listener still gets an
				// empty model.
				if (listener != null) {
					((BasePlayerFragment)listener).requestVodPlayParams(new VodItemDataModel());
				}
			}
		}
	}
}
