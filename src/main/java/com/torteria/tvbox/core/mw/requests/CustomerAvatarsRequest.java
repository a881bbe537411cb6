/*
 * Retrieves the customer avatars and passes the list, or null when anything fails, to the
 * middleware's onNotificationsResult. execute enqueues the Retrofit call and returns it so it can
 * be cancelled, and returns null when no service is set. No success flag is passed, so a null
 * argument is the only failure signal.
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

public class CustomerAvatarsRequest {
    public RemoteAPI.PuzzlewareService service;
    /**
     * Any non-null value is cast to PuzzlewareMW; null disables reporting.
     */
    public RequestFinished puzzleware;

    public final Call execute() {
        if (service == null) {
            // The null result is delivered synchronously here, before execute returns null.
            if (puzzleware != null) {
                ((PuzzlewareMW) puzzleware).onNotificationsResult(null);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> data = service.getCustomerAvatars();
        data.enqueue(new CustomerAvatarsCallback());

        return data;
    }

    public interface RequestFinished {
    }

    public class CustomerAvatarsCallback implements Callback<RemoteAPI.PuzzlewareCustomerAvatarsResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> call,
                                   Response<RemoteAPI.PuzzlewareCustomerAvatarsResp> response) {
            RemoteAPI.PuzzlewareCustomerAvatarsResp resp = response.body();
            // Both an unsuccessful code and a missing body fall to the else branch, since Retrofit
            // leaves the body null for error responses.
            if (MwUtils.isSuccessCode(response.code()) && resp != null) {
                if (puzzleware != null) {
                    ((PuzzlewareMW) puzzleware).onNotificationsResult(resp.avatars);
                }
            } else {
                Log.w("TVBoxCoreCustomerAvatarsRequest", "No avatars!");
                if (puzzleware != null) {
                    ((PuzzlewareMW) puzzleware).onNotificationsResult(null);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> call, Throwable t) {
            // Nothing is logged or reported when call.isCanceled() is true.
            if (!call.isCanceled()) {
                // The throwable is logged under the class tag before the null result goes to the
                // listener.
                BuilderUtils.logThrowable(t, new StringBuilder("No avatars! ("), ")", "TVBoxCoreCustomerAvatarsRequest");
                if (puzzleware != null) {
                    ((PuzzlewareMW) puzzleware).onNotificationsResult(null);
                }
            }
        }
    }
}
