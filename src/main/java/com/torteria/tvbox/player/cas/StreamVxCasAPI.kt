package com.torteria.tvbox.player.cas

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * The StreamVx CAS key service. Its base URL is the channel's live_drm_addr URI; the query
 * parameters of that URI travel in the query map, and the content id (the channel's aux_id) names
 * the key resource.
 */
object StreamVxCasAPI {
    interface CasService {
        @GET("{contentId}")
        fun getCasKey(@Path("contentId") contentId: String?, @QueryMap params: Map<String, String?>): Call<CasData?>
    }

    /**
     * A control word as hex strings.
     */
    class CasKey(var value: String? = null, var iv: String? = null)

    /**
     * renewPeriod is in milliseconds.
     */
    class CasKeyData(var activeKey: CasKey? = null, var nextKey: CasKey? = null, var activeKeyID: String? = null, var renewPeriod: Long = 0L)

    class CasData(var data: CasKeyData? = null)
}
