/*
 * Deletes a wishlist item for a user and, on success, tells every status listener of the
 * middleware which item id was removed. execute only enqueues the Retrofit call and returns
 * nothing, so it cannot be cancelled through this class. Every failure path is only logged and no
 * listener is told: no service, a bad response or an uncancelled error.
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

public class DelWishlistItemRequest {
    public int wishlistItemId;
    public int userId;
    public RemoteAPI.PuzzlewareService service;
    /**
     * Typed as PuzzlewareMW directly, so statusListeners is reached without a cast; null means no
     * notification.
     */
    public PuzzlewareMW puzzleware;

    public final void execute() {
        if (service == null) {
            if (puzzleware != null) {
                Log.w("TVBoxCore", "No delWishlistItem!");
            }
            return;
        }

        final Call<RemoteAPI.PuzzlewareWishlistDeleteResp> data = service.delWishlistItem(wishlistItemId, userId);
        data.enqueue(new DelWishlistItemCallback());
    }

    public class DelWishlistItemCallback implements Callback<RemoteAPI.PuzzlewareWishlistDeleteResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareWishlistDeleteResp> call,
                            Response<RemoteAPI.PuzzlewareWishlistDeleteResp> response) {
            RemoteAPI.PuzzlewareWishlistDeleteResp reminderData = response.body();
            if (MwUtils.isSuccessCode(response.code()) && reminderData != null) {
                if (puzzleware != null) {
                    // Read when the response arrives, so the notified listeners are whichever are
                    // registered then; a null list skips them all.
                    ArrayList listeners = puzzleware.statusListeners;
                    if (listeners != null) {
                        for (PuzzlewareMW.MwStatusListener listener
                                : (ArrayList<PuzzlewareMW.MwStatusListener>) listeners) {
                            // wishlistItemId is read from the request at response time, not when
                            // execute ran.
                            listener.onWishlistItemDeleted(wishlistItemId);
                        }
                    }
                }
            } else {
                Log.w("TVBoxCoreDelWishlistItemRequest", "No wishlist del!");
                if (puzzleware != null) {
                    Log.w("TVBoxCore", "No delWishlistItem!");
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareWishlistDeleteResp> call, Throwable t) {
            // Cancelled calls end without any log line.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No wishlist del! ("), ")", "TVBoxCoreDelWishlistItemRequest");
                if (puzzleware != null) {
                    Log.w("TVBoxCore", "No delWishlistItem!");
                }
            }
        }
    }
}
