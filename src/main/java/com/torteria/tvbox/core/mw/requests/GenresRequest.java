/*
 * Loads the genre list for categoryId and, on success, stores it in mw.channelList and starts a
 * channels request. An error status, a null body, a null genres list, a non-canceled network
 * failure and a missing service all end in mw.scheduleGenresRefresh(5, false). A canceled call
 * ends with no follow-up. If mw is null, nothing is reported anywhere.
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

public class GenresRequest {
    public String categoryId;

    public RemoteAPI.PuzzlewareService service;
    public PuzzlewareMW mw;

    /**
     * With no service set, this asks for a refresh and returns without any network call. If mw is
     * also null, nothing happens at all.
     */
    public final void loadGenres() {
        // Check for network service
        if (service == null) {
            // No network service, nothing to do, just finish
            if (mw != null) {
                mw.scheduleGenresRefresh(5, false);
            }
            return;
        }

        // Start call
        service.genres(categoryId).enqueue(new GenresCallback());
    }

    /**
     * On success it stores the genres in mw.channelList, then chains the channels request using
     * mw.service, not this request's service.
     */
    public class GenresCallback implements Callback<RemoteAPI.PuzzlewareGenresResp> {
        @Override
        public final void onResponse(@NonNull Call<RemoteAPI.PuzzlewareGenresResp> call, @NonNull Response<RemoteAPI.PuzzlewareGenresResp> response) {
            RemoteAPI.PuzzlewareGenresResp genresResp = response.body();
            // Check for success
            if (MwUtils.isSuccessCode(response.raw().code()) && genresResp != null) {
                // If mw is null when the response arrives, the genres are dropped with no refresh
                // and no channels load.
                if (mw == null) return; // Don't process

                if (genresResp.genres == null) {
                    // Finish with no cache
                    mw.scheduleGenresRefresh(5, false);
                } else {
                    // Store the received genres
                    mw.channelList = genresResp.genres;
                    // Load the channels
                    RemoteAPI.PuzzlewareService mwService = mw.service;
                    // The channels request uses mw.service, not this request's service. If
                    // mw.service is null, the genres stay stored but no channels load starts and
                    // nothing else is reported.
                    if (mwService != null) {
                        ChannelsRequest channelsRequest = new ChannelsRequest();
                        channelsRequest.service = mwService;
                        channelsRequest.mw = mw;
                        if (channelsRequest.service == null) {
                            if (channelsRequest.mw != null) {
                                channelsRequest.mw.onChannelsResult(null, false);
                            }
                        } else {
                            // ChannelsCallback is an inner class, so it is created with
                            // channelsRequest.new. That binds it to this ChannelsRequest and its
                            // mw.
                            channelsRequest.service.channels().enqueue(channelsRequest.new ChannelsCallback());
                        }
                    }
                }
            } else {
                // HTTP error
                Log.w("TVBoxCoreGenresRequest","No genres!");
                if (mw != null) {
                    mw.scheduleGenresRefresh(5, false);
                }
            }
        }

        @Override
        public final void onFailure(@NonNull Call<RemoteAPI.PuzzlewareGenresResp> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCoreGenresRequest", "No genres! (" + t.getMessage() + ")");
                if (mw != null) {
                    mw.scheduleGenresRefresh(5, false);
                }
            }
        }
    }
}
