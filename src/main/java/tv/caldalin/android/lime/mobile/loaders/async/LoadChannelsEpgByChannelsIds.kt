/*
 * A background IntentService that asks ChannelWorker which channels need updating, then loads EPG
 * data for them. Each intent is handled on the service's worker thread, and its contents are
 * ignored; newIntent only builds the start intent.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.app.IntentService
import android.content.Context
import android.content.Intent

import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO

class LoadChannelsEpgByChannelsIds : IntentService(LoadChannelsEpgByChannelsIds::class.java.name) {

    override fun onHandleIntent(intent: Intent?) {

        // A null channel list means nothing is loaded for this intent.
        val channelDomains = ChannelWorker.getChannelsToUpdate(applicationContext, MetaDataManager.getFactoryDAO()?.channelDAO as ChannelDAO)
        if (channelDomains != null) {
            ChannelWorker.loadChannelsEpgByChannelsIds(applicationContext, channelDomains)
        }
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, LoadChannelsEpgByChannelsIds::class.java)
        }
    }
}
