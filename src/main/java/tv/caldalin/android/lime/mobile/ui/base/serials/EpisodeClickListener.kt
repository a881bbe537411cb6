/*
 * Marks one episode row as selected and redraws every row. It then passes the position to
 * onItemClicked.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.view.View

internal class EpisodeClickListener(private val adapter: BaseNewSerialFragment.EpisodesAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.selectedEpisodeIdx = position
        adapter.notifyDataSetChanged()
        adapter.onItemClicked(position)
    }
}
