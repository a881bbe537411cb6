/*
 * Declares the HTTP GET calls that fetch media metadata: each takes the full request address
 * through @Url and adds its time range or offset as query parameters, and Gson turns the JSON
 * reply into Result. The two loadStreamUrlFromMetadata overloads differ only in whether they send
 * utcStart and utcEnd or a single offset.
 */
package tv.caldalin.android.sdk.smartmedia

import android.net.Uri

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

import tv.caldalin.android.sdk.smartmedia.data.Result

/**
 * The smart media service
 */
interface SmartMediaService {
    // metadata
    @GET
    fun loadAdvertisementFromMetadata(
        @Url path: Uri, @Query("timelineBegin") from: Long,
        @Query(value = "timelineEnd") to: Long
    )
            : Call<Result>

    // metadata
    @GET
    fun loadStreamUrlFromMetadata(
        @Url path: Uri, @Query("utcStart") from: Long,
        @Query(value = "utcEnd") to: Long
    )
            : Call<Result>

    // metadata
    @GET
    fun loadStreamUrlFromMetadata(
        @Url path: Uri, @Query(value = "offset") offset: Long?
    )
            : Call<Result>

    companion object Factory {
        // Each call builds a new Retrofit instance and a new service proxy.
        fun create(): SmartMediaService {
            // the base url is only a placeholder; every request passes its full url via @Url
            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://localhost")
                .build()
            return retrofit.create(SmartMediaService::class.java)
        }
    }
}
