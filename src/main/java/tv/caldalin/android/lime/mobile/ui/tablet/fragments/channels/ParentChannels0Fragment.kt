package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment

/**
 * The channels screen: the channel list as the menu, and the programme guide and player of the
 * chosen channel as the content (the list opens it there).
 */
class ParentChannels0Fragment : BaseParentFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_base_parent0
    }

    override fun getMenuFragment(): BaseFragment? = mMenuF

    override fun getContentFragment(): BaseFragment? = null

    override fun getIdViewContent(): Int = R.id.parentFrameContent0

    override fun getIdViewMenu(): Int = R.id.parentFrameMenu0

    companion object {
        fun newInstance(menu: BaseFragment): BaseParentFragment {
            val fragment = ParentChannels0Fragment()
            fragment.setMenuFragment(menu)
            return fragment
        }
    }
}
