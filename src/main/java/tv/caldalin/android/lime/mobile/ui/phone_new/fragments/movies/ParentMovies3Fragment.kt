/*
 * A parent screen that holds only a menu part: the fragment given to newInstance is returned as
 * the menu and placed in parentFrameMenu3, and no content fragment is ever supplied. The layout
 * and the hidden filter are fixed in the initializer, so they are in place before any lifecycle
 * call.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment

/**
 * The phone's film screen: the film's player and card (MovieItemPlayFragment) as its menu part.
 */
class ParentMovies3Fragment : BaseParentFragment() {

    init {
        filterVisibilityMode = View.GONE
        mResIdLayout = R.layout.fragment_base_parent3
    }

    override fun getMenuFragment(): BaseFragment? {
        // Returns what setMenuFragment stored; it is null for an instance made with the plain
        // constructor.
        return mMenuF
    }

    override fun getContentFragment(): BaseFragment? {
        return null
    }

    override fun getIdViewContent(): Int {
        return R.id.parentFrameContent3
    }

    override fun getIdViewMenu(): Int {
        return R.id.parentFrameMenu3
    }

    companion object {

        /**
         * Use this rather than the constructor so the menu part is set.
         */
        fun newInstance(menu: BaseFragment): BaseParentFragment {
            val fragment = ParentMovies3Fragment()
            fragment.setMenuFragment(menu)
            return fragment
        }
    }
}
