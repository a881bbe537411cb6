package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.IconFetcher

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    private var mProgramScreenFetcher: IconFetcher? = null

    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvSectionName: TextView = itemView.findViewById<View>(R.id.tvSectionName) as TextView
    }

    inner class EpgAdapter : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>() {

        private var TYPE_HEADER: Int = 0
        private val TYPE_ITEM = 1

        private lateinit var mRequestManager: RequestManager
        private var openPos: Int = 0

        private lateinit var csl: ColorStateList // text color for current and upcoming programs
        private lateinit var pastCsl: ColorStateList // text color for past programs
        private lateinit var faceMedium: Typeface
        private lateinit var faceRegular: Typeface
        private lateinit var epgDescription: String

        private lateinit var epgImageManager: EpgImageManager

        private lateinit var channel: ChannelDomain

        private var mIsTstv: Boolean = false
        private var mIsRecordAccess: Boolean = false
        private var mIsPauseliveActive: Boolean = false

        /**
         * Header rows are stored as null items in the list, so a null item means a section header.
         * onBindViewHolder relies on this when it unwraps item rows with !!.
         */
        fun isPositionHeader(position: Int): Boolean {
            return getItem(position) == null
        }

        override fun getItemViewType(position: Int): Int {
            return if (isPositionHeader(position)) TYPE_HEADER else TYPE_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than TYPE_ITEM is inflated as a header.
            return if (viewType == TYPE_ITEM) {
                if (mCurMode == BaseRecyclerArrayAdapter.AdapterMode.TABLET) {
                    EpgViewHolder(mInflater.inflate(R.layout.list_item_epg, parent, false))
                } else {
                    EpgViewHolder(mInflater.inflate(R.layout.list_item_epg_phone, parent, false))
                }
            } else {
                HeaderViewHolder(mInflater.inflate(R.layout.list_item_epg_section, parent, false))
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is EpgViewHolder) {
                val epgInVh = getItem(position)!!
                val isRecordEpg = epgInVh.recordable

                // a program counts as recorded when its NPVR record has status 2
                val record = NpvrWorker.getByEpgId(context!!, epgInVh.epg.id!!)
                val isRecorded = record != null && record.npvrRecord != null && record.npvrRecord.status == 2

                viewHolder.setEpgInVh(epgInVh)
                viewHolder.tvTime.setText(epgInVh.getTimeStr())

                epgInVh.epg?.let {
                    viewHolder.tvName.setText(it.name)
                }

                val epgProgramType = ContentWorkerEpgUtils.getStatusEpg(epgInVh)
                // This adapter-wide flag is overwritten on every bind. The status branches below
                // and the open-row block read the value computed here, so it must be set before
                // the when.
                mIsTstv = isRecordEpg && ContentWorkerEpgUtils.isTstvAvailable(epgInVh, channel)

                // Status 1 and any unrecognised status render the same way. Status 2 uses the
                // past-program colors, and status 0 shows the play button without the notification
                // control.
                when (epgProgramType) {
                    1 -> {
                        updateTextColors(csl, viewHolder.tvTime, viewHolder.tvName, viewHolder.tvDescription)
                        viewHolder.play.visibility = View.GONE
                        viewHolder.addNotificationLayout.visibility = View.VISIBLE

                        if (mIsTstv) {
                            viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                        } else {
                            if (mIsRecordAccess) {
                                viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                            } else {
                                viewHolder.ivPlayIndicator.setImageDrawable(null)
                            }
                        }
                        // Holders are recycled, so a listener set in an earlier bind must be
                        // cleared when the indicator is not clickable.
                        viewHolder.ivPlayIndicator.setOnClickListener(null)
                        toggleSetRecordVisibility(viewHolder, epgInVh)
                        toggleEpgNotification(viewHolder, position, epgInVh)
                    }
                    2 -> {
                        updateTextColors(pastCsl, viewHolder.tvTime, viewHolder.tvName, viewHolder.tvDescription)
                        viewHolder.play.visibility = View.VISIBLE
                        viewHolder.addNotificationLayout.visibility = View.GONE
                        viewHolder.ivNotificationIndicator.visibility = View.INVISIBLE


                        // A completed recording takes precedence over the TSTV badge. Both make
                        // the indicator clickable.
                        when {
                            isRecorded -> {
                                viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                                viewHolder.ivPlayIndicator.setOnClickListener(viewHolder.itemListener)
                            }
                            mIsTstv -> {
                                viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_02)
                                viewHolder.ivPlayIndicator.setOnClickListener(viewHolder.itemListener)
                            }
                            else -> {
                                viewHolder.ivPlayIndicator.setImageDrawable(null)
                                // Undoes the play visibility set above, because this past program
                                // has neither a recording nor TSTV.
                                viewHolder.play.visibility = View.GONE
                                viewHolder.ivPlayIndicator.setOnClickListener(null)
                            }
                        }
                        // For a past program the record controls appear only if a recording
                        // already exists. Otherwise they are hidden, even with record access.
                        if (epgInVh.recordedProgram != null)
                            toggleSetRecordVisibility(viewHolder, epgInVh)
                        else
                            viewHolder.addRecordLayout.visibility = View.GONE
                    }
                    0 -> {
                        updateTextColors(csl, viewHolder.tvTime, viewHolder.tvName, viewHolder.tvDescription)
                        viewHolder.play.visibility = View.VISIBLE
                        viewHolder.addNotificationLayout.visibility = View.GONE
                        viewHolder.ivPlayIndicator.setOnClickListener(viewHolder.itemListener)
                        toggleSetRecordVisibility(viewHolder, epgInVh)
                    }
                    else -> {
                        updateTextColors(csl, viewHolder.tvTime, viewHolder.tvName, viewHolder.tvDescription)
                        viewHolder.play.visibility = View.GONE
                        viewHolder.addNotificationLayout.visibility = View.VISIBLE

                        if (mIsTstv) {
                            viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                        } else {
                            if (mIsRecordAccess) {
                                viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                            } else {
                                viewHolder.ivPlayIndicator.setImageDrawable(null)
                            }
                        }

                        viewHolder.ivPlayIndicator.setOnClickListener(null)
                        toggleSetRecordVisibility(viewHolder, epgInVh)
                        toggleEpgNotification(viewHolder, position, epgInVh)
                    }
                }

                viewHolder.layoutSelected.setSelected(position == openPos)

                if (position == openPos) {
                    viewHolder.contentDescriptionView.visibility = View.VISIBLE
                    // The open row gets "2" here, but the played-program check at the end runs
                    // later and replaces it with "1", so a played row reports "1" even when it is
                    // open.
                    viewHolder.itemView.setContentDescription("2")

                    // The expanded play icon appears only for TSTV programs whose status is not 1.
                    if (epgProgramType != 1 && mIsTstv) {
                        viewHolder.ivProgrammPlay.setImageResource(R.drawable.ic_player_play_normal)
                    } else {
                        viewHolder.ivProgrammPlay.setImageDrawable(null)
                    }

                    // mProgramScreenFetcher must be set before any row is opened. The screenshot
                    // view is sized to the fetcher's image size before the image loads.
                    viewHolder.ivProgrammScreenshot.setLayoutParams(RelativeLayout.LayoutParams(mProgramScreenFetcher!!.getImageWidth(),
                            mProgramScreenFetcher!!.getImageHeight()))

                    epgImageManager.setImageForView(context!!, epgInVh, mProgramScreenFetcher!!, mRequestManager, viewHolder.ivProgrammScreenshot)
                    viewHolder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_placeholder_program))

                    // load the description if it has not been fetched yet
                    if (epgInVh.epg != null) {
                        if (epgInVh.epg.description == null) {
                            // Setting an empty string before the request starts marks the
                            // description as requested, so rebinding the open row does not start
                            // another fetch. Until the callback arrives the row shows no
                            // description.
                            epgInVh.epg.description = ""
                            val mEpgManager = EpgManager()
                            mEpgManager.getEpgDescById(epgInVh.epg.id!!, object : EpgManager.ICallback<String> {
                                override fun onEpgDescriptionAchieved(strDescription: String) {
                                    // store the loaded description and show it
                                    epgInVh.epg.description = strDescription
                                    setEpgDescription(viewHolder, strDescription)
                                }
                            })
                        } else {
                            val description = if (epgInVh.epg.description != null) epgInVh.epg.description else ""
                            // Skips resetting the text when the view already shows the same label
                            // and description, so rebinding does not restyle or reflow it.
                            if (viewHolder.descriptionFullView.text.toString() != epgDescription + " " + description) {
                                setEpgDescription(viewHolder, description)
                            }
                        }
                    } else {
                        viewHolder.descriptionFullView.setText("")
                    }
                    viewHolder.tvName.setTypeface(faceMedium)
                    viewHolder.tvDescription.setTypeface(faceMedium)
                } else {
                    viewHolder.itemView.setContentDescription("")
                    viewHolder.contentDescriptionView.visibility = View.GONE

                    viewHolder.tvName.setTypeface(faceRegular)
                    viewHolder.tvDescription.setTypeface(faceRegular)
                }

                // This runs after the status branches and replaces the play indicator they chose.
                // The live row shows badge_03 when pause-live is active for a recordable program,
                // otherwise the TSTV badge or nothing.
                if (epgInVh.epg != null &&
                        epgInVh.epg.id == controlLimeChannelPlayer!!.selectedOnlineEpgId) {
                    viewHolder.tvDescription.visibility = View.INVISIBLE
                    viewHolder.progressBar.visibility = View.VISIBLE
                    viewHolder.progressBar.progress = controlLimeChannelPlayer!!.selectedOnlineProgress

                    viewHolder.ivNotificationIndicator.visibility = View.VISIBLE
                    viewHolder.ivNotificationIndicator.setImageResource(R.drawable.badge_live)
                    if (epgInVh.recordable && mIsPauseliveActive) {
                        viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_03)
                    } else {
                        if (mIsTstv) {
                            viewHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                        } else {
                            viewHolder.ivPlayIndicator.setImageDrawable(null)
                        }
                    }

                } else {
                    // Only the live program's row shows the progress bar. In every other row the
                    // short description is hidden entirely.
                    viewHolder.tvDescription.visibility = View.GONE
                    viewHolder.progressBar.visibility = View.GONE
                }
                if (epgInVh.epg != null &&
                        epgInVh.epg.id == controlLimeChannelPlayer!!.playedEpgId) {
                    viewHolder.itemView.setContentDescription("1")
                    viewHolder.playing.setBackgroundResource(R.drawable.bg_list_item_playing)
                } else {
                    // Clears the playing background, because a recycled holder may still carry it
                    // from an earlier bind.
                    viewHolder.playing.setBackgroundResource(0)
                }
            } else if (viewHolder is HeaderViewHolder) {
                onBindHeaderViewHolder(viewHolder, position)
            }
        }

        /**
         * Builds "label description" with only the label in bold. For example, a 5-character label
         * gives "Label text" with a bold span over 0..5.
         */
        private fun setEpgDescription(holder: EpgViewHolder, strDescription: String) {
            val styleSpan = StyleSpan(Typeface.BOLD)
            // In phone mode the text is flowed around the image container and the record layout
            // instead of being set directly.
            if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
                epgImageManager.tryFlowText(epgDescription + " " + strDescription,
                        holder.imageContainer, holder.descriptionFullView,
                        holder.addRecordLayout, styleSpan)
            } else {
                val text = SpannableString(epgDescription + " " + strDescription)
                text.setSpan(styleSpan, 0, epgDescription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.descriptionFullView.setText(text)
            }
        }

        /**
         * With a reminder set, the control always shows as selected. The side indicator shows as
         * selected only on the open row.
         */
        private fun toggleEpgNotification(holder: EpgViewHolder, position: Int, epgInVh: EPGDomain) {
            if (epgInVh.notification == null) {
                holder.ivNotification.setImageResource(R.drawable.ic_list_remind_normal)
                holder.ivNotificationIndicator.visibility = View.INVISIBLE
            } else {
                holder.ivNotification.setImageResource(R.drawable.ic_list_remind_selected)
                if (position == openPos)
                    holder.ivNotificationIndicator.setImageResource(R.drawable.ic_list_remind_selected)
                else
                    holder.ivNotificationIndicator.setImageResource(R.drawable.ic_list_remind_normal)
                holder.ivNotificationIndicator.visibility = View.VISIBLE
            }
        }

        /**
         * Without record access, all record controls are hidden whatever the recording state. With
         * access, the indicator is visible only when a recording exists.
         */
        private fun toggleSetRecordVisibility(holder: EpgViewHolder, epgInVh: EPGDomain) {
            if (mIsRecordAccess) {
                holder.addRecordLayout.visibility = View.VISIBLE
                if (epgInVh.recordedProgram == null) {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new)
                    holder.ivRecordIndicator.setImageDrawable(null)
                    holder.ivRecordIndicator.visibility = View.GONE
                } else {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_selected_new)
                    holder.ivRecordIndicator.visibility = View.VISIBLE
                }
            } else {
                holder.ivRecordIndicator.setImageDrawable(null)
                holder.ivRecordIndicator.visibility = View.GONE
                holder.addRecordLayout.visibility = View.GONE
            }
        }
    }
}
