/*
 * Turns clicks on an EPG row into actions, chosen by the id of the clicked view: play, toggle the
 * notification, toggle the recording, or open and close the row. A double click on the row always
 * plays the entry.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener

class EpgItemClickListener(private val holder: BaseEpgPlayFragment.EpgViewHolder) : OnDoubleClickListener() {
    override fun onSingleItemClick(v: View) {
        when (v.id) {
            // epgInVh must be set before any click, or the !! throws.
            R.id.play -> holder.runEpg(holder.epgInVh!!)
            // нажатие на индикатор воспроизведения не обрабатывается
            R.id.ivIndicatorPlay -> {}
            R.id.addNotificationLayout, R.id.ivNotificationIndicator ->
                holder.fragment.setOrRemoveNotification(holder.epgInVh!!, holder.epgInVh?.notification == null)
            R.id.addRecordLayout -> holder.fragment.setOrRemoveRecord(holder.epgInVh!!)
            else -> if (holder.position == holder.fragment.mAdapter!!.openPos)
                holder.fragment.mAdapter!!.setOpenItem(-1)
            else
                holder.fragment.mAdapter!!.setOpenItem(holder.position)
        }
    }

    override fun onDoubleItemClick(v: View) = holder.runEpg(holder.epgInVh!!)
}
