/*
 * Declares three form-encoded Retrofit POST calls. Two hit the same token endpoint, one trading an
 * authorization code and the other a refresh token for a MagticomToken. The third posts an access
 * token to /ott and returns the raw response body as a String.
 */
package com.fenronix.testauthorize

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import tv.caldalin.android.lime.mobile.model.MagticomToken

interface MagticomService {
    @FormUrlEncoded
    @POST("/ott")
    fun authUser(@Field("access_token") token: String): Call<String>

    /**
     * The defaults let callers pass only the code; grant_type and redirect_uri are filled in
     * automatically.
     */
    @FormUrlEncoded
    @POST("/auth/oauth/token")
    fun checkUser(
        @Field("code") code: String,
        @Field("grant_type") type: String = "authorization_code",
        @Field("redirect_uri") redirect_uri: String = "magtenticator://auth"
    ): Call<MagticomToken>

    /**
     * This call differs from checkUser only in its fields: it sends a refresh_token and uses a
     * different grant_type.
     */
    @FormUrlEncoded
    @POST("/auth/oauth/token")
    fun updateUser(
        @Field("refresh_token") token: String,
        @Field("grant_type") type: String = "refresh_token"
    ): Call<MagticomToken>

}
