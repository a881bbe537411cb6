package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.squareup.otto.Subscribe
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment

/**
 * The channels screen: the channel list as the menu, and the programme guide and player of the
 * chosen channel as the content (the list opens it there). A phone has no room for both: the list
 * fills the screen and the guide and player open on their own over it, as the continue-watching
 * list opens them; back returns to the list, whose channels open theirs.
 */
class ParentChannels0Fragment : BaseParentFragment() {

    private var guideOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_base_parent0
        mListensToBus = onPhone()
        if (onPhone()) {
            // the list shown again after a channel's screen is named as the main page's tab
            mResIdTitle = R.string.main_tab_tv
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        if (onPhone()) {
            view.findViewById<View>(getIdViewContent())!!.visibility = View.GONE
        }
        return view
    }

    /**
     * On a phone the list opens its first channel (the one asked for, or the first it may play)
     * over itself once; while the list is shown again it is its taps that open a channel.
     */
    override fun replaceContent(fragment: BaseFragment) {
        if (!onPhone()) {
            return super.replaceContent(fragment)
        }
        if (!guideOpened) {
            guideOpened = true
            mContextCaster.castTablet().addFragmentOnTop(ParentChannels2Fragment.newInstance(fragment))
        }
    }

    @Subscribe
    fun onSelectedChannel(event: SelectedChannelEvent) {
        if (mContextCaster.castTablet().topFragment === this) {
            mContextCaster.castTablet().addFragmentOnTop(ParentChannels2Fragment.newInstance(
                EpgPlayFragment.newInstance(event.channelId, 0L, event.categoryId, event.position)))
        }
    }

    private fun onPhone() = BaseApp.getInstance().appMode != EAppMode.TABLET_MODE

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
