/*
 * Scrolls the season list to the adapter's selected index as it stands when run.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

internal class ScrollToSelectedSeasonRunnable(private val observer: SeasonsObserver) : Runnable {

    override fun run() {
        observer.owner.listSeasons.scrollToPosition(observer.owner.seasonAdapter.selectedItemIdx)
    }

}
