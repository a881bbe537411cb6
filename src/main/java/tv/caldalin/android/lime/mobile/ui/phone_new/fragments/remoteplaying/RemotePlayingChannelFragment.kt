/*
 * Shows one line of text naming a channel and a device, both taken from the fragment's arguments.
 * newInstance packs six values into the bundle, and onCreateView reads the channel id to look up
 * the channel's name and the device uid to print. The fragment must be built through newInstance,
 * because onCreateView calls requireArguments, which throws when no bundle is set.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

/**
 * Shown while a channel plays on one of the account's boxes instead of here.
 */
class RemotePlayingChannelFragment : BaseFragment(IFrame.TABLET_CONTENT) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mobile10_remote_playing, container, false)
        // The lookup may return null, which is handled below.
        val channel = ChannelWorker.getChannelById(requireContext(), requireArguments().getLong(ARGS_CHANNEL_ID))
        // The layout must contain tvRemotePlaying, or the `!!` throws. An unknown channel or one
        // without a name gives an empty name, and the device uid is passed as stored.
        view.findViewById<TextView>(R.id.tvRemotePlaying)!!.text = getString(R.string.mobile10_remote_playing,
            channel?.channel?.name ?: "", requireArguments().getString(ARGS_DEVICE_UID))
        return view
    }

    companion object {
        /**
         * Keys shared by newInstance and onCreateView; a key changed in one place only makes the
         * read side fall back to the Bundle defaults.
         */
        private const val ARGS_CATEGORY_ID = "args_category_id"
        private const val ARGS_CHANNEL_ID = "args_channel_id"
        private const val ARGS_EPG_ID = "args_epg_id"
        private const val ARGS_POSITION = "args_position"
        private const val ARGS_DEVICE_UID = "args_device_uid"
        private const val ARGS_PLAYER_MODE = "args_player_mode"

        @JvmStatic
        fun newInstance(categoryId: Long, channelId: Long, epgId: Long, position: Int, deviceUid: String, playerMode: Boolean): BaseFragment {
            val fragment = RemotePlayingChannelFragment()
            fragment.arguments = Bundle().apply {
                putLong(ARGS_CATEGORY_ID, categoryId)
                putLong(ARGS_CHANNEL_ID, channelId)
                putLong(ARGS_EPG_ID, epgId)
                putInt(ARGS_POSITION, position)
                putString(ARGS_DEVICE_UID, deviceUid)
                putBoolean(ARGS_PLAYER_MODE, playerMode)
            }
            return fragment
        }
    }
}
