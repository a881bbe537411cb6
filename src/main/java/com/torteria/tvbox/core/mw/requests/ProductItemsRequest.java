/*
 * Loads the product items of one group in a language and reports to RequestFinished.onItemsLoaded.
 * The second argument is a cancellation flag, not a success flag. Failures pass a null list with
 * call.isCanceled(); a success status passes the body with false, even if the body is null.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductItemsRequest {

    public long groupId;
    public String language;

    public RemoteAPI.PuzzlewareService service;
    public RequestFinished listener;

    /**
     * Returns the enqueued Call, or null when no service is set. In that case onItemsLoaded(null,
     * false) is delivered synchronously.
     */
    public final Call execute() {
        if (service == null) {
            Log.w("TVBoxCoreProductItemsRequest","MW service is null");
            if (listener != null) {
                listener.onItemsLoaded(null, false);
            }
            return null;
        }

        Call<List<RemoteAPI.PuzzlewareProductItemResp>> caller = service.getProductItems(groupId, language);
        caller.enqueue(new ProductItemsRequestCallback());
        return caller;
    }

    public interface RequestFinished {
        /**
         * isCanceled is true only when the call itself was canceled, which lets the listener skip
         * error handling for cancellations.
         */
        public void onItemsLoaded(List<RemoteAPI.PuzzlewareProductItemResp> productItemRespList, boolean isCanceled);
    }

    public class ProductItemsRequestCallback implements Callback<List<RemoteAPI.PuzzlewareProductItemResp>> {

        @Override
        public final void onResponse(@NonNull Call<List<RemoteAPI.PuzzlewareProductItemResp>> call, @NonNull Response<List<RemoteAPI.PuzzlewareProductItemResp>> response) {
            List<RemoteAPI.PuzzlewareProductItemResp> productItemRespList = response.body();
            int code = response.raw().code();
            if (!MwUtils.isSuccessCode(code)) {
                Log.w("TVBoxCoreProductItemsRequest", "onResponse: Failed " + code);
                if (listener != null) {
                    listener.onItemsLoaded(null, call.isCanceled());
                }
                return;
            }
            if (listener != null) {
                listener.onItemsLoaded(productItemRespList, false);
            }
        }

        @Override
        public final void onFailure(@NonNull Call<List<RemoteAPI.PuzzlewareProductItemResp>> call, @NonNull Throwable t) {
            Log.w("TVBoxCoreProductItemsRequest", "onFailure: " + t.getMessage());
            if (listener != null) {
                // A canceled call is still reported, with isCanceled true. Other failures report
                // false.
                listener.onItemsLoaded(null, call.isCanceled());
            }
        }
    }
}
