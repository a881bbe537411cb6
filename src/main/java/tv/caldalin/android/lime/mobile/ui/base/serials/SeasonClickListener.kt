/*
 * Marks one season row as selected and redraws every row. It then passes the position to
 * onItemClicked.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.view.View

internal class SeasonClickListener(private val adapter: BaseNewSerialFragment.SeasonAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.selectedItemIdx = position
        adapter.notifyDataSetChanged()
        adapter.onItemClicked(position)
    }
}
