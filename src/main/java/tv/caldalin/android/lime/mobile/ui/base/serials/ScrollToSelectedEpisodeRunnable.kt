/*
 * Scrolls the episode list to the adapter's selected index as it stands when run.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

internal class ScrollToSelectedEpisodeRunnable(private val observer: EpisodesObserver) : Runnable {

    override fun run() {
        observer.owner.listEpisodes.scrollToPosition(observer.owner.episodesAdapter.selectedEpisodeIdx)
    }

}
