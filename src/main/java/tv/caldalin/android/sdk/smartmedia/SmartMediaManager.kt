/*
 * Works out the metadata.json address that belongs to a media URL and fetches that metadata
 * through SmartMediaService to get advertisement timeline events or a stream URL. Each load call
 * enqueues an asynchronous request and reports back through one of the two listener interfaces.
 * onResult is called on a non-null body, and onError on a null body or a transport failure. The
 * advertisement load also keeps the last timeline in timeLineEvents, which callers share through
 * the single instance held by the companion object.
 */
package tv.caldalin.android.sdk.smartmedia

import android.net.Uri
import android.text.TextUtils
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.caldalin.android.sdk.smartmedia.data.Event
import tv.caldalin.android.sdk.smartmedia.data.Result

/**
 * The smart media class helper
 */
class SmartMediaManager {

    private val TAG: String = "SmartMediaManager"
    /**
     * Created once per manager; when it is null, every load call is skipped and its listener is
     * never called.
     */
    private var service: SmartMediaService? = SmartMediaService.create()

    /**
     * Set only by loadAdvertisement: the last loaded timeline events, or null after a failed load;
     * it can also be null after a successful load whose body has no timeline.
     */
    var timeLineEvents: List<Event>? = null
        private set

    // Get metadata
    fun getMetadataUrl(url: Uri): Uri {
        val builder = Uri.Builder()
        builder.scheme(url.scheme).authority(url.authority).path(url.path)
        val result = builder.build()
        val parts = "/".toRegex().split(result.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (parts.size > 1) {
            if (parts[parts.size - 1].equals("metadata.json", ignoreCase = true)) {
                // The original url is returned here, so only this branch keeps its query.
                return url
            } else {
                val resultUrl = parts.copyOf(parts.size - 1)
                return Uri.parse(TextUtils.join("/", resultUrl) + "/metadata.json")
            }
        }
        // Reached when the rebuilt string has no slash to split on.
        return Uri.EMPTY
    }

    /**
     * Uses the same split as getMetadataUrl and is true only when the last non-empty part equals
     * metadata.json, ignoring case.
     */
    fun isMetadataUrl(url: Uri): Boolean {
        val builder = Uri.Builder()
        builder.scheme(url.scheme).authority(url.authority).path(url.path)
        val result = builder.build()
        val parts = "/".toRegex().split(result.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return parts.size > 1 && parts[parts.size - 1].equals(
            "metadata.json",
            ignoreCase = true
        )

    }

    // meta data
    fun loadAdvertisement(url: Uri, beginTime: Long, endTime: Long, callback: IAdvMetaDataListener) {
        service?.loadAdvertisementFromMetadata(url, beginTime, endTime)?.enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // A null body covers both an empty reply and an unsuccessful HTTP status, and both
                // go to onError.
                val result = response.body()
                if (result != null) {
                    timeLineEvents = result.timeline?.events
                    Log.d(TAG, "Loaded adv positions: $result")
                    // The listener always receives a non-null list, which is empty when the
                    // timeline or its events are missing.
                    callback.onResult(result.timeline?.events ?: ArrayList())
                } else {
                    timeLineEvents = null
                    Log.w(TAG, "Adv positions loading error")
                    callback.onError()
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                timeLineEvents = null
                Log.w(TAG, "Adv positions loading error${t.message}")
                callback.onError()
            }
        })
    }

    // meta data
    fun loadStreamUrl(url: Uri, beginTime: Long, endTime: Long, callback: IUrlMetaDataListener) {
        Log.d(TAG, "loadStreamUrl, beginTime $beginTime, beginTime $endTime")
        service?.loadStreamUrlFromMetadata(url, beginTime, endTime)?.enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                val result = response.body()
                if (result != null) {
                    var streamUrl: Uri? = url
                    // Only the first variant is used; with no variants, or a first variant without
                    // a url, the requested url is returned unchanged.
                    if (!result.variants.isNullOrEmpty()) {
                        streamUrl =
                            result.variants!![0].url?.let { Uri.parse(it) } ?: url
                    }
                    Log.d(TAG, "Loaded stream url: $streamUrl")
                    callback.onResult(streamUrl ?: Uri.EMPTY)
                } else {
                    Log.w(TAG, "stream url loading error")
                    callback.onError()
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                Log.w(TAG, "stream url loading error${t.message}")
                callback.onError()
            }
        })
    }

    // meta data
    fun loadStreamUrl(url: Uri, offset: Double?, callback: IUrlMetaDataListener) {
        // toLong truncates toward zero, so 12.9 becomes 12; a null offset stays null, and Retrofit
        // leaves the offset query parameter out.
        val longOffset = offset?.toLong()
        Log.d(TAG, "loadStreamUrl, longOffset$longOffset")
        service?.loadStreamUrlFromMetadata(url, longOffset)
            ?.enqueue(object : Callback<Result> {
                override fun onResponse(call: Call<Result>, response: Response<Result>) {
                    val result = response.body()
                    if (result != null) {
                        var streamUrl: Uri? = url
                        if (!result.variants.isNullOrEmpty()) {
                            streamUrl = result.variants!![0].url?.let {
                                Uri.parse(it)
                            } ?: url
                        }
                        Log.d(TAG, "Loaded stream url: $streamUrl")
                        callback.onResult(streamUrl ?: Uri.EMPTY)
                    } else {
                        Log.w(TAG, "stream url loading error")
                        callback.onError()
                    }
                }

                override fun onFailure(call: Call<Result>, t: Throwable) {
                    Log.w(TAG, "stream url loading error${t.message}")
                    callback.onError()
                }
            })
    }

    interface IAdvMetaDataListener {
        fun onResult(events: List<Event>)
        fun onError()
    }

    interface IUrlMetaDataListener {
        fun onResult(url: Uri)
        fun onError()
    }

    companion object {
        var ADV_TAG_SCHEME = "urn:scte:scte35:2013:bin"
            private set

        /**
         * Created eagerly when the companion is initialized, so instance always returns this same
         * object.
         */
        private val mInstance = SmartMediaManager()

        val instance: SmartMediaManager
            @Synchronized get() = mInstance
    }

}
