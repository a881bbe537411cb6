/*
 * Builds the main page's movie list in the background. It reads matching rows from the local
 * content store, filtered by the saved genre ids and the stored maximum access level. It then
 * fetches those entries by id from the backend and returns them in the local order.
 * loadInBackgroundCustom runs loadRecommended first, then the backend lookup.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context

import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class MainPageMoviesLoader(
        context: Context,
        private val mGenresIds: LongArray) : BaseAsyncTaskLoader<List<MetaContentDomain>>(context) {

    override fun loadInBackgroundCustom(): List<MetaContentDomain> {
        return loadRecommendedFromBackend()
    }

    protected fun loadRecommended(): List<MetaContentDomain> {
        val result = ArrayList<MetaContentDomain>()
        val maxAccessLevelId = PreferenceUtils.getLong("key_max_level_id",
                AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)
        val cursor = ContentWorker.getMetaContentByGenresAndAccessLevelCursor(context, mGenresIds, maxAccessLevelId)
        // Moves before the first row so the first moveToNext lands on row 0. An empty cursor skips
        // the loop because 0..-1 is empty, and five rows give indices 0..4.
        cursor.moveToPosition(-1)
        for (i in 0..Math.min(10, cursor.count - 1)) {
            cursor.moveToNext()
            result.add(MetaContentDomain(context.contentResolver, cursor))
        }
        cursor.close()
        return result
    }

    // Replaces the locally stored entries with the backend's data, keeping the local order
    protected fun loadRecommendedFromBackend(): List<MetaContentDomain> {
        val recommended = loadRecommended()
        // With no local rows there are no ids to send, so the backend call is skipped.
        if (recommended.isEmpty()) {
            return recommended
        }
        val contentIds = recommended.map { it.metaContent.id }
        val backendContent = ContentWorker.loadMetaContentByIds(context, contentIds)
        val backendIdToContent = backendContent.map { it.id to it }.toMap()
        return recommended.map { MetaContentDomain(backendIdToContent[it.metaContent.id]) }
    }
}
