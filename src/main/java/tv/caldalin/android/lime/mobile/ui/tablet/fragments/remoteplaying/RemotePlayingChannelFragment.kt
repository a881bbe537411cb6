package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

/**
 * The tablet shows a channel playing on a box with the same screen as the phone.
 */
object RemotePlayingChannelFragment {

    @JvmStatic
    fun newInstance(categoryId: Long, channelId: Long, epgId: Long, position: Int, deviceUid: String, playerMode: Boolean): BaseFragment =
        tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingChannelFragment
            .newInstance(categoryId, channelId, epgId, position, deviceUid, playerMode)
}
