package tv.caldalin.android.lime.mobile.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a gap of the given size (px) before the first item of a horizontal list, so a row starts
 * in line with its title.
 */
class PaddingItemDecoration(private var size: Int) : RecyclerView.ItemDecoration() {

    fun setSize(size: Int) {
        this.size = size
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) size else 0
    }
}
