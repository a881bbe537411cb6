package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.services.NotificationService
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.ToastUtils

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener,
    OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {




    inner class EpgAdapter(context: Context, resource: Int, objects: List<EPGDomain>?, channelId: Long) :
        BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>(context, resource, objects) {

        private var TYPE_HEADER = 0
        private val TYPE_ITEM = 1
        /**
         * The adapter's context must be a FragmentActivity, or this cast throws.
         */
        private val mRequestManager: RequestManager = Glide.with(mContext as FragmentActivity)

        private val csl: ColorStateList?
        private val pastCsl: ColorStateList?
        private val faceMedium: Typeface
        private val faceRegular: Typeface
        private val epgDescription: String

        private val epgImageManager: EpgImageManager?

        private lateinit var channel: ChannelDomain

        private var mIsTstv: Boolean = false

        private var mIsRecordAccess: Boolean = false

        private var mIsPauseliveActive: Boolean = false

        /**
         * -1 while no row is open; only the adapter changes it.
         */
        var openPos = -1
            private set

        /**
         * Maps the player's selected online program id to its adapter position; needs the player
         * to be set.
         */
        val onlinePosition: Int
            get() = getEpgPositionById(controlLimeChannelPlayer!!.selectedOnlineEpgId)

        init {

            // Requires the fragment to be attached when the adapter is built, since context!!
            // throws otherwise.
            csl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_item_text_selector)
            pastCsl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_past_item_text_selector)
            faceMedium = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Medium.ttf")
            faceRegular = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Regular.ttf")
            epgDescription = mRes.getString(R.string.epg_description)

            epgImageManager = BaseApp.getInstance().epgImageManager

            // Channel loading and the player flags below run only for a non-empty list; with null
            // or no programs, the player's TSTV, pause-live and session values stay as they were.
            if (!objects.isNullOrEmpty()) {

                channel = ChannelDomain.load(mContext.contentResolver, channelId)

                val playedEpg = controlLimeChannelPlayer!!.playedEpg


                if (channel != null) {
                    mIsTstv = channel.isAccessPrevious
                    mIsRecordAccess = channel.isAccessRecord
                    mIsPauseliveActive = channel.isAccessPause
                } else {
                    mIsTstv = false
                    mIsRecordAccess = false
                    mIsPauseliveActive = false
                }
                // TSTV needs both the channel-level access flag and the per-program check for the
                // played program.
                controlLimeChannelPlayer!!.isTstvAvailable = mIsTstv && ContentWorkerEpgUtils
                    .isTstvAvailable(playedEpg, channel)
                controlLimeChannelPlayer!!.isPauseliveAvailable = (mIsPauseliveActive
                        && ContentWorkerEpgUtils.isPauseliveAvailable(playedEpg, channel))

                // A pause-live session is bound to the played program only when getStatusEpg
                // returns 0 and pause-live is available; otherwise the session id is reset to 0L.
                if (ContentWorkerEpgUtils.getStatusEpg(playedEpg) == 0 && controlLimeChannelPlayer!!.isPauseliveAvailable) {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = playedEpg.id
                } else {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = 0L
                }
            }

        }

    }


    /**
     * Always false.
     */
    private val isLastEnableDay: Boolean
        get() {
            return false
        }


    private fun removeRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        // On success the recording link is cleared; on error the row keeps its current state.
        npvrManager.removeRecord(epg.epg!!.id!!, object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<Void> {
            override fun onSuccess(data: Void?) {
                epg.recordedProgram = null
                mAdapter!!.notifyDataSetChanged()
            }

            override fun onError(error: Throwable) {

            }
        })
    }



    internal fun createRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.createRecordSeries(
            epg.epg!!.id!!,
            epg.epg!!.seriesNumber,
            object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<RecordedProgramDomain> {
                override fun onSuccess(data: RecordedProgramDomain?) {
                    // Stores whatever recording the server returns, which may be null; a failure
                    // only shows a toast.
                    epg.recordedProgram = data
                    mAdapter!!.notifyDataSetChanged()
                }

                override fun onError(error: Throwable) {
                    ToastUtils.show(mContext, R.string.channel_notification_create_record_failed)
                }
            })
    }

    private fun cancelRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.cancelRecordSeries(
            epg.epg!!.id!!,
            epg.epg!!.seriesNumber,
            object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<RecordedProgramDomain> {
                override fun onSuccess(data: RecordedProgramDomain?) {
                    // The cancel result replaces the program's recording, which may be null.
                    epg.recordedProgram = data
                    mAdapter!!.notifyDataSetChanged()
                }

                override fun onError(error: Throwable) {

                }
            })
    }

    protected open fun onReloadAudioTracks(event: ReloadAudioTrackEvent) {}
    protected open fun onReloadSubtitles(event: ReloadSubtitlesEvent) {}

    /**
     * Every menu click is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {

        return true
    }

    internal fun setOrRemoveNotification(epg: EPGDomain, set: Boolean) {
        if (epg.epg != null) {
            // Reminders are refused, for both set and remove, once a program has ended or while it
            // is airing; when epg.epg is null both checks are skipped.
            if (epg.epg!!.endDate!!.time < System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_finished_program)
                return
            }
            if (epg.epg!!.startDate!!.time < System.currentTimeMillis() && epg.epg!!.endDate!!.time > System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_started_program)
                return
            }
        }
        if (set) {
            val npc = NotificationDomain(epg, mContext.contentResolver)
            // The reminder is attached to the program only if it was saved; the server-side
            // reminder is sent only when a profile is selected.
            if (npc.save(mContext.contentResolver)) {
                epg.notification = npc

                val curProfile = DataCache.getInst().curProfile
                if (curProfile != null) {
                    ReminderLoader(true, curProfile.id, epg.id, mContext).execute()
                }

                NotificationService.start(npc.id, 0)
            }
        } else {
            if (epg.notification != null) {
                DataCache.getInst().curProfile?.apply {
                    ReminderLoader(
                        false,
                        id,
                        epg.id,
                        mContext
                    ).execute()
                }

                // The notification id is read before the field is cleared below.
                NotificationService.start(epg.notification!!.id, 2)
                epg.notification = null
            }
        }
        // The list is refreshed even when saving failed or there was nothing to remove.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun subscriptionEnd() {
    }
}
