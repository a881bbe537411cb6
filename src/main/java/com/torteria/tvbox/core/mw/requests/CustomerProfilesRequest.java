/*
 * Loads the customer's profiles and reports them to mw.onCustomerProfiles with a success flag.
 * sendCustomerProfiles enqueues the Retrofit call and returns it for cancelling. When no service
 * is set, it reports failure and returns null. A response only counts as successful when it
 * carries at least one profile.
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

/**
 * Request for customer profiles
 *
 */
public class CustomerProfilesRequest {
    /**
     * mw receives all results directly with no cast; if it is null, only log output remains.
     */
    public PuzzlewareMW mw;
    public RemoteAPI.PuzzlewareService service;

    /**
     * Fields are filled after construction; mw and service start out null.
     */
    public CustomerProfilesRequest() {

    }

    public final Call sendCustomerProfiles() {
        if (service == null) {
            if (mw != null) {
                mw.onCustomerProfiles(null, false);
            }
            return null;
        }

        final Call<RemoteAPI.PuzzlewareCustomerProfilesResp> data = service.getCustomerProfiles();
        data.enqueue(new CustomerProfilesCallback());

        return data;
    }

    public class CustomerProfilesCallback implements Callback<RemoteAPI.PuzzlewareCustomerProfilesResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareCustomerProfilesResp> call,
                                   Response<RemoteAPI.PuzzlewareCustomerProfilesResp> response) {
            RemoteAPI.PuzzlewareCustomerProfilesResp resp = response.body();
            // Example: a success code whose body has an empty customerProfiles list still goes to
            // the else branch. It is logged and reported as null with false, so the caller never
            // sees an empty list flagged as success.
            if (MwUtils.isSuccessCode(response.code()) && resp != null
                    && resp.customerProfiles != null && resp.customerProfiles.size() >= 1) {
                if (mw != null) {
                    mw.onCustomerProfiles(resp.customerProfiles, true);
                }
            } else {
                Log.w("TVBoxCoreCustomerProfilesRequest", "No customer profiles!");
                if (mw != null) {
                    mw.onCustomerProfiles(null, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareCustomerProfilesResp> call, Throwable t) {
            // When call.isCanceled() is true the failure is neither logged nor passed to mw.
            if (!call.isCanceled()) {
                // An uncancelled failure is logged with its throwable and then reported exactly
                // like a rejected response.
                BuilderUtils.logThrowable(t, new StringBuilder("No customer profiles! ("), ")", "TVBoxCoreCustomerProfilesRequest");
                if (mw != null) {
                    mw.onCustomerProfiles(null, false);
                }
            }
        }
    }
}
