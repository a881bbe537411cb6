/*
 * Abstract base for product subscription calls. Subclasses supply the Retrofit call through
 * buildCall, execute enqueues it, and PurchaseRequestFinished reports to
 * fragment.onSubscribeResult as success flag, response body and error message. All inputs are
 * final and set in the constructor. On an error status, the message is parsed from the error body
 * when possible.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Purchases a product
 */
public abstract class PurchaseRequest {
    public final RemoteAPI.PuzzlewareService service;
    public final CoreProductPurchaseFragment fragment;
    public final long productId;
    public final long offerId;
    public final long accountId;
    public final String paymentMethod;

    public PurchaseRequest(RemoteAPI.PuzzlewareService service, CoreProductPurchaseFragment fragment, long productId, long offerId,
                           long accountId, String paymentMethod) {
        this.service = service;
        this.fragment = fragment;
        this.productId = productId;
        this.offerId = offerId;
        this.accountId = accountId;
        this.paymentMethod = paymentMethod;
    }

    /**
     * buildCall runs only after service is known to be non-null, so subclasses can use service
     * directly. It must return a non-null Call, since enqueue is called on it at once.
     */
    public final Call execute() {
        if (service == null) {
            Log.w("TVBoxCorePurchaseRequest","MW service is null");
            if (fragment != null) {
                fragment.onSubscribeResult(false, null, null);
            }
            return null;
        }

        Call<RemoteAPI.PuzzlewareProductSubscribeResp> subscribeCaller = buildCall();
        subscribeCaller.enqueue(new PurchaseRequestFinished());

        return subscribeCaller;
    }

    /**
     * Builds the subscription call for this request's fields. Subclasses decide which service
     * method and which of productId, offerId, accountId and paymentMethod to use.
     */
    public abstract Call<RemoteAPI.PuzzlewareProductSubscribeResp> buildCall();

    public class PurchaseRequestFinished implements Callback<RemoteAPI.PuzzlewareProductSubscribeResp> {

        @Override
        public final void onResponse(@NonNull Call<RemoteAPI.PuzzlewareProductSubscribeResp> call, @NonNull Response<RemoteAPI.PuzzlewareProductSubscribeResp> response) {
            // With no fragment, the response is ignored completely, without logging.
            if (fragment == null) {
                return;
            }
            if (!MwUtils.isSuccessCode(response.raw().code())) {
                ResponseBody responseBody = response.errorBody();
                // An error status with no error body reports failure without a message.
                if (responseBody == null) {
                    fragment.onSubscribeResult(false, null, null);
                    return;
                }
                RemoteAPI.PuzzlewareProductApiErrorResp errorResponse = null;
                try {
                    // If parsing fails, errorResponse stays null and failure is reported with a
                    // null message. Exceptions of other types propagate.
                    errorResponse = new Gson().fromJson(responseBody.string(), RemoteAPI.PuzzlewareProductApiErrorResp.class);
                } catch (JsonSyntaxException | IOException ex) {
                    Log.w("TVBoxCorePurchaseRequest", "onResponse: " + ex.getMessage());
                }
                fragment.onSubscribeResult(false, null, errorResponse == null ? null : errorResponse.message);
                return;
            }
            // A success status passes the body on as is, which may be null.
            fragment.onSubscribeResult(true, response.body(), null);
        }

        @Override
        public final void onFailure(@NonNull Call<RemoteAPI.PuzzlewareProductSubscribeResp> call, @NonNull Throwable t) {
            // Canceled calls also land here and are reported as failures.
            Log.w("TVBoxCorePurchaseRequest", "onFailure: " + t.getMessage());
            if (fragment != null) {
                fragment.onSubscribeResult(false, null, null);
            }
        }

    }

}
