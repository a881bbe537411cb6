/*
 * Fetches the stream URL and DRM URL for a VOD item in a given language and hands them to a
 * fragment through onPlayParams. execute enqueues the call, and the inner callback reads fragment
 * when the reply arrives. Every failure is signalled as a pair of nulls. On success both values
 * come straight from the body and may themselves be null.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodPlayParamsRequest {
	public interface RequestFinished {
		void onPlayParams (String url, String drmUrl);
	}

	public long vodId;
	public String language;
	/**
	 * The fragment must implement RequestFinished. Each report casts it, so any other Fragment
	 * throws ClassCastException.
	 */
	public Fragment fragment;
	public RemoteAPI.PuzzlewareService service;

	/**
	 * Returns null when service is unset, after calling back with nulls synchronously before
	 * execute returns.
	 */
	public final Call<RemoteAPI.PuzzlewareVodPlayData> execute() {
		Call<RemoteAPI.PuzzlewareVodPlayData> call;

		if (service == null) {
			if (fragment != null) {
				((RequestFinished)fragment).onPlayParams(null, null);
			}
			return null;
		} else {
			call = service.vodPlayParams(vodId, language);
		}

		call.enqueue(new VodPlayParamsCallback());
		return call;
	}

	public class VodPlayParamsCallback implements Callback<RemoteAPI.PuzzlewareVodPlayData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareVodPlayData> call, Response<RemoteAPI.PuzzlewareVodPlayData> response) {
			final RemoteAPI.PuzzlewareVodPlayData playData = response.body();
			// A success code with a null body is treated as failure, not passed on.
			boolean success = (MwUtils.isSuccessCode(response.code()) && (playData != null));
			if (success) {
				if (fragment != null) {
					((RequestFinished)fragment).onPlayParams(playData.url, playData.drmUrl);
				}
			} else {
				Log.w("TVBoxCoreVodPlayParamsRequest", "No play!");
				if (fragment != null) {
					((RequestFinished)fragment).onPlayParams(null, null);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareVodPlayData> call, Throwable t) {
			// call.isCanceled() is not consulted here, so every failure is logged and reported as (null,
			// null).
			BuilderUtils.logThrowable(t, new StringBuilder("No play! ("), ")", "TVBoxCoreVodPlayParamsRequest");
			if (fragment != null) {
				((RequestFinished)fragment).onPlayParams(null, null);
			}
		}
	}
}
