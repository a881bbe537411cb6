package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.MediaPositionLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager

/**
 * Base list fragment that loads a List<EPGDomain> and starts playback from the rows, either
 * directly or after access and saved-position checks.
 */
abstract class BaseEpgPlayFragment :
        BaseListLoaderFragment<List<EPGDomain>>(),
        View.OnKeyListener,
        EpgPlayListener,
        OnMoveAndResizeCallback,
        CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    private var fromContinueWatching: Boolean = false
    /**
     * Read when deciding whether a saved media position must be requested before playback.
     */
    private var mPlayingChannel: ChannelDomain? = null


    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSectionName: TextView? = null

        init {
            tvSectionName = itemView.findViewById<View>(R.id.tvSectionName) as TextView
        }
    }


    inner class EpgAdapter : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>() {
        private var openPos: Int = 0

        /**
         * Rebinds every row, because the previously open row and the new one both change.
         */
        fun setOpenItem(pos: Int) {
            openPos = pos
            notifyDataSetChanged()
        }

        private fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val holderH = holder as HeaderViewHolder
            // The header shows the date of the item that follows it
            val epg = getItem(position + 1) as? EPGDomain
            if (holderH.tvSectionName != null && epg != null && epg.dateStr != null) {
                holder.itemView.visibility = View.VISIBLE
                holderH.tvSectionName!!.text = epg.dateStr
            } else {
                holder.itemView.visibility = View.GONE
            }
        }

        fun addItemsInBeginning(beginnerList: List<EPGDomain>) {
            if (beginnerList.isNotEmpty()) {
                // Prepending shifts every position, so the remembered open row is cleared instead
                // of pointing at the wrong item.
                openPos = -1
                // Index of the last prepended item. With 5 new items it is 4, so the previously
                // first item stays just below the top after the scroll.
                val size = beginnerList.size - 1
                addAllInBeginning(beginnerList)
                layoutManager.scrollToPositionWithOffset(size, 0)
            }
        }

        fun addItemsInEnd(endList: List<EPGDomain>) {
            if (endList.isNotEmpty()) {
                // The open row is cleared on append as well.
                openPos = -1
                addAll(endList)
            }
        }


        /**
         * Returns the index of the first item whose epg id matches; falls back to 0 when none
         * does.
         */
        fun getEpgPositionById(epgOnlineId: Long): Int {
            val size = mItems!!.size
            for (i in 0 until size) {
                val itemDomain = mItems!![i]
                if (itemDomain?.epg != null && itemDomain.epg.id != null && itemDomain.epg.id != null && itemDomain.epg.id == epgOnlineId) {
                    return i
                }
            }

            return 0
        }

        fun updateTextColors(csl: ColorStateList?, vararg tvS: TextView) {
            for (view in tvS) {
                view.setTextColor(csl)
            }
        }


    }


    inner class EpgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var epgInVh: EPGDomain? = null
        val itemListener: OnDoubleClickListener = object : OnDoubleClickListener {

            override fun onItemDoubleClickListener(view: View, pos: Int) {
                when {
                    // Only a double click on the whole row starts playback.
                    view === itemView -> startPlayByDoubleClick(epgInVh!!, null)
                }
            }

            override fun onItemClick(view: View, pos: Int) {
                // Any single click counts as a fresh start, not a resume from continue watching.
                this@BaseEpgPlayFragment.fromContinueWatching = false
                // Views are told apart by identity, because one listener is shared by every
                // clickable view in the row.
                when (view) {
                    itemView -> {
                        // A row click goes through the access check first. The play button and the
                        // play indicator start playback directly.
                        runEpg(epgInVh!!)
                    }
                    play -> this@BaseEpgPlayFragment.startPlayByClickPlay(epgInVh!!, null)
                    ivPlayIndicator -> this@BaseEpgPlayFragment.startPlayByClickPlay(epgInVh!!, null)
                }
            }
        }
        var tvTime: TextView
        var tvName: TextView
        var tvDescription: TextView
        var ivProgrammScreenshot: ImageView
        var ivProgrammPlay: ImageView

        var descriptionFullView: TextView

        var contentDescriptionView: View
        var progressBar: ProgressBar
        var imageContainer: RelativeLayout
        var layoutSelected: View
        var playing: View
        var play: View

        var ivNotification: ImageView
        var ivPlayIndicator: ImageView

        var ivNotificationIndicator: ImageView
        var addNotificationLayout: View

        var ivRecord: ImageView
        var ivRecordIndicator: ImageView
        var addRecordLayout: View

        init {
            tvTime = itemView.findViewById<View>(R.id.tvTime) as TextView
            tvName = itemView.findViewById<View>(R.id.tvName) as TextView
            tvDescription = itemView.findViewById<View>(R.id.tvDescription) as TextView
            ivProgrammScreenshot = itemView.findViewById<View>(R.id.ivProgrammScreenshot) as ImageView
            ivProgrammPlay = itemView.findViewById<View>(R.id.ivProgrammPlay) as ImageView
            descriptionFullView = itemView.findViewById<View>(R.id.tvDescriptionFull) as TextView
            contentDescriptionView = itemView.findViewById(R.id.contentDescriptionBlock)
            progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar
            imageContainer = itemView.findViewById<View>(R.id.image_container) as RelativeLayout
            layoutSelected = itemView.findViewById(R.id.epg_title_item)
            playing = itemView.findViewById(R.id.playing)
            play = itemView.findViewById(R.id.play)
            ivNotification = itemView.findViewById<View>(R.id.ivNotification) as ImageView
            ivPlayIndicator = itemView.findViewById<View>(R.id.ivIndicatorPlay) as ImageView
            ivNotificationIndicator = itemView.findViewById<View>(R.id.ivNotificationIndicator) as ImageView
            addNotificationLayout = itemView.findViewById(R.id.addNotificationLayout)
            ivRecord = itemView.findViewById<View>(R.id.ivRecord) as ImageView
            ivRecordIndicator = itemView.findViewById<View>(R.id.ivRecordIndicator) as ImageView
            addRecordLayout = itemView.findViewById(R.id.addRecordLayout)

            // The same listener instance is attached to all clickable child views.
            itemView.setOnClickListener(itemListener)
            play.setOnClickListener(itemListener)
            addNotificationLayout.setOnClickListener(itemListener)
            addRecordLayout.setOnClickListener(itemListener)
            ivPlayIndicator.setOnClickListener(itemListener)
        }

        fun runEpg(epg: EPGDomain) {
            fromContinueWatching = false
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epg,
                    object : AccessToContentManager.IAccessChannelResult {

                        override fun onHideNotCriticalAccessWarning() {

                        }

                        override fun onAccess() {
                            checkMediaPositionAndStartProgramm(epg, null)
                        }

                        override fun onAccessDenied(err: Int) {
                            when (err) {
                                // A child-lock denial gets its own warning and receives this
                                // callback. Other errors get the generic warning with an empty
                                // completion.
                                AccessToContentManager.ACCESS_DENIED_CHILD_LOCK -> this@BaseEpgPlayFragment.warningWrongChildLock(this)
                                else -> AccessToContentManager.showAccessWarning(err, this@BaseEpgPlayFragment) { }

                            }
                        }

                        override fun onLoadingResult(isLoading: Boolean) {

                        }
                    })
        }


        fun checkMediaPositionAndStartProgramm(epg: EPGDomain, record: RecordedProgramDomain?) {
            // The saved media position is requested for a record or for a channel with an active timeshift
            var isRequest = record != null
            if (!isRequest && mPlayingChannel != null && mPlayingChannel!!.channel != null)
                isRequest = mPlayingChannel!!.channel.tstvActive && mPlayingChannel!!.channel.dvrUrl.isNotEmpty()

            if (isRequest) {
                val loaderMediaPosition = object : LoaderManager.LoaderCallbacks<MediaPositionDomain?> {

                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<MediaPositionDomain?> {
                        // A record's own status takes precedence over the programme's status for
                        // the stored position.
                        val status = if (record != null) {
                            record.status
                        } else {
                            epg.status
                        }

                        // The DVR url is passed only inside the timeshift window; otherwise the
                        // loader gets an empty url.
                        val url = if (epg.isTstvWindow) mPlayingChannel!!.channel.dvrUrl else ""
                        return MediaPositionLoader(mContext, url, status.positionMs)
                    }

                    override fun onLoadFinished(loader: Loader<MediaPositionDomain?>, data: MediaPositionDomain?) {
                        // A missing result or a positive position starts the programme directly. A
                        // zero or negative position goes through the play fragment, which sets the
                        // position first.
                        if (data == null || data.position > 0) {
                            startProgramm(epg)
                        } else {
                            mPlayFragment!!.setPositionAndStartProgramm(epg)
                        }
                    }

                    override fun onLoaderReset(loader: Loader<MediaPositionDomain?>) {

                    }
                }
                // restartLoader drops any earlier loader with this id, so only the latest request
                // delivers to these callbacks.
                mContext.supportLoaderManager.restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
            } else {
                // Without a record or an active timeshift channel, playback starts without a
                // position lookup.
                startProgramm(epg)
            }
        }
    }
}
