package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * A screen of two parts: a menu (such as a list) and the content it opens, side by side on a
 * tablet and one above the other on a phone. The content part is replaced as the menu is used.
 */
public abstract class BaseParentFragment extends BaseFragment {

    /**
     * The visibility of the screen's filter controls.
     */
    protected int filterVisibilityMode = View.VISIBLE;
    protected BaseFragment mMenuF;

    public BaseParentFragment() {
        super(IFrame.EMPTY);
    }

    public void setMenuFragment(BaseFragment menu) {
        mMenuF = menu;
    }

    public abstract BaseFragment getMenuFragment();

    public abstract BaseFragment getContentFragment();

    public abstract int getIdViewContent();

    public abstract int getIdViewMenu();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);
        if (view instanceof LinearLayout && BaseApp.getInstance().getAppMode() != EAppMode.TABLET_MODE) {
            // on a phone the content (such as a player) comes first, above the menu
            LinearLayout parts = (LinearLayout) view;
            parts.setOrientation(LinearLayout.VERTICAL);
            View content = parts.findViewById(getIdViewContent());
            parts.removeView(content);
            parts.addView(content, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
            for (int i = 1; i < parts.getChildCount(); i++) {
                parts.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        BaseFragment menu = getMenuFragment();
        BaseFragment content = getContentFragment();
        if (menu != null) {
            getChildFragmentManager().beginTransaction().replace(getIdViewMenu(), menu).commit();
        }
        if (content != null) {
            replaceContent(content);
        }
    }

    /**
     * Shows the fragment in the content part, in place of what it showed.
     */
    public void replaceContent(BaseFragment fragment) {
        if (isStateSaved()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(getIdViewContent(), fragment).commit();
    }

    /**
     * The screen's parts hear what happens to the screen: shown again, covered, closed.
     */
    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        for (BaseFragment part : parts()) {
            part.onFragmentUpdateData();
        }
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        for (BaseFragment part : parts()) {
            part.onFragmentHide();
        }
    }

    @Override
    public void onFragmentBack() {
        super.onFragmentBack();
        for (BaseFragment part : parts()) {
            part.onFragmentBack();
        }
    }

    private List<BaseFragment> parts() {
        List<BaseFragment> parts = new ArrayList<>();
        if (isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment && fragment.isAdded()) {
                    parts.add((BaseFragment) fragment);
                }
            }
        }
        return parts;
    }
}
