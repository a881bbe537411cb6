/*
 * On every non-empty season list, picks the selected season and pushes the list to the adapter. It
 * then posts a scroll to that season and asks the view model for its episodes. An empty list hides
 * the pay-or-play button instead.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.os.Handler
import android.view.View

import androidx.lifecycle.Observer

import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain

internal class SeasonsObserver(internal val owner: BaseNewSerialFragment): Observer<List<SerialSeasonDomain>> {

    override fun onChanged(seasons: List<SerialSeasonDomain>) {

        if (seasons != null && !seasons.isEmpty()) {
            var selectedSeasonRelated = false

            // An id of zero or less counts as unset and takes the first season's id.
            owner.selectedSeasonId = if (owner.selectedSeasonId <= 0) seasons[0].metaContent.id else owner.selectedSeasonId

            val size = seasons.size
            for (i in 0 until size) {
                val seasonMeta = seasons.get(i).metaContent
                if (seasonMeta.id == owner.selectedSeasonId) {
                    owner.seasonAdapter.selectedItemIdx = i
                    selectedSeasonRelated = true
                    break
                }
            }

            // Reached when the stored id matches no season. For example, id 7 against seasons [3,
            // 4] resets the selection to index 0 and id 3.
            if (!selectedSeasonRelated) {
                owner.seasonAdapter.selectedItemIdx = 0
                owner.selectedSeasonId = seasons.get(0).metaContent.id
            }

            owner.seasonAdapter.setList(seasons)
            Handler().post(ScrollToSelectedSeasonRunnable(this))

            owner.viewModel.loadEpisodes(owner.selectedSeasonId)

        } else {
            owner.btnMoviePayOrPlay.visibility = View.GONE
        }
    }
}
