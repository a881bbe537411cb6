/*
 * Handles each new episode list for the fragment and ignores empty lists. On the first list it
 * picks the episode to select, using the first one when the stored id is unset or not found. It
 * then loads that episode through the view model and posts a scroll to its row. Later lists only
 * refresh the adapter with the current selection.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.os.Handler

import androidx.lifecycle.Observer

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

internal class EpisodesObserver(internal val owner: BaseNewSerialFragment): Observer<List<MetaContentDomain>> {

    override fun onChanged(episodes: List<MetaContentDomain>) {

        if (episodes.size > 0) {
            if (owner.isEpisodesLoadedFirstTime) {

                // An id of zero or less counts as unset. For example, id 0 with episodes [41, 42]
                // becomes 41.
                owner.selectedEpisodeId = if (owner.selectedEpisodeId <= 0) episodes[0].metaContent.id else owner.selectedEpisodeId

                // get the item of episodes list
                var selectedEpisode = episodes[0]
                var selectedEpisodeRelated = false
                for (episode in episodes) {
                    if (episode.metaContent.id == owner.selectedEpisodeId) {
                        selectedEpisode = episode
                        selectedEpisodeRelated = true
                        break
                    }
                }

                var episodeToLoad = if (selectedEpisodeRelated) selectedEpisode else episodes[0]

                owner.selectedEpisodeId = episodeToLoad.metaContent.id

                owner.episodesAdapter.updateData(episodes, owner.selectedEpisodeId)
                owner.viewModel.loadEpisode(episodeToLoad)
                owner.isEpisodesLoadedFirstTime = false

                if (owner.episodesAdapter.selectedEpisodeIdx != -1) {
                    // The scroll is posted, not run at once, so it happens after this callback
                    // returns and uses the adapter's index as it stands then.
                    Handler().post(ScrollToSelectedEpisodeRunnable(this))
                }
            } else {
                owner.episodesAdapter.updateData(episodes, owner.selectedEpisodeId)
            }
        }
    }
}
