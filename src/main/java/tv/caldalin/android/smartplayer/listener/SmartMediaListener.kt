/*
 * Declares what a player asks of its metadata source: friendly track names, URL lookups by offset
 * or by a UTC start/end pair, advert loading and metadata URL checks. URL lookups can answer
 * through IMetaDataUriUpdateListener.
 */
package tv.caldalin.android.smartplayer.listener

import android.net.Uri

interface SmartMediaListener {
    fun getFriendlyNameForTrack(code: String, name: String?): String
    fun loadUrlFromMetadata(offset: Double?, callback: IMetaDataUriUpdateListener? = null)
    fun loadUrlFromMetadata(utcStart: Long, utcEnd: Long, callback: IMetaDataUriUpdateListener? = null)
    fun loadAdvertisementFromMetadata(beginDateTime: Long, endDateTime: Long)
    fun setMetadataUrl(url: Uri?)
    fun isMetadataUrl(url: Uri?): Boolean
    fun getOrCreateMetadataUrl(url: Uri?): Uri?

    interface IMetaDataUriUpdateListener {
        fun onResult(url: Uri)
        fun onError()
    }
}
