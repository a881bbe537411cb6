/*
 * Requests an OAuth token through oauthService with one of three grant styles and passes the
 * outcome to mw.onTokenResult as success flag, token response and error response. All inputs are
 * final and set in the constructor, so each instance describes one login attempt. performLogin
 * enqueues the call and LoginCallback reports back. mw is used without a null check on every path,
 * so it must be non-null or a NullPointerException follows.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRequest {
    /**
     * When set, the password grant goes through macLogin instead of login. It has no effect when
     * deviceFlow is true.
     */
    public final boolean useMac;
    @NonNull
    public final String clientId;
    @Nullable
    public final String username;
    @Nullable
    public final String password;
    public final RemoteAPI.OauthService oauthService;
    public final PuzzlewareMW mw;
    /**
     * Takes priority over useMac. When true, the device code from deviceAuth is sent in place of
     * username and password.
     */
    public final boolean deviceFlow;
    public final RemoteAPI.PuzzlewareDeviceAuthResp deviceAuth;

    // Constructor
    public LoginRequest(
            final RemoteAPI.OauthService oauthService,
            final PuzzlewareMW middleware,
            final boolean isDeviceFlow,
            final RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp,
            @Nullable final String name,
            @Nullable final String pass,
            final boolean isUseMac,
            @NonNull final String id
    ) {
        this.oauthService = oauthService;
        this.mw = middleware;
        this.deviceFlow = isDeviceFlow;
        this.deviceAuth = deviceAuthResp;
        this.username = name;
        this.password = pass;
        this.clientId = id;
        this.useMac = isUseMac;
    }

    // Logs the user in, either by device code or by username and password
    public final void performLogin() {
        // Check for network service
        if (oauthService == null) {
            // No network service, finish with error
            mw.onTokenResult(false, null, null);
            return;
        }
        // Sanity checks
        final String deviceCode = ((deviceAuth != null) && (deviceAuth.deviceCode != null)) ? deviceAuth.deviceCode : "";
        final String password = this.password == null ? "" : this.password;
        // Construct call
        Call<RemoteAPI.PuzzlewareTokenResp> loginCall = deviceFlow ?
                oauthService.login(clientId, "urn:ietf:params:oauth:grant-type:device_code", deviceCode, "offline_access") :
                useMac ?
                        oauthService.macLogin(clientId, "password", username, password, "offline_access") :
                        oauthService.login(clientId, "password", username, password, "offline_access");
        // Start call
        loginCall.enqueue(new LoginRequest.LoginCallback());
    }

    public class LoginCallback implements Callback<RemoteAPI.PuzzlewareTokenResp> {
        @Override
        public final void onResponse(@NonNull Call<RemoteAPI.PuzzlewareTokenResp> call, @NonNull Response<RemoteAPI.PuzzlewareTokenResp> response) {
            RemoteAPI.PuzzlewareTokenResp tokenResp = response.body();
            // Check for success
            if (MwUtils.isSuccessCode(response.raw().code()) && tokenResp != null && tokenResp.accessToken != null) {
                mw.onTokenResult(true, tokenResp, null);
            } else {
                // HTTP error, or no error specified
                Log.w("TVBoxCore","No token!");
                RemoteAPI.PuzzlewareTokenErrResp errResp = null;
                try {
                    // For a 2xx reply errorBody() is null, so string() throws and is caught,
                    // leaving errResp null. An error body that Gson cannot parse also leaves it
                    // null. Either way the failure is still reported.
                    errResp = (new Gson()).fromJson(response.errorBody().string(), RemoteAPI.PuzzlewareTokenErrResp.class);
                } catch (Exception parseEx) {
                    // Ignore
                }
                mw.onTokenResult(false, null, errResp);
            }
        }

        @Override
        public final void onFailure(@NonNull Call<RemoteAPI.PuzzlewareTokenResp> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCore", "No token! ("+t.getMessage()+")");
                mw.onTokenResult(false, null, null);
            }
        }
    }
}
