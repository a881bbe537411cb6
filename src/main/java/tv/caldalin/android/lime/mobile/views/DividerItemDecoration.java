package tv.caldalin.android.lime.mobile.views;

import android.content.Context;

/**
 * The divider drawn between the rows of the program's lists (orientation as RecyclerView's).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
