/*
 * Starts an OAuth device authorization for a client id, passing the value offline_access, and
 * reports the outcome to mw.onDeviceAuth. All fields are final and set in the constructor, so each
 * request is tied to one service, middleware and client. sendDeviceAuth enqueues the call without
 * returning it. The callback reports success with the full response only when it carries a device
 * code, a user code and a verification URI.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.BuilderUtils;

import android.text.TextUtils;
import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceAuthRequest {
    public final RemoteAPI.OauthService oauthService;
    public final PuzzlewareMW mw;
    public final String clientId;

    public DeviceAuthRequest(RemoteAPI.OauthService oauthService, PuzzlewareMW mw, String clientId) {
        this.oauthService = oauthService;
        this.mw = mw;
        this.clientId = clientId;
    }

    public final void sendDeviceAuth() {
        if (oauthService == null) {
            // mw is called without a null check here and in the callback, so it must be non-null.
            mw.onDeviceAuth(false, null);
            return;
        }

        final Call<RemoteAPI.PuzzlewareDeviceAuthResp> data = oauthService.deviceAuth(clientId, "offline_access");
        data.enqueue(new DeviceAuthCallback());
    }

    public class DeviceAuthCallback implements Callback<RemoteAPI.PuzzlewareDeviceAuthResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareDeviceAuthResp> call,
                                   Response<RemoteAPI.PuzzlewareDeviceAuthResp> response) {
            RemoteAPI.PuzzlewareDeviceAuthResp resp = response.body();
            // Example: a success response with an empty userCode fails this test and is reported
            // as false with null; TextUtils.isEmpty treats null and empty strings alike.
            if (MwUtils.isSuccessCode(response.code()) && resp != null && !TextUtils.isEmpty(resp.deviceCode)
                    && !TextUtils.isEmpty(resp.userCode) && !TextUtils.isEmpty(resp.verificationUri)) {
                mw.onDeviceAuth(true, resp);
            } else {
                Log.w("TVBoxCore", "No device auth!");
                mw.onDeviceAuth(false, null);
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareDeviceAuthResp> call, Throwable t) {
            // When call.isCanceled() is true the failure is dropped without calling mw.
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(t, new StringBuilder("No device auth! ("), ")", "TVBoxCore");
                mw.onDeviceAuth(false, null);
            }
        }
    }
}
