/*
 * Acts as a parent with no menu and a single content fragment, both mapped to one frame.
 * newInstance keeps the given content in a field, and getContentFragment hands it back to the
 * base. The layout is set in onCreate.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment

/**
 * A channel's programme guide and player opened on their own, over the screen they came from.
 */
class ParentChannels2Fragment : BaseParentFragment() {

    /**
     * Set only by newInstance. It is held in a field rather than in the arguments.
     */
    private var content: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate; this layout holds the parentFrameContent2 frame used below.
        mResIdLayout = R.layout.fragment_base_parent2
    }

    override fun getMenuFragment(): BaseFragment? = null

    override fun getContentFragment(): BaseFragment? = content

    override fun getIdViewContent(): Int = R.id.parentFrameContent2

    /**
     * Menu and content share one frame. The menu fragment is always null, so only the content is
     * placed there.
     */
    override fun getIdViewMenu(): Int = R.id.parentFrameContent2

    companion object {
        fun newInstance(content: BaseFragment): BaseFragment {
            val fragment = ParentChannels2Fragment()
            fragment.content = content
            return fragment
        }
    }
}
