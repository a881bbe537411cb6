/*
 * Compares two MetaContentDomain lists for RecyclerView's DiffUtil. Items match when their
 * metaContent ids are equal.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

class MetaContentDiffUtilCallback : DiffUtil.Callback() {

    private val newData: List<MetaContentDomain> = ArrayList()
    private val oldData: List<MetaContentDomain> = ArrayList()

    override fun getOldListSize(): Int = oldData.size

    override fun getNewListSize(): Int = newData.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newData[newItemPosition].metaContent.id == oldData[oldItemPosition].metaContent.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Every pair matched by id counts as unchanged, so content edits alone never trigger a
        // change notification.
        return true
    }

}
