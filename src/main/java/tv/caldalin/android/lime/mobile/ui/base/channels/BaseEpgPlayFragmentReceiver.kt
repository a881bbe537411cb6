/*
 * Handles broadcasts for a BaseEpgPlayFragment by dispatching on the intent action to one of three
 * branches, each of which reads and changes state on that fragment and its player. A reconnect
 * resumes playback or restarts the channel. A finished channel reload either leaves the screen or
 * restarts playback. A finished EPG reload refreshes the listing only when it matches what is
 * shown.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import java.text.SimpleDateFormat
import java.util.Date

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService

class BaseEpgPlayFragmentReceiver(val fragment: BaseEpgPlayFragment): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                // When the player reports it can pause, playback resumes inside the programme it
                // was playing; otherwise the first channel starts over.
                if (fragment.controlLimeChannelPlayer!!.canPause()) {
                    val playedEpg = fragment.controlLimeChannelPlayer!!.playedEpg
                    fragment.mEpgProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION,0).toLong()

                    // Steps back 5000 ms so playback resumes slightly before where it dropped,
                    // e.g. 12000 becomes 7000, while 3000 is kept as is.
                    if (fragment.mEpgProgress > 5000) {
                        fragment.mEpgProgress = fragment.mEpgProgress - 5000
                    }

                    // Adds the programme start to turn the offset within the programme into an
                    // absolute epoch-millisecond time.
                    fragment.mEpgProgress += playedEpg.epg.startDate.time

                    fragment.initFirstEpg(fragment.controlLimeChannelPlayer!!.playedEpg, true)

                } else {
                    fragment.startFirstChannel()
                }
            }

            LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE -> {

                val channel = ChannelWorker.getChannelById(context, fragment.mChannelId)

                // The reloaded list no longer holds this channel, so both OK and close press the
                // home button and the player is stopped.
                if(channel == null) {
                    fragment.mContext.showMessage(EMessageType.MESSAGE_RELOAD_CHANNEL_REMOVE, object : ABaseMessageActivity.MessageOkCallback {
                        override fun onMessageOk() {
                            fragment.activity!!.findViewById<View>(R.id.homeBtn)?.callOnClick()
                        }

                        override fun onMessageClose() {
                            fragment.activity!!.findViewById<View>(R.id.homeBtn)?.callOnClick()
                        }
                    })

                    fragment.controlLimeChannelPlayer!!.stop()

                } else {
                    fragment.startFirstChannel()
                }
            }

            LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE -> {
                Log.d(fragment.mTag, "ACTION_RELOAD_CHANNEL_EPGS_COMPLETE")

                // A missing extra gives -1, which fails the channel match below.
                val channelId = intent.getLongExtra("channelId", -1)

                val extras = intent.extras

                val reloadDate = extras?.get("date") as Date

                @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("dd.MM.yyyy")

                val tvDate = fragment.epgDate.text

                val shownDate = sdf.parse(tvDate as String)

                // Date equality compares exact milliseconds, so the EPG reloads only when the
                // reload date is local midnight of the displayed day.
                if (channelId == fragment.mChannelId && shownDate != null && shownDate == reloadDate) {
                    fragment.reloadEpg()
                }
            }
        }
    }
}
