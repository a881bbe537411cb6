/*
 * Fetches product groups for a customer and language, optionally narrowed by product, group, item
 * and count. It reports to the fragment through RequestFinished.onResult(message, list, success).
 * fragment is declared as CoreProductBaseFragment but cast to RequestFinished, so it must
 * implement that interface. On an error status, the server's message is pulled from the error body
 * when it parses. Unlike the notification and EPG requests, a canceled call is reported here too,
 * as a failure.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductGroupsRequest {

    public long customerId;
    public String language;
    /**
     * These boxed fields may be left null, unlike customerId. How a null reaches the server
     * depends on the service method.
     */
    public Long productId;
    public Long groupId;
    public Long itemId;
    public Integer count;

    public RemoteAPI.PuzzlewareService service;
    public CoreProductBaseFragment fragment;

    /**
     * Returns the enqueued Call, or null when no service is set. In that case onResult(null, null,
     * false) reaches the fragment synchronously.
     */
    public final Call execute() {
        if (service == null) {
            Log.w("TVBoxCore","MW service is null");
            if (fragment != null) {
                ((RequestFinished) fragment).onResult(null,null, false);
            }
            return null;
        }

        Call<List<RemoteAPI.PuzzlewareProductGroupResp>> caller = service.getProductGroups(customerId, language, productId, groupId, itemId, count);
        caller.enqueue(new ProductGroupsRequestCallback());
        return caller;
    }

    public interface RequestFinished {
        public void onResult(String message, List<RemoteAPI.PuzzlewareProductGroupResp> productGroupRespList, boolean isSuccess);
    }

    public class ProductGroupsRequestCallback implements Callback<List<RemoteAPI.PuzzlewareProductGroupResp>> {

        @Override
        public final void onResponse(@NonNull Call<List<RemoteAPI.PuzzlewareProductGroupResp>> call, @NonNull Response<List<RemoteAPI.PuzzlewareProductGroupResp>> response) {
            List<RemoteAPI.PuzzlewareProductGroupResp> productGroupRespList = response.body();
            int code = response.raw().code();
            // A non-success status reports failure. The message comes from the parsed error body;
            // it is null when there is no error body, the body fails to parse, or parsing yields
            // no object.
            if (!MwUtils.isSuccessCode(code)) {
                Log.w("TVBoxCore", "onResponse: Failed " + code);
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    RemoteAPI.PuzzlewareProductApiErrorResp errorResponse = null;
                    try {
                        // Only JsonSyntaxException and IOException are caught here. Any other
                        // exception from parsing propagates out of onResponse.
                        errorResponse = new Gson().fromJson(responseBody.string(), RemoteAPI.PuzzlewareProductApiErrorResp.class);
                    } catch (JsonSyntaxException | IOException ex) {
                        Log.w("TVBoxCore", "onResponse: " + ex.getMessage());
                    }
                    if (fragment != null) {
                        ((RequestFinished) fragment).onResult(errorResponse == null ? null : errorResponse.message, null, false);
                    }
                } else if (fragment != null) {
                    ((RequestFinished) fragment).onResult(null, null, false);
                }
                return;
            }
            // A success code is reported as success even when the body is null, for example on an
            // empty reply, so the list passed on may be null.
            if (fragment != null) {
                ((RequestFinished) fragment).onResult(null, productGroupRespList, true);
            }
        }

        @Override
        public final void onFailure(@NonNull Call<List<RemoteAPI.PuzzlewareProductGroupResp>> call, @NonNull Throwable t) {
            // A canceled call also reaches this point and is reported as a plain failure, with no
            // way to tell it apart.
            Log.w("TVBoxCore", "onFailure: " + t.getMessage());
            if (fragment != null) {
                ((RequestFinished) fragment).onResult(null, null, false);
            }
        }
    }
}
