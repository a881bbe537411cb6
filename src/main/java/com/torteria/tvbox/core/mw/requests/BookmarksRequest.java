/*
 * Fetches one page of bookmarks and hands the list to the middleware's onBookmarksResult along
 * with a success flag. sendBookmarks enqueues the call and returns it so the caller can cancel it.
 * The inner BookmarksCallback reports through the same callback field when Retrofit answers. Every
 * failure path reports null with false: a missing service, a bad response or an uncancelled error.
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

public class BookmarksRequest {
    public RemoteAPI.PuzzlewareService service;
    public int page;
    /**
     * Despite its declared type, any non-null callback is cast to PuzzlewareMW when results are
     * delivered.
     */
    public RequestFinished callback;

    public final Call sendBookmarks() {
        // The page is copied before the call is built, so the value sent is the one set when
        // sendBookmarks runs.
        final int pars = page;

        if (service == null) {
            if (callback != null) {
                ((PuzzlewareMW) callback).onBookmarksResult(null, false);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareBookmarksResponse> data = service.bookmarks(pars);
        data.enqueue(new BookmarksCallback());

        return data;
    }

    public interface RequestFinished {
    }

    public class BookmarksCallback implements Callback<RemoteAPI.PuzzlewareBookmarksResponse> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareBookmarksResponse> call,
                                   Response<RemoteAPI.PuzzlewareBookmarksResponse> response) {
            RemoteAPI.PuzzlewareBookmarksResponse resp = response.body();
            // On success resp.bookmarks is passed as it stands, so it can itself be null while the
            // flag is true.
            if (MwUtils.isSuccessCode(response.code()) && resp != null) {
                if (callback != null) {
                    ((PuzzlewareMW) callback).onBookmarksResult(resp.bookmarks, true);
                }
            } else {
                Log.w("TVBoxCoreBookmarksRequest", "No bookmarks!");
                if (callback != null) {
                    ((PuzzlewareMW) callback).onBookmarksResult(null, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareBookmarksResponse> call, Throwable t) {
            // Failures when call.isCanceled() is true are neither logged nor reported.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No bookmarks! ("), ")", "TVBoxCoreBookmarksRequest");
                if (callback != null) {
                    ((PuzzlewareMW) callback).onBookmarksResult(null, false);
                }
            }
        }
    }
}
