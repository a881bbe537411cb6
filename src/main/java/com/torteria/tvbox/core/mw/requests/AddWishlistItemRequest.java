/*
 * Adds a wishlist entry for a profile, identified by item id, group id or query text. On success
 * it passes the returned item to every status listener of the middleware. execute only enqueues
 * the Retrofit call and returns nothing, so the request cannot be cancelled through this class.
 * Failures, including a missing service, are only written to the log, and no listener hears about
 * them.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddWishlistItemRequest {
    public String query;
    /**
     * itemId and groupId are boxed Integers, so either can be left null and is passed to
     * addWishlistItem as it stands.
     */
    public Integer itemId;
    public Integer groupId;
    public int profileId;
    public RemoteAPI.PuzzlewareService service;
    /**
     * Any non-null listener is cast to PuzzlewareMW to reach its statusListeners.
     */
    public RequestFinished listener;

    public final void execute() {
        if (service == null) {
            if (listener != null) {
                Log.w("TVBoxCore", "No addWishlistItem!");
            }
            return;
        }

        final Call<RemoteAPI.PuzzlewareWishlistItemData> data
                = service.addWishlistItem(itemId, groupId, query, profileId);
        data.enqueue(new AddWishlistItemCallback());
    }

    public interface RequestFinished {
    }

    public class AddWishlistItemCallback implements Callback<RemoteAPI.PuzzlewareWishlistItemData> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareWishlistItemData> call,
                            Response<RemoteAPI.PuzzlewareWishlistItemData> response) {
            RemoteAPI.PuzzlewareWishlistItemData wishlistItemData = response.body();
            if (MwUtils.isSuccessCode(response.code()) && wishlistItemData != null) {
                if (listener != null) {
                    // The list is read when the response arrives, so listeners registered after
                    // execute still get the new item; a null list skips notification.
                    ArrayList listeners = ((PuzzlewareMW) listener).statusListeners;
                    if (listeners != null) {
                        // Inside the loop the name listener refers to each status listener,
                        // shadowing the request's own listener field.
                        for (PuzzlewareMW.MwStatusListener listener
                                : (ArrayList<PuzzlewareMW.MwStatusListener>) listeners) {
                            listener.onWishlistItemAdded(wishlistItemData);
                        }
                    }
                }
            } else {
                Log.w("TVBoxCore", "No wishlist add!");
                if (listener != null) {
                    Log.w("TVBoxCore", "No addWishlistItem!");
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareWishlistItemData> call, Throwable t) {
            // Nothing is logged when call.isCanceled() is true.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No wishlist add! ("), ")", "TVBoxCore");
                if (listener != null) {
                    Log.w("TVBoxCore", "No addWishlistItem!");
                }
            }
        }
    }
}
