package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ThreeButtonsDialogFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.ToastUtils
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes
import tv.caldalin.android.smartplayer.player.Player

/**
 * Base fragment that shows a channel's EPG list next to a player. It drives two loaders: one for
 * the channel's EPG and one for DRM. It reloads the list when another channel is selected.
 */
abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(),
        View.OnKeyListener,
        EpgPlayListener,
        OnMoveAndResizeCallback,
        CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker
{

    val TAG = ""
    protected var mAdapter: EpgAdapter? = null
    private var mPositionStart: Int = 0
    private var mPositionNext: Int = 0
    private var mPositionPrev: Int = 0
    private var mProgramScreenFetcher: IconFetcher? = null
    private var mChannelLoaderId: Int = 0
    private var mChannelDRMLoaderId: Int = 0
    private var mSelectedEpgDomain: EPGDomain ?= null
    private var mPlayerEnable: Boolean = false
    var mEpgProgress: Long = 0
    var mChannelId: Long = 0

    lateinit var channelTitle: TextView
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout
    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var blockedMessage: View
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private var callback: Player.Callback? = null

    override fun showLoadingBlock() {
        super.showLoadingBlock()
        mSwipeRefreshLayout.isRefreshing = true
        blockedMessage.visibility = View.GONE
    }

    override fun hideLoadingBlock() {
        super.hideLoadingBlock()
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun updateToolbarTitle(strTitle: String) {
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    // The player is always told about the channel change and the panel always collapses, even when
    // the same channel is selected again. The EPG reload only happens when the channel id differs.
    protected open fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        controlLimeChannelPlayer.onChangeChannel()
        mSlidingUpPanelLayout.collapsePanel()
        if (this.mChannelId != event.channelId) {
            val channelPlayerInstance = controlLimeChannelPlayer.getChannelPlayerInstance(this.activity)

            if(channelPlayerInstance.isPlaying){
                controlLimeChannelPlayer.pause()
            }
            // player action of the event: 0 and 1 enable the player, 2 disables it
            when (event.actionPlayer) {
                0, 1 -> this.mPlayerEnable = true
                2 -> {
                    mPlayerEnable = false
                    Log.i(TAG, "onSelectedChannelEvent $mPlayerEnable")
                }
            }

            // Clearing the play-state callback here means the previous channel's onInitialized can
            // no longer call updateToolbar once the new channel is loading.
            controlLimeChannelPlayer.setPlayState(null)
            callback = null

            this.mChannelId = event.channelId
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, event.channelId)
            // The new channel is requested with 0 as the selected EPG id.
            bundle.putLong(ARGS_SELECTED_EPG_ID, 0)
            // Integer.MIN_VALUE is widened to Long, so the stored value is -2147483648, not
            // Long.MIN_VALUE.
            mEpgProgress = Integer.MIN_VALUE.toLong()

            // restartLoader, unlike initLoader, drops a loader that still holds the previous
            // channel's result and runs it again with the new arguments.
            mContext.supportLoaderManager
                    .restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
        }
    }

    protected fun showMsgBlock() {
        blockedMessage.visibility = View.VISIBLE
    }

    // Loads the previous day only while mPositionPrev is above -duration. For example, with a
    // duration of 7, loading stops once the offset reaches -7. With no played channel the duration
    // is 0, so no earlier day is loaded while mPositionPrev is 0 or below.
    private fun updateToolbar() {
        updateToolbarTitle(controlLimeChannelPlayer.getPlayedEpgName())

        val playedChannel = controlLimeChannelPlayer.playedChannel
        val duration = if(playedChannel != null) playedChannel.duration else 0

        if (mPositionPrev <= -duration) {
            return
        }

        // The previous day is requested only when the list is scrolled to its first item.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            mContext.supportLoaderManager
                    .restartLoader(ID_LOADER_PREV_DAY, null, this)
        }
    }

    // The icon fetcher gets the same size for both sides, so the box is square with side
    // max(width, width / coefficient). For example, width 300 with coefficient 1.5 gives 200,
    // which is raised to 300. Coefficient 0.5 gives 600.
    private fun initScreenParams() {
        val width = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_width)
        val outValue = TypedValue()
        resources.getValue(R.dimen.main_content_height_coefficient, outValue, true)
        val contentCoefficient = outValue.float
        var height = (width / contentCoefficient).toInt()
        if (width > height) {
            height = width
        }
        mProgramScreenFetcher = IconFetcher.buildItemResize(mContext, height, height)
    }

    // This has side effects. Each NEXT_DAY or PREV_DAY call moves its stored offset before the
    // date is computed, so repeated calls step further each time. CURRENT leaves the offsets
    // unchanged. The checks run in the order CURRENT, NEXT_DAY, PREV_DAY and the first match wins.
    // Any other value returns null.
    private fun getDateInPeriod(typeDay: Int): DateTime? {
        return if (typeDay == CURRENT) {
            getDate(mPositionStart)
        } else if (typeDay == NEXT_DAY) {
            mPositionNext += NEXT_DAY
            getDate(mPositionNext)
        } else if(typeDay == PREV_DAY) {
            mPositionPrev += PREV_DAY
            getDate(mPositionPrev)
        }
        else return null
    }


    // Offsets count from the selected programme's start day when one is set, otherwise from today.
    // The result is cut to the start of that day in DateTime's default zone, so -1 gives midnight
    // of the day before.
    private fun getDate(position: Int): DateTime {
        val currentDate: DateTime
        if (mSelectedEpgDomain != null)
            currentDate = DateTime(mSelectedEpgDomain!!.epg.startDate.time)
                    .plusDays(position).withTimeAtStartOfDay()
        else
            currentDate = DateTime.now()
                    .plusDays(position).withTimeAtStartOfDay()
        return currentDate
    }

    // The channel and DRM loader ids are held in fields, so they are destroyed outside the fixed
    // list.
    private fun destroyLoaders() {
        val loaderIds = intArrayOf(mCustomRandomIdLoader,
                ID_LOADER_PREV_DAY,
                ID_LOADER_NEXT_DAY,
                ID_LOADER_MEDIA_POSITION)

        val service = mContext.supportLoaderManager
        for (id in loaderIds) {
            service.destroyLoader(id)
        }

        service.destroyLoader(mChannelLoaderId)
        service.destroyLoader(mChannelDRMLoaderId)
    }

    // A null name leaves the current title as it is.
    private fun updateChannelTitle(channelName: String?) {
        if (channelName != null) {
            this.channelTitle.text = this.resources.getString(R.string.title_epg) + ". " + channelName
        }
    }

    // One callback object serves both the EPG loader and the DRM loader. mChannelDomain carries
    // the channel from onShowDRM through to the DRM loader's result.
    private inner class EpgPlayStateLoaderCallbacks : LoaderManager.LoaderCallbacks<BaseRequester.ResponseData<List<EPGDomain>>> {
        private var mChannelDomain: ChannelDomain? = null

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<BaseRequester.ResponseData<List<EPGDomain>>> {
            // Any id other than these two falls back to a channel instance.
            if (id == mChannelLoaderId) {
                return ChannelLoader.newEpgInstance(mContext, args)
            } else if (id == mChannelDRMLoaderId) {
                return ChannelLoader.newChannelInstance(mContext, args)
            }

            return ChannelLoader.newChannelInstance(mContext, args)
        }

        override fun onLoadFinished(loader: Loader<BaseRequester.ResponseData<List<EPGDomain>>>,
                                    data: BaseRequester.ResponseData<List<EPGDomain>>) {
            when {
                loader.id == mChannelLoaderId -> {
                    // Needs data.data to be non-null and non-empty. Otherwise the !! or the [0]
                    // access throws.
                    updateChannelTitle(data.data!![0].epg.channel?.title)
                    AccessToContentManager.getInstance().getAccessToContentForChannel(mContext, data.data!![0].epg.channel, object : ResultGetLimeContentAccessListener {
                        override fun onShowDRM(channelDomain: ChannelDomain) {
                            // With the idle DRM loader id, credentials are applied directly and
                            // checkDRM is not run.
                            if (mChannelDRMLoaderId != ConstLoaders.IDLE_LOADER_ID) {
                                mContext.supportLoaderManager
                                        .restartLoader(mChannelDRMLoaderId, null, this@EpgPlayStateLoaderCallbacks)
                                // Kept so the DRM loader's result can pass this channel to
                                // checkDRM and setDRM.
                                mChannelDomain = channelDomain
                            } else {
                                setDRM(channelDomain)
                            }
                        }

                        override fun onShowError(codError: Long, nameError: String?, message: String?) {
                            controlLimeChannelPlayer.dismissDialogs()
                            if (nameError != null && message != null) {
                                controlLimeChannelPlayer.showDialogCannotPlayContent(nameError, message)
                            } else {
                                controlLimeChannelPlayer.showDialogCannotPlayContent(nameError)
                            }

                            updateChannels(null)
                            controlLimeChannelPlayer.setPositionPlayer(0)
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "onShowError")
                            }
                        }

                        override fun onShowAdultBlock(channelDomain: ChannelDomain) {
                            controlLimeChannelPlayer.dismissDialogs()
                            showMsgBlock()
                            // Even when blocked, the channel's first EPG entry is marked as the
                            // current one. This needs epgs to be non-empty.
                            updateChannels(channelDomain.epgs[0])
                            controlLimeChannelPlayer.setPositionPlayer(0)
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "onShowAdultBlock")
                            }
                        }

                        override fun onShowAdultBlockWithPassword(contentId: Long, callback: AccessToContentManager.ICallback) {
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "onShowAdultBlockWithPassword")
                            }
                            AccessToContentManager.getInstance().showAdultContentPasswordDialog(mContext, contentId, callback)
                        }

                        override fun onShowNotEntitled() {
                            mSwipeRefreshLayout.isRefreshing = false

                            controlLimeChannelPlayer.dismissDialogs()
                            val strMessage = mContext.getString(R.string.content_not_entitled)
                            ThreeButtonsDialogFragment.showDialog(mContext, null,
                                    strMessage,
                                    "",
                                    mContext.getString(R.string.btn_packets),
                                    mContext.getString(R.string.btn_ok),
                                    object : ThreeButtonsDialogFragment.IResponseListener {
                                        override fun onOkClick() {
                                            mContext.showListTV()
                                        }

                                        override fun onOtherActionClick() {
                                            mContext.startOtherFragment(SdpHandlerConst.PURCHASE_FRAGMENT_TAG)
                                        }

                                        override fun onCancelClick() {}
                                    })
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "onShowNotEntitled")
                            }
                        }

                        override fun onSuccess() {
                            // An epgId of 0 means no specific programme. In that case the first
                            // list item is expanded and, if the player is enabled, the first EPG
                            // plays. Otherwise playback restarts from zero time.
                            if (controlLimeChannelPlayer.epgId == 0L) {
                                Log.d(TAG, "---" + controlLimeChannelPlayer.epgId)
                                mAdapter!!.expandElement(0)
                                if (mPlayerEnable) {
                                    Log.d(TAG, "onSuccess")
                                    controlLimeChannelPlayer.playFirstEpgOnChannel()
                                }
                            } else {
                                if (mPlayerEnable) {
                                    controlLimeChannelPlayer.expandFromZeroTime()
                                    Log.d(TAG, "onSuccess expandFromZeroTime")
                                }
                            }
                            blockedMessage.visibility = View.GONE
                        }

                        override fun onErrorConnection(responseError: ResponseError?) {
                            updateChannels(null)
                            controlLimeChannelPlayer.dismissDialogs()
                            // Local cleanup runs first, then the listener's default handling.
                            super.onErrorConnection(responseError)
                        }
                    })
                }

                loader.id == mChannelDRMLoaderId -> {
                    var contentAccessManager: AccessToContentManager? = null
                    contentAccessManager = AccessToContentManager.getInstance()
                    contentAccessManager.checkDRM(mContext, this.mChannelDomain, object : ResultGetLimeContentAccessListener {
                        override fun onShowError(codError: Long, nameError: String?, message: String?) {
                            controlLimeChannelPlayer.dismissDialogs()
                            if (nameError != null && message != null) {
                                controlLimeChannelPlayer.showDialogCannotPlayContent(nameError, message)
                            } else {
                                controlLimeChannelPlayer.showDialogCannotPlayContent(nameError)
                            }
                            updateChannels(null)
                            controlLimeChannelPlayer.setPositionPlayer(0)
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "checkDRM onShowError")
                            }
                        }

                        override fun onShowNotEntitled() {
                            mSwipeRefreshLayout.isRefreshing = false
                            controlLimeChannelPlayer.dismissDialogs()

                            ThreeButtonsDialogFragment.showDialog(mContext, null,
                                    mContext.getString(R.string.content_not_entitled), "",
                                    mContext.getString(R.string.btn_packets),
                                    mContext.getString(R.string.btn_ok),
                                    object : ThreeButtonsDialogFragment.IResponseListener {
                                        override fun onOkClick() {
                                            mContext.showListTV()
                                        }

                                        override fun onOtherActionClick() {
                                            mContext.startOtherFragment(SdpHandlerConst.PURCHASE_FRAGMENT_TAG)
                                        }

                                        override fun onCancelClick() {}
                                    })
                            if (mPlayerEnable) {
                                controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                Log.d(TAG, "checkDRM onShowNotEntitled")
                            }
                        }

                        override fun onShowWrongDrmCredentials(errorCode: CheckDrmManager.DrmError) {
                            AccessToContentManager.showWrongDrmCredentialsError(mContext, null) {
                                if (mPlayerEnable) {
                                    controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                    Log.d(TAG, "checkDRM showWrongDrmCredentialsError.Cancel")
                                }
                            }
                        }

                        override fun onDRMExpired(expireTimeStamp: Long) {
                            val timeStampForDialogMessage: Long
                            if (expireTimeStamp == 0L) {
                                // A timestamp of 0 falls back to the selected content's publish
                                // expiry date. This needs mSelectedContent to be non-null.
                                timeStampForDialogMessage = mSelectedContent!!.publishExpiryDate.getTime()
                            } else {
                                timeStampForDialogMessage = expireTimeStamp
                            }
                            AccessToContentManager.checkDRMExpired(mContext,
                                    timeStampForDialogMessage, mSelectedContent) {
                                if (mPlayerEnable) {
                                    controlLimeChannelPlayer.onPlayerDialogUnavigate()
                                    Log.d(TAG, "checkDRM drmExpired.Cancel")
                                }
                            }
                        }

                        override fun onSuccess() {
                            setDRM(mChannelDomain)
                            // Destroying the DRM loader after success means a later start of the
                            // loader manager does not deliver this result again and re-run setDRM.
                            mContext.supportLoaderManager.destroyLoader(mChannelDRMLoaderId)
                        }
                    })
                }
            }
        }

        override fun onLoaderReset(loader: Loader<BaseRequester.ResponseData<List<EPGDomain>>>) {

        }
    }

    // A null channel is ignored. When DRM credentials exist and the stream link contains ".m3u" in
    // any case, which also matches ".m3u8", devices below API 23 get the non-HTTPS error and
    // nothing plays. Without credentials this check is skipped.
    private fun setDRM(channelDomain: ChannelDomain?) {
        if (channelDomain == null) {
            return
        }
        val channelDrmCredentials = channelDomain.drmCredentials
        if (channelDrmCredentials != null) {
            val drmLink = channelDomain.streamLink
            if (drmLink != null && drmLink.toLowerCase().contains(".m3u") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AccessToContentManager.showConnectionNotHTTPSError(mContext, channelDomain)
                return
            }
        }

        // With the player enabled, credentials are set, the channel plays, and the toolbar
        // refreshes once the player reports it is initialised. Otherwise the channel goes to
        // onPlay. Both paths mark the channel's first EPG entry.
        if (mPlayerEnable) {
            controlLimeChannelPlayer.setDRMCredentials(channelDrmCredentials)
            controlLimeChannelPlayer.playInstanceChannel()
            callback = object : Player.Callback() {
                override fun onInitialized() {
                    if(controlLimeChannelPlayer.isPlayerInitialised())
                        updateToolbar()
                }
            }
            controlLimeChannelPlayer.setPlayState(callback)
            // When epgs is non-null it must be non-empty, or [0] throws.
            updateChannels(if (channelDomain.epgs != null) channelDomain.epgs[0] else null)
        } else {
            controlLimeChannelPlayer.onPlay(channelDomain)
            updateChannels(
                    if (channelDomain.epgs != null) channelDomain.epgs[0] else null)

        }
    }

    // A single instance is used, so every restartLoader call shares the same mChannelDomain.
    private val epgPlayStateLoaderCallbacks = EpgPlayStateLoaderCallbacks()

    // Sets isPlay only on entries equal to item and expands that entry. A null item clears isPlay.
    // When item already ended before now, the loop stops after index 0, so later entries keep
    // their previous flags.
    private fun updateChannels(item: EPGDomain?) {
        val dateUPdate = DateTime.now()
        val itemData = mAdapter!!.data
        for (position in 0 until itemData.size) {
            val itemCurrentData = itemData[position]
            itemCurrentData.isPlay = itemCurrentData.epg.equals(item)
            if (itemCurrentData.isPlay) {
                itemCurrentData.isExpand = true
            }
            if (item != null && DateTime(item.epg.endDate.time).isBefore(dateUPdate)) {
                break
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    companion object {
        private val ID_LOADER_MEDIA_POSITION = 0
        private var ARGS_CHANNEL_ID = ""
        private var ARGS_SELECTED_EPG_ID = ""
        private var ID_LOADER_PREV_DAY = 0
        private var ID_LOADER_NEXT_DAY = 0
        private val CURRENT = 0
        private var PREV_DAY = 0
        private var NEXT_DAY = 0
    }

    // With no recording, an access check runs first and SetOrRemoveRecordCallback handles the
    // result. A single recording, meaning an empty series number or recSeries false, is removed
    // after confirmation. For a series, OK cancels the whole series and the other button removes
    // only this recording.
    private fun setOrRemoveRecord(epgDomain: EPGDomain) {
        val npvrManager = NpvrManager()
        if (epgDomain.recordedProgram == null) {
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epgDomain,
                    SetOrRemoveRecordCallback(this, epgDomain, npvrManager)
            )
        }
        // check for series
        else if (TextUtils.isEmpty(epgDomain.epg.seriesNumber)
                || !epgDomain.recordedProgram.recSeries) { // simple record
            mContext.showMessage(EMessageType.MESSAGE_REMOVE_SERIES,
                    object : ABaseMessageActivity.MessageOkCallback() {
                        override fun onMessageOk() {
                            removeRecord(npvrManager, epgDomain)
                        }

                        override fun onMessageClose() {

                        }
                    })
        } else { // series, show dialog
            val title = getString(R.string.dialog_title_rec_item_remove_title)
            val btnCancel = getString(R.string.dialog_title_rec_series_cancel_btn)
            val btnOk = getString(R.string.dialog_title_rec_item_remove_btn)
            mContext.showDialog(ThreeButtonsDialogFragment.newInstance(title, "",
                    btnCancel, btnOk, object : ThreeButtonsDialogFragment.IResponseListener {
                override fun onOkClick() {
                    cancelRecordSeries(npvrManager, epgDomain)
                }

                override fun onOtherActionClick() {
                    removeRecord(npvrManager, epgDomain)
                }

                override fun onCancelClick() {}
            }))
        }
    }

    // Needs epg.id to be non-null. The result, even when null, is stored on epgDomain and the list
    // is refreshed before any warning. The warning lists the unsupported device types joined with
    // ", ". On error only a toast is shown and recordedProgram is left unchanged.
    internal fun createRecord(npvrManager: NpvrManager, epgDomain: EPGDomain) {
        npvrManager.createRecord(epgDomain.epg.id!!, object : NpvrManager.ICallback<RecordedProgramDomain> {
            override fun onSuccess(result: RecordedProgramDomain?) {
                epgDomain.recordedProgram = result
                mAdapter!!.notifyDataSetChanged()
                if (result != null) {
                    if (result.npvrRecord.unsupportedDeviceTypes.isNotEmpty()) {
                        val warnRecordUnsupredDevices = getString(R.string.warn_record_unsupported_devices,
                                TextUtils.join(", ", result.npvrRecord.unsupportedDeviceTypes.map {
                                    UnsupportedDeviceTypes.getDeviceType(it)
                                })
                        )
                        val dialogFragment = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                                warnRecordUnsupredDevices, UnsupportedDevicesDialogListener())
                        mContext.showDialog(dialogFragment)
                    }
                }
            }

            override fun onError(ex: Throwable) {
                ToastUtils.show(mContext, R.string.channel_notification_create_record_failed)
            }
        })
    }

}
