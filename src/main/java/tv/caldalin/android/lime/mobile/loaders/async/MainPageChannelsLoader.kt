/*
 * Builds the ordered channel list for the main page on a loader background thread. When
 * isFavouritesFirst is set, favourite ids come first, followed by top channel ids not already
 * included. Each id is resolved against all database channels sorted by numeric id, and ids with
 * no match are dropped.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context

import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader

class MainPageChannelsLoader
(context: Context, private var isFavouritesFirst: Boolean) : BaseAsyncTaskLoader<List<ChannelDomain>>(context) {


    override fun loadInBackgroundCustom(): List<ChannelDomain> {

        val topChannels = ChannelWorker.loadTopChannelsIds(context)

        val allChannelsCursor = ChannelWorker.getChannelsCursor(context)
        val all = ChannelDomain.getList(allChannelsCursor)
        ChannelDomain.sortByNumId(all)

        // Keeps insertion order and ignores duplicates; e.g. favourites [5, 2] with top [2, 7]
        // give 5, 2, 7.
        val toShow = LinkedHashSet<Long?>()

        if (isFavouritesFirst) {
            ContentWorker.getFavorites(context, "Channels")?.forEach {
                toShow.add(it?.contentId)
            }
        }
        val topTmp = topChannels.map{it -> it.id}.toMutableList()
        topTmp.removeAll(toShow)
        toShow.addAll(topTmp)

        // Each id scans the whole sorted list, so the first channel with that id is used.
        return toShow
            .asSequence().mapNotNull { channelId ->
                all.firstOrNull { it.channel.id == channelId }
            }.toList()

    }

}
