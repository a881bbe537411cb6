/*
 * Gives a frame a blank screen: its view is an empty FrameLayout. It sets no title string or title
 * resource, so showing it leaves the toolbar title as it was.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.fake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * A screen with nothing on it, covering what lies below.
 */
public class EmptyFragment extends BaseFragment {

    public EmptyFragment() {
        super(IFrame.EMPTY);
    }

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
