package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.smartplayer.player.Player

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener,
    EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null

    private var mPlayingChannel: ChannelDomain? = null

    protected var mAdapter: EpgAdapter? = null

    /**
     * This is passed to the player on every programme switch.
     */
    internal var mEpgProgressRelative = 0

    private var categoryId: Long = 0

    private var channelPosition: Int = 0

    private var mSelectedRecordProgramUrl: String? = null

    private var fromContinueWatching: Boolean = false

    private var callback: Player.Callback? = null

    inner class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvSectionName: TextView = itemView.findViewById<View>(R.id.tvSectionName) as TextView
    }

    inner class EpgViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // call back to start new programm
        internal fun startProgramm(epg: EPGDomain?) {
            // checkPlayerStatus runs before the ban checks. Either ban stops the switch and leaves
            // the panel open.
            checkPlayerStatus()
            if (banPlaying) {
                return
            }

            if (checkBanChannel(mPlayingChannel)) {
                return
            }
            // The DRM token is refreshed before the player is asked to switch programme.
            updateDrmToken(epg)
            // The title and list refresh only when the player accepts the switch. The panel
            // collapses in either case.
            if (controlLimeChannelPlayer!!.onChangeEpg(
                    epg,
                    mEpgSwitcherOn,
                    true,
                    true,
                    mEpgProgressRelative
                )
            ) {
                // epg must be non-null once the switch is accepted, or this throws.
                if (epg!!.epg != null) {
                    updateToolbarTitle(epg.epg.name)
                }

                mAdapter!!.notifyDataSetChanged()
            }
            mSlidingUpPanelLayout!!.collapsePanel()
        }

        /**
         * The local record is used when present, and then the callback runs synchronously.
         * Otherwise the record is loaded by epg id. This needs an attached context and a non-null
         * epg id.
         */
        fun getNpvrRecord(epg: EPGDomain, callback: NpvrManager.ICallback<RecordedProgramDomain>) {
            val record = NpvrWorker.getByEpgId(context!!, epg.epg.id!!)
            if (record == null) {
                NpvrWorker.loadRecordByEpgId(epg.epg.id!!, callback)
            } else {
                callback.onSuccess(record)
            }
        }

        // plays the npvr record when it is available, otherwise resets the epg type
        fun setRecord(epg: EPGDomain?, record: RecordedProgramDomain?) {
            // The record plays only when both its own status and the programme's status from
            // getStatusEpg are 2; in every other case the epg type is reset to 0.
            val isRecorded = record != null && record.npvrRecord != null &&
                    record.npvrRecord.status == 2
            if (isRecorded && ContentWorkerEpgUtils.getStatusEpg(epg) == 2) {
                // A missing incMin or decMin is passed as 0.
                controlLimeChannelPlayer!!.setPlayRecordParams(
                    record?.npvrRecord?.incMin ?: 0,
                    record?.npvrRecord?.decMin ?: 0
                )
                // record is non-null here because isRecorded is true.
                controlLimeChannelPlayer!!.setPlayRecord(record!!.npvrRecord.dvrProgramUrl)
            } else {
                controlLimeChannelPlayer!!.setEpgType(0)
            }
        }
    }

    companion object {

        /**
         * This flag lives in the companion object, so a ban set here blocks playback in every
         * fragment instance, not only this one.
         */
        private var banPlaying = false

        var CURRENT = 0
            private set

        var DAYS_TO_LOAD_BACK = 0
            private set

        var PREV_DAY = 0
            private set

        var NEXT_DAY = 0
            private set

        var ID_LOADER_NEXT_DAY = 0
            private set

        var ID_LOADER_PREV_DAY = 0
            private set

        var ID_LOADER_MEDIA_POSITION = 0
            private set

        var ID_LOADER_SWIPE_CHANNELS = 0
            private set

        /**
         * These keys are lateinit and must be assigned before any initArgs call or any bundle
         * read, or access throws.
         */
        private lateinit var ARGS_CHANNEL_ID: String

        private lateinit var ARGS_SELECTED_EPG_ID: String

        private lateinit var ARGS_SELECTED_EPG_PROGRESS: String

        private lateinit var ARGS_SELECTED_EPG_MEDIAPOSITION: String

        private lateinit var ARGS_FROM_CONTINUE_WATCHING: String

        private lateinit var ARGS_SELECTED_RECORD_URL: String

        private lateinit var ARGS_CATEGORY_ID: String

        private lateinit var ARGS_CHANNEL_POSITION: String

        private lateinit var ARGS_SELECTED_EPG_NPVR: String

        /**
         * Each overload writes only its own keys, so a reader must treat absent keys as defaults.
         * For example, ARGS_SELECTED_EPG_ID is absent here.
         */
        fun initArgs(channelId: Long, categoryId: Long, channelPosition: Int): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            return bundle
        }

        fun initArgs(
            channelId: Long,
            epgId: Long,
            categoryId: Long,
            channelPosition: Int
        ): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            return bundle
        }

        /**
         * Record overloads always set ARGS_SELECTED_EPG_NPVR to true, and the URL may be null.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            mSelectedRecordProgramUrl: String?,
            categoryId: Long,
            channelPosition: Int
        ): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            bundle.putBoolean(ARGS_SELECTED_EPG_NPVR, true)
            bundle.putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            return bundle
        }

        /**
         * This is the record variant that also carries a resume media position and the
         * continue-watching flag.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            mSelectedRecordProgramUrl: String?,
            categoryId: Long,
            channelPosition: Int,
            mediaPosition: Long,
            fromContinueWatching: Boolean
        ): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            bundle.putBoolean(ARGS_SELECTED_EPG_NPVR, true)
            bundle.putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            bundle.putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition)
            bundle.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            return bundle
        }

        /**
         * This carries a programme progress value instead of a record URL, and it sets no NPVR
         * flag.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            categoryId: Long,
            channelPosition: Int,
            epgProgress: Long
        ): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            bundle.putLong(ARGS_SELECTED_EPG_PROGRESS, epgProgress)
            return bundle
        }
    }
}
