/*
 * Plays one TV channel in a shared player and lists that channel's programme guide day by day in a
 * sliding panel below it. The flow starts in onActivityCreated, which starts EpgStateLoader
 * through epgPlayStateLoaderCallbacks. Its result decides mPlayerEnable and posts to
 * startChannelHandler. That handler resolves the selected programme through EpgManager, and
 * initFirstEpg then hands it to controlLimeChannelPlayer and calls reloadEpg. The guide rows
 * arrive through this fragment's own onCreateLoader/initViews callbacks, and scrolling to either
 * end pages in further days. Before anything plays, checkPlayerStatus checks the channel ban, an
 * inactive channel, the process-wide banPlaying flag, an external display and the Wi-Fi
 * restriction, in that order. Row taps go through EpgViewHolder into startProgramm,
 * setOrRemoveRecord and setOrRemoveNotification.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.ChannelsByAccessoryAndLevelSortOrderLoader
import tv.caldalin.android.lime.mobile.loaders.async.EpgsLoader
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.LiveEvent
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimePlayerScreenUtils
import tv.caldalin.android.lime.mobile.services.NotificationService
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ThreeButtonsDialogFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.ToastUtils
import tv.caldalin.android.lime.mobile.utils.UIUtils
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.sdk.sdp.objects.Channel
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.SwipeDirection
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.ChannelPlayer
import tv.caldalin.android.smartplayer.player.Player

/**
 * The list loader of the base class is typed List<EPGDomain>, so onCreateLoader and initViews
 * serve every guide load: the current day, and the previous and next days under the fixed ids.
 * They tell the loads apart only by loader id. The view is inflated from mResIdLayout, and
 * reloadEpg uses the mCustomRandomIdLoader id; both come from the base class.
 */
open abstract class BaseEpgPlayFragment(

    ) : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener,
        OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    internal val TAG: String = BaseEpgPlayFragment::class.java.simpleName

    /**
     * These values are shared by every instance. banPlaying is a mutable companion field: once the
     * eventDisableContent observer sets it, every later instance in the process sees it. No code
     * in this class sets it back to false.
     */
    companion object {
        /**
         * CURRENT, PREV_DAY and NEXT_DAY serve two purposes. They pick the branch in
         * getDateInPeriod, and they are also the step added to mPositionPrev/mPositionNext. A
         * previous-day load therefore moves the offset by -1, and a next-day load moves it by +1.
         */
        private val CURRENT = 0
        private var banPlaying = false
        private var DAYS_TO_LOAD_BACK = -3
        private var PREV_DAY = -1
        private var NEXT_DAY = 1
        /**
         * The day loaders use fixed ids. restartLoader on the same id replaces an earlier load in
         * the same direction rather than running a second one next to it.
         */
        private var ID_LOADER_NEXT_DAY = 6325316
        private var ID_LOADER_PREV_DAY = 9434316
        /**
         * This id is drawn at random once, when the companion is initialised. It is the same for
         * all instances in the process, and it is only used here by destroyLoaders.
         */
        internal val ID_LOADER_MEDIA_POSITION = BaseFragment.RANDOM.nextInt()
        private var ID_LOADER_SWIPE_CHANNELS = 7777888
        /**
         * These are the message codes for the what field of handler. MSG_UNBAN_CHANNEL is the one
         * checkBanChannel posts, with a delay.
         */
        private var MSG_SHOW_DIALOG = 201
        private var MSG_UNBAN_CHANNEL = 202
        /**
         * These are the Bundle keys written by initArgs and read in onCreate. ARGS_CHANNEL_ID and
         * ARGS_SELECTED_EPG_ID are also reused as the arguments of the EpgStateLoader restart.
         */
        private var ARGS_CHANNEL_ID = "args_channel_id"
        private var ARGS_SELECTED_EPG_ID = "args_selected_epg"
        private var ARGS_SELECTED_EPG_PROGRESS = "args_selected_epg_progress"
        private var ARGS_SELECTED_EPG_MEDIAPOSITION = "args_selected_epg_mediaposition"
        private var ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private var ARGS_SELECTED_RECORD_URL = "args_selected_record"
        private var ARGS_CATEGORY_ID = "category_id"
        private var ARGS_CHANNEL_POSITION = "args_channel_position"
        private var ARGS_SELECTED_EPG_NPVR = "args_selected_epg_npvr"


        /**
         * This is the base builder that every other overload chains into. Channel, category and
         * list position are always present, so onCreate can read them without a containsKey check.
         */
        fun initArgs(channelId: Long, categoryId: Long, channelPosition: Int): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_CATEGORY_ID, categoryId)
            bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition)
            return bundle
        }

        /**
         * Adds the programme to open. onCreate reads ARGS_SELECTED_EPG_PROGRESS,
         * ARGS_SELECTED_EPG_NPVR and the media position only when this key exists.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            categoryId: Long,
            channelPosition: Int
        ): Bundle {
            val bundle = initArgs(channelId, categoryId, channelPosition)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            return bundle
        }

        /**
         * Marks the programme as a network recording. isNpvrEpg becomes true, so startFirstChannel
         * fetches it with loadNpvrByEpgId. mIsRecord is set only if the URL is non-empty, so a
         * null or empty URL still takes the NPVR lookup path but applies no record margins.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            mSelectedRecordProgramUrl: String?,
            categoryId: Long,
            channelPosition: Int
        ): Bundle {
            val bundle = initArgs(channelId, epgId, categoryId, channelPosition)
            bundle.putBoolean(ARGS_SELECTED_EPG_NPVR, true)
            bundle.putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            return bundle
        }

        /**
         * The media position is stored as given. onCreate multiplies it by 1000 into
         * argMediaPosition, so 5400 becomes 5400000. fromContinueWatching makes initFirstEpg start
         * at that position at once, instead of waiting for the STARTED state.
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
            val bundle = initArgs(channelId, epgId, mSelectedRecordProgramUrl, categoryId, channelPosition)
            bundle.putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition)
            bundle.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            return bundle
        }

        /**
         * epgProgress is only read back into mEpgProgress. When the key is absent, onCreate uses
         * Int.MIN_VALUE as the unset value.
         */
        fun initArgs(
            channelId: Long,
            epgId: Long,
            categoryId: Long,
            channelPosition: Int,
            epgProgress: Long
        ): Bundle {
            val bundle = initArgs(channelId, epgId, categoryId, channelPosition)
            bundle.putLong(ARGS_SELECTED_EPG_PROGRESS, epgProgress)
            return bundle
        }

    }


    /**
     * Looked up by hand in onCreateView rather than bound. It serves as the loading spinner:
     * showLoadingBlock and hideLoadingBlock toggle isRefreshing.
     */
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    /**
     * Disabled in onCreateView and enabled again in initViews, so the panel handle cannot be used
     * before the first guide data has been delivered.
     */
    @BindView(R.id.drag_view)
    internal lateinit var mDragView: LinearLayout

    @BindView(R.id.sliding_layout)
    internal lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout


    @BindView(R.id.text_channel_title)
    internal lateinit var channelTitle: TextView
    @BindView(R.id.text_date)
    internal lateinit var epgDate: TextView
    /**
     * Receives left/right swipes through setSwipeListenerToLogoBig, which feed the same
     * channel-switch path as player swipes.
     */
    private lateinit var logoContainer: ConstraintLayout
    /**
     * Shown by showMsgBlock when the current-day load comes back empty. Hidden whenever
     * showLoadingBlock runs.
     */
    @BindView(R.id.blocked_message)
    lateinit var blockedMessage:View
    @BindView(R.id.no_epg)
    lateinit var availableMessageText: TextView
    @BindView(R.id.show_services_info)
    lateinit var btnShowServices: Button

    private var unbinder: Unbinder? = null
    /**
     * Holds the programme to start with. onCreate sets it from the arguments, and the state
     * loader's onCreateLoader overwrites it with the bundle value, or 0 when there is no bundle.
     * startFirstChannel treats 0 as no programme.
     */
    private var mSelectedEpgDomainId: Long = -1
    private var mSelectedRecordProgramUrl: String? = null
    /**
     * Serves as the day anchor for getDate. When it is null, day offsets count from today.
     */
    private var mSelectedEpgDomain: EPGDomain? = null
    private var mFavDom: FavoritesDomain? = null
    /**
     * True only when a non-empty record URL was passed. It makes onCreate read the record margins
     * and initFirstEpg pass them to the controller.
     */
    private var mIsRecord: Boolean = false
    private var isNpvrEpg: Boolean = false
    internal lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    /**
     * Starts as the player's empty-window height from onCreateView. initSlidingPanel later
     * recomputes it from the measured layout through setPanelHeight.
     */
    private var panelHeight: Int = 0
    /**
     * The playback-start timing callback. initViews creates and registers it once per channel.
     * onSelectedChannelEvent clears it, so the next channel's first guide load registers a fresh
     * one.
     */
    private var callback: Player.Callback? = null
    private var fromContinueWatching = false
    internal var mAdapter: EpgAdapter? = null
    /**
     * These are day offsets from the anchor date. mPositionStart stays 0. mPositionPrev only
     * decreases and mPositionNext only increases, through getDateInPeriod, until resetPositions
     * zeroes both in initFirstEpg.
     */
    private var mPositionStart = 0
    private var mPositionPrev = 0
    private var mPositionNext = 0
    /**
     * Set in onDestroyView. checkPlayerStatus and the Wi-Fi OK callback then never show the
     * player, even if mPlayerEnable is true.
     */
    private var isDestroy = false
    /**
     * Int.MIN_VALUE stands for no progress. onSelectedChannelEvent puts that value back on every
     * channel change.
     */
    internal var mEpgProgress = 0L
    /**
     * The offset of the continue-watching position from the programme start, in milliseconds,
     * computed in initFirstEpg. startProgramm passes it to onChangeEpg.
     */
    internal var mEpgProgressRelative = 0
    internal var mRecordDecMin = 0
    private var mRecordIncMin = 0
    /**
     * Drawn at random per instance. The EPG-state loader and the DRM loader then get ids that the
     * fixed day ids do not collide with by design. Both are destroyed in destroyLoaders.
     */
    private var mChannelLoaderId = BaseFragment.RANDOM.nextInt()
    private var mChannelDRMLoaderId = BaseFragment.RANDOM.nextInt()
    /**
     * The channel from the last EpgStateLoader result. checkPlayerStatus, startProgramm and
     * checkMediaPositionAndStartProgramm read its ban time, active flag and timeshift fields.
     */
    private var mPlayingChannel: ChannelDomain? = null
    /**
     * Whether the current channel may play. It is set from availability and ban state when the
     * state loads, and by the action code of SelectedChannelEvent. showPlayer and
     * checkPlayerStatus read it.
     */
    private var mPlayerEnable = false
    /**
     * Records that showPlayer has hidden the player because the panel was pulled open. The player
     * is then shown again only once, when the panel drops back to the threshold. The flag is also
     * passed to onChangeEpg.
     */
    private var mEpgSwitcherOn = false
    private var onMoveAndResizeListener: OnMoveAndResizeListener? = null
    /**
     * The continue-watching position in milliseconds, that is, the argument times 1000. It is used
     * only when fromContinueWatching is set.
     */
    private var argMediaPosition = 0L
    private lateinit var externalDisplayManager: ExternalDisplayManager
    private var categoryId: Long = 0
    private var channelPosition: Int = 0
    private var mDividerDecoration: DividerItemDecoration? = null
    internal var mChannelId: Long = 0
    private var mHeaderDecorator: StickyRecyclerHeadersDecoration? = null
    private var mProgramScreenFetcher: IconFetcher? = null
    /**
     * Kept in step with the external display checker by onExternalDisplayCheckState.
     * checkPlayerStatus and showPlayer refuse to show the player while it is true.
     */
    private var mDisablePlayerOnExternalDisplay = false

    /**
     * Used only to format the log line that the timing callback writes.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    private var checkSubscriptionManager: CheckSubscriptionManager? = null

    /**
     * Tracks whether receiver is registered. onResume uses it to skip a second registration, and
     * onDestroy uses it to unregister when onPause returned early in picture-in-picture mode.
     */
    private var receiverRegistered = false

    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. MSG_UNBAN_CHANNEL is the delayed wake-up that checkBanChannel
     * schedules for the end of a channel ban.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SHOW_DIALOG) {
                if (btnShowServices != null && availableMessageText != null) {

                    // Both views are hidden first and shown again only when playback is disabled,
                    // so the services prompt appears exactly when the player cannot run.
                    btnShowServices?.visibility = View.GONE
                    availableMessageText?.visibility = View.GONE

                    if (!mPlayerEnable) {
                        btnShowServices?.visibility = View.VISIBLE
                        availableMessageText?.visibility = View.VISIBLE
                    }
                }
                checkPlayerStatus()
            } else if (msg.what == MSG_UNBAN_CHANNEL) {
                Log.d(TAG, "MSG_UNBAN_CHANNEL")
                // The Channel that checkBanChannel stored as msg.obj. Its id goes out on
                // singleEventBanChannel. The observer in onActivityCreated reloads the channel
                // state when that id matches mChannelId.
                val channel = msg.obj as Channel
                NotificationManager.getInstance(mContext).singleEventBanChannel.postValue(LiveEvent<Long>(channel.id))
            }
        }
    }

    private val receiver = BaseEpgPlayFragmentReceiver(this)

    /**
     * Loads the play state for one channel. onActivityCreated, onSelectedChannelEvent and the
     * unban observer each restart it under mChannelLoaderId with fresh arguments.
     */
    private val epgPlayStateLoaderCallbacks = object : LoaderManager.LoaderCallbacks<EpgPlayState> {

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<EpgPlayState> {
            // A missing bundle yields channel 0 and programme 0. Programme 0 later makes
            // startFirstChannel start without a selected programme.
            val channelId = bundle?.getLong(ARGS_CHANNEL_ID) ?: 0L
            mSelectedEpgDomainId = bundle?.getLong(ARGS_SELECTED_EPG_ID) ?: 0

            return EpgStateLoader(context, channelId)
        }

        override fun onLoadFinished(objectLoader: Loader<EpgPlayState>, epgPlayState: EpgPlayState?) {
            // Destroys its own loader as soon as the result arrives, so each restart delivers
            // exactly one result.
            mContext!!.supportLoaderManager.destroyLoader(mChannelLoaderId)

            val channel = epgPlayState?.channel
            mPlayingChannel = channel!!
            // The channel plays only if it is available and not banned. checkBanChannel also
            // schedules the unban message as a side effect. When the inner channel is null,
            // mPlayerEnable keeps its previous value.
            if (epgPlayState != null && channel.channel != null) {
                mPlayerEnable = channel.isAvailable
                mPlayerEnable = mPlayerEnable && !checkBanChannel(channel)
            }
            controlLimeChannelPlayer.setPlayState(epgPlayState)
            // The start goes through startChannelHandler instead of a direct call.
            // startFirstChannel therefore runs on a later pass of the message loop, and only if
            // the fragment is then attached and visible.
            startChannelHandler.sendEmptyMessage(0)
            checkPlayerStatus()
        }

        override fun onLoaderReset(objectLoader: Loader<EpgPlayState>) {}
    }

    /**
     * Ignores the message when the fragment is detached or hidden. The state has already been
     * applied in that case, but no programme starts. Returning true marks the message as handled.
     */
    private val startChannelHandler = Handler(Handler.Callback{
        if (!isDetached && isVisible) {
            startFirstChannel()
        }
        true
    })

    /**
     * Finds the channel next to mChannelId in the sorted channel list for a swipe. The direction
     * is captured in onCreateLoader from the "swipe_direction" argument. That argument is
     * required: bundle!! fails without it.
     */
    private val channelsLoaderForSwipe = object : LoaderManager.LoaderCallbacks<List<ChannelDomain>> {

        private lateinit var swipeDirection: SwipeDirection

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<List<ChannelDomain>> {
            swipeDirection = bundle!!.getSerializable("swipe_direction") as SwipeDirection
            return ChannelsByAccessoryAndLevelSortOrderLoader(context)
        }

        override fun onLoadFinished(objectLoader: Loader<List<ChannelDomain>>, channels: List<ChannelDomain>?) {
            if (isAdded) {
                var objectProgram: ChannelDomain? = null

                if (channels != null) {
                    val theChannelIsNearPic = channels.size - 1
                    if (theChannelIsNearPic >= 0) {
                        // Pick the neighbour of the current channel, wrapping around the list ends
                        for (p in 0..theChannelIsNearPic) {
                            if (channels[p].channel.id != null && channels[p].channel.id == mChannelId) {
                                // A LEFT swipe takes the following channel and a RIGHT swipe takes
                                // the preceding one. With 5 channels and the current one at index
                                // 4, LEFT picks index 0. With the current one at index 0, RIGHT
                                // picks index 4.
                                if (swipeDirection == SwipeDirection.LEFT) {
                                    objectProgram = if (p < channels.size - 1) channels[p + 1] else channels[0]
                                } else if (swipeDirection == SwipeDirection.RIGHT) {
                                    objectProgram = if (p > 0) channels[p - 1] else channels[channels.size - 1]
                                }
                                break
                            }
                        }
                    }
                    // If mChannelId is not in the list, nothing is posted and the swipe has no
                    // effect. Otherwise the event carries action 0, which onSelectedChannelEvent
                    // treats as player-enabled.
                    if (objectProgram != null) {
                        BusProvider.getInstanceBus().post(SelectedChannelEvent(objectProgram.channel.id!!, objectProgram!!.duration, 0))
                    }
                }
            }
        }

        override fun onLoaderReset(objectLoader: Loader<List<ChannelDomain>>) {}
    }

    /**
     * Pages in neighbouring days when scrolling stops at an end of the list, and keeps the date
     * label in step with the first visible row.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        private var firstVisibleItemIndex: Int = 0
        private var visibleItemCount: Int = 0
        private var totalItemCount: Int = 0
        private var prevState = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> Log.d("SCROLLER", "SCROLL_STATE_DRAGGING")
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    Log.d("SCROLLER", "SCROLL_STATE_SETTLING")
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    val supportLoaderManager = mContext!!.supportLoaderManager
                    Log.d("SCROLLER", "SCROLL_STATE_IDLE")
                    // The next-day load starts only when the last row is visible and no loader of
                    // the activity's LoaderManager is running. A pending state or swipe load
                    // therefore also postpones paging. The top end is checked only when the bottom
                    // end does not match.
                    if ((mAdapter?.itemCount ?: 0) - 1 == layoutManager.findLastVisibleItemPosition() && !supportLoaderManager.hasRunningLoaders()) {
                        showLoadingBlock()
                        supportLoaderManager.restartLoader(ID_LOADER_NEXT_DAY, null, this@BaseEpgPlayFragment)
                        return
                    } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !supportLoaderManager.hasRunningLoaders()) {
                        showLoadingBlock()
                        supportLoaderManager.restartLoader(ID_LOADER_PREV_DAY, null, this@BaseEpgPlayFragment)
                    }
                }
            }
            prevState = newState

        }

        // Shows the date of the first visible row in epgDate. Header rows are null items, so they
        // leave the label alone. When the date is unchanged, the TextView is not written.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()

            val item = mAdapter!!.getItem(firstVisibleItemIndex)
            if (item != null) {
                try {
                    if (item.dateStr != null && item.dateStr.contentEquals(epgDate.text)) {
                        return
                    }
                    epgDate.text = item.dateStr
                } catch (e: NullPointerException) {
                    Log.e(TAG, "onScrolled: ", e)
                }
            }
        }
    }


    /**
     * Compares the ban end time with the current time, both in whole seconds. When the ban is
     * still running, it replaces any pending unban message with one that fires at the ban end and
     * returns true. For example, endBanTime = now + 90 gives a delay of 90000 ms. A null channel,
     * or a null inner channel, counts as not banned.
     */
    private fun checkBanChannel(channel: ChannelDomain?): Boolean {
        if (channel?.channel == null) {
            return false
        }
        val curTime = Date().time / 1000
        if (curTime < channel.channel.endBanTime) {
            handler.removeMessages(MSG_UNBAN_CHANNEL)
            val msg = handler.obtainMessage(MSG_UNBAN_CHANNEL)
            msg.obj = channel.channel
            handler.sendMessageDelayed(msg, (channel.channel.endBanTime - curTime) * 1000)
            return true
        }
        return false
    }

    /**
     * Applies the playback gates in a fixed order, and the first one that matches wins: the
     * channel ban (with a message), an inactive channel (silently), the device-limit flag
     * banPlaying, a connected external display, and the Wi-Fi restriction. Only when none of them
     * match does mPlayerEnable decide between showing and stopping the player. Returns at once
     * while the fragment is not added.
     */
    private fun checkPlayerStatus() {
        Log.i(TAG, "checkPlayerStatus " + this.mPlayerEnable)
        if (!isAdded) return

        if (mPlayingChannel != null && checkBanChannel(mPlayingChannel)) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_by_technical_reasons))
            return
        }

        if (mPlayingChannel != null && mPlayingChannel!!.channel.active == false) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            return
        }

        if (banPlaying) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
            return
        }

        if (mDisablePlayerOnExternalDisplay) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            return
        }

        // The Wi-Fi prompt defers the decision to the user. OK shows the player only if playback
        // is enabled and the view is not destroyed. Closing the prompt stops and hides it.
        if (AccessToContentManager.isBlockedByUsingWifi(mContext)) {
            val okCallback = object : ABaseMessageActivity.MessageOkCallback {
                override fun onMessageOk() {
                    if (mPlayerEnable && !isDestroy) controlLimeChannelPlayer.showPlayer()
                }

                override fun onMessageClose() {
                    controlLimeChannelPlayer.onStop()
                    controlLimeChannelPlayer.hidePlayer()
                }
            }
            mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, okCallback)
            return
        }

        if (mPlayerEnable && !isDestroy) {
            controlLimeChannelPlayer.showPlayer()
        } else {
            controlLimeChannelPlayer.onStop()
            controlLimeChannelPlayer.hidePlayer()
        }
    }

    /**
     * Reads the launch arguments built by initArgs. This requires the arguments to be set
     * (arguments!!). The programme, progress, NPVR flag and media position are read only when a
     * programme id was passed, so the other fields keep their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_EPG_ID)) {
            mSelectedEpgDomainId = arguments!!.getLong(ARGS_SELECTED_EPG_ID)
            mEpgProgress = arguments!!.getLong(ARGS_SELECTED_EPG_PROGRESS, Int.MIN_VALUE.toLong())
            isNpvrEpg = (arguments!!.containsKey(ARGS_SELECTED_EPG_ID) && arguments!!.getBoolean(ARGS_SELECTED_EPG_NPVR, false))
            argMediaPosition = arguments!!.getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0) * 1000
        }

        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)

        if (arguments!!.containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = arguments!!.getString(ARGS_SELECTED_RECORD_URL)
        }

        if (mSelectedRecordProgramUrl != null) {
            mIsRecord = mSelectedRecordProgramUrl!!.isNotEmpty()
        }

        // For a record, the margins come from the locally stored NPVR entry of the selected
        // programme. When there is no entry, both stay 0.
        if (mIsRecord) {
            val domain: RecordedProgramDomain? = NpvrWorker.getByEpgId(context!!, mSelectedEpgDomainId)
            if (domain != null && domain.npvrRecord != null) {
                mRecordIncMin = domain.npvrRecord!!.incMin
                mRecordDecMin = domain.npvrRecord!!.decMin
            }
        }

        mChannelId = arguments!!.getLong(ARGS_CHANNEL_ID)
        categoryId = arguments!!.getLong(ARGS_CATEGORY_ID)
        channelPosition = arguments!!.getInt(ARGS_CHANNEL_POSITION)

        // Only created here. onResume registers it with this fragment as the periodic checker, and
        // onPause/onDestroy unregister it.
        externalDisplayManager = ExternalDisplayManager(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The panel height starts as the player's empty-window height, computed with argument 0.
        // initSlidingPanel replaces it once the layout has been measured.
        val root = inflater.inflate(mResIdLayout, container, false)
        unbinder = ButterKnife.bind(this, root)
        mSwipeRefreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.refresh)!!
        panelHeight = (LimeChannelPlayer.getInstance(mContext as FragmentActivity).playerScreenUtils as LimePlayerScreenUtils)
                .getEmptyWindowHeight(0)

        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
        mDragView.isClickable = false
        mDragView.isEnabled = false

        logoContainer = root.findViewById<ConstraintLayout>(R.id.logoContainer)!!
        setSwipeListenerToLogoBig()
        return root
    }
    /**
     * Swipes on the logo area are turned into PlayerSwipeEvent objects, so they take the same
     * channel-switch path as swipes on the player.
     */
    private fun setSwipeListenerToLogoBig() {
        logoContainer.setOnTouchListener(object : UIUtils.OnSwipeTouchListener(mContext) {
            override fun onSwipeRight() {
                Log.d(mTag,"logoContainer, onSwipeRight")
                onEventPlayerSwipe(PlayerSwipeEvent(SwipeDirection.RIGHT))
            }
            override fun onSwipeLeft() {
                Log.d(mTag,"logoContainer, onSwipeLeft")
                onEventPlayerSwipe(PlayerSwipeEvent(SwipeDirection.LEFT))
            }
        })
    }

    // slide by event -----------------------------------------------------------------

    protected open fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        // слушаю свайпы плеера, когда хочу найти канал под таким-то
        val swipeDirection = event.direction
        // Only horizontal swipes switch channels. Restarting the single swipe loader id replaces
        // an unfinished lookup from an earlier swipe, and channelsLoaderForSwipe receives the
        // result.
        if (swipeDirection == SwipeDirection.LEFT || swipeDirection == SwipeDirection.RIGHT) {
            val args = Bundle()
            // Передаю, куда скролить
            args.putSerializable("swipe_direction", swipeDirection)
            mContext.supportLoaderManager.restartLoader(ID_LOADER_SWIPE_CHANNELS, args, channelsLoaderForSwipe)
        }
    }

    /**
     * Runs its body only once per view, the first time initViews finishes. By then the layout has
     * been measured, so measuredHeight is real. For example, a layout 1200 px high with a 400 px
     * preview gives panelHeight 800. With a 100 px drag view, the listener gets 700 and layoutRest
     * 400.
     */
    private fun initSlidingPanel() {
        if (onMoveAndResizeListener == null) {
            setPanelHeight()
            val dragViewHeight = mDragView.measuredHeight
            val layoutRest = mSlidingUpPanelLayout.measuredHeight - panelHeight
            onMoveAndResizeListener = OnMoveAndResizeListener(
                mSwipeRefreshLayout,
                blockedMessage,
                panelHeight - dragViewHeight,
                layoutRest,
                this
            )
            mSlidingUpPanelLayout.addPanelSlideListener(onMoveAndResizeListener)
        }
    }

    // высота панели = высота контейнера минус высота превью плеера
    private fun setPanelHeight() {
        val previewHeight = LimeChannelPlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(0)
        panelHeight = mSlidingUpPanelLayout.measuredHeight - previewHeight
        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
    }

    // -----------------------------------------------------------------------------------
    // region лайфсайклометоды

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The controller is created here, not in onCreate. Every use of the lateinit
        // controlLimeChannelPlayer, including the loader callbacks, has to happen after this
        // point.
        super.onActivityCreated(savedInstanceState)
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext, this)

        initScreenParams()
        mSwipeRefreshLayout.setDistanceToTriggerSync(2)

        // These args hold the channel and EPG ids as they are at this point; the ban observer
        // below builds its own args from the current ids.
        val args = Bundle()
        args.putLong(ARGS_CHANNEL_ID, mChannelId)
        args.putLong(ARGS_SELECTED_EPG_ID, mSelectedEpgDomainId)

        btnShowServices.setOnClickListener { showServices(it) }

        // This restart begins the whole start-up chain: state load, then startFirstChannel, then
        // initFirstEpg, then reloadEpg, then initViews.
        mContext.supportLoaderManager.restartLoader(
            mChannelLoaderId,
            args,
            epgPlayStateLoaderCallbacks as LoaderManager.LoaderCallbacks<Any>
        )
        // The device-limit event sets the shared banPlaying flag, and the re-check then stops and
        // hides the player with the limit message.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner, Observer {
            banPlaying = true
            checkPlayerStatus()
        })

        NotificationManager.getInstance(mContext).singleEventBanChannel.observe(viewLifecycleOwner, Observer { event: LiveEvent<Long?> ->
            val channelId = event.getContentIfNotHandled()
            // getContentIfNotHandled hands each ban-end event to one observer only. Only an event
            // for the channel now shown reloads its state; the reload recomputes mPlayerEnable and
            // restarts playback through the usual chain.
            if (channelId != null && mChannelId == channelId) {
                val banArgs = Bundle()
                banArgs.putLong(ARGS_CHANNEL_ID, mChannelId)
                banArgs.putLong(ARGS_SELECTED_EPG_ID, mSelectedEpgDomainId)
                mContext.supportLoaderManager.restartLoader(mChannelLoaderId, banArgs, epgPlayStateLoaderCallbacks as LoaderManager.LoaderCallbacks<Any>)
            }
        })
    }

    /**
     * Disables the button for 1500 ms against repeated taps, and re-enables it only if the
     * fragment is still added. The tablet activity's onBackPressed runs first. The web-form
     * variant then opens the web form instead of a services screen, and the other variants add a
     * phone or tablet services fragment on top.
     */
    fun showServices(v: View) {
        v.isEnabled = false
        Handler().postDelayed({
            if (isAdded) {
                v.isEnabled = true
            }
        }, 1500)

        val activityTablet = mContextCaster.castTablet()
        activityTablet.onBackPressed()

        if (EAppVariant.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.showWebForm(mContext)
            return
        }

        if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
            activityTablet.addFragmentOnTop(SettingsServicesFragment.newInstance())
        } else {
            activityTablet.addFragmentOnTop(ParentMy1Fragment.newInstance(EMyItem.SERVICES) as BaseFragment?)
        }
    }

    /**
     * Called periodically while registered. On connect it sets the flag, and it stops the player
     * only if the player is shown. On disconnect it only clears the flag and does not show the
     * player again; the next checkPlayerStatus or showPlayer call does that.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val channelPlayer = controlLimeChannelPlayer.getChannelPlayerInstance(activity) as ChannelPlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (channelPlayer.isPlayerShown) {
                channelPlayer.stop()
                controlLimeChannelPlayer.hidePlayer()
                mContext.showMessage(
                    EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_when_external_display_connected)
                )
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    /**
     * Listens for internet reconnects and for channel and EPG reload completions. The periodic
     * checker and controller onResume run on every resume, even when the receiver stayed
     * registered through picture-in-picture.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()

        filter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        filter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)
        filter.addAction(LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE)
        // Registered on resume unless still registered: onPause unregisters it except in
        // picture-in-picture mode.
        if (!receiverRegistered) context?.registerReceiver(this.receiver, filter)
        externalDisplayManager.registerPeriodicallyChecker(this)
        receiverRegistered = true
        controlLimeChannelPlayer.onResume()
    }

    /**
     * In picture-in-picture mode on O and later, the early return also skips unregistering the
     * display checker and controlLimeChannelPlayer.onPause. Playback and checks carry on while the
     * activity is paused.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // не отключаем ресивер в pip, чтобы реконнект при потерях сети проходил
            if (mContext.isInPictureInPictureMode)
                return
        }
        context?.unregisterReceiver(receiver)
        externalDisplayManager.unregisterPeriodicallyChecker()
        receiverRegistered = false
        controlLimeChannelPlayer.onPause()
    }

    override fun onStop() {
        super.onStop()
        controlLimeChannelPlayer.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Tears down the guide and state loaders and marks the view as destroyed. The shared
     * LimeChannelPlayer singleton is stopped and destroyed only while the activity keeps running.
     * The pending unban message is dropped so it cannot fire after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyLoaders()
        isDestroy = true
        if (!mContext.isFinishing) {
            val channelPlayer = LimeChannelPlayer.getInstance(mContext) as LimeChannelPlayer
            channelPlayer.apply {
                stop()
                hidePlayer()
                onDestroy()
            }
        }
        handler.removeMessages(MSG_UNBAN_CHANNEL)
    }

    /**
     * Unregisters here only when onPause skipped it in picture-in-picture mode; receiverRegistered
     * prevents a second unregister.
     */
    override fun onDestroy() {
        if (receiverRegistered) {
            context?.unregisterReceiver(receiver)
            externalDisplayManager.unregisterPeriodicallyChecker()
            receiverRegistered = false
        }
        if (!mContext.isFinishing) {
            controlLimeChannelPlayer.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Resolves the selected programme before playback starts. With no selection (id 0), playback
     * starts without one. NPVR programmes come from loadNpvrByEpgId and the others from
     * getEpgById. Any load error falls back to starting without a programme.
     */
    internal fun startFirstChannel() {
        val selectedEpgDomainId = mSelectedEpgDomainId
        if (selectedEpgDomainId != 0L) {
            if (isNpvrEpg) {
                getNpvrEpg()
            } else {
                EpgManager().getEpgById(selectedEpgDomainId, object : EpgManager.ICallback<EPGDomain?> {
                    override fun onSuccess(programm: EPGDomain?) {
                        initFirstEpg(programm)
                    }

                    override fun onError(e: Throwable) {
                        initFirstEpg(null)
                    }
                })
            }
        } else {
            initFirstEpg(null)
        }
    }

    /**
     * Resets day paging around the new anchor date, so that the next previous/next loads fetch the
     * days right next to it.
     */
    private fun resetPositions() {
        mPositionNext = 0
        mPositionPrev = 0
    }

    private fun getNpvrEpg() {
        EpgManager().loadNpvrByEpgId(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain?> {
            override fun onSuccess(programm: EPGDomain?) {
                initFirstEpg(programm)
            }

            override fun onError(e: Throwable) {
                initFirstEpg(null)
            }
        })
    }

    /**
     * Resets paging, stores the programme as the date anchor, and applies the record margins. For
     * continue watching, the offset is argMediaPosition minus the programme start, both in
     * milliseconds. A start at T and a position of T + 900000 give 900000. Otherwise the start is
     * deferred until the lifecycle reaches STARTED.
     */
    fun initFirstEpg(first: EPGDomain?, isResumePlay: Boolean = false) {
        if (!isAdded) {
            return
        }
        resetPositions()
        mSelectedEpgDomain = first
        if (mIsRecord) {
            controlLimeChannelPlayer.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
        }
        if (fromContinueWatching) {
            if (first == null) {
                initFirstEpg(first, 0L, isResumePlay)
            } else {
                mEpgProgressRelative =
                    (argMediaPosition - first.epg!!.startDate!!.time).toInt()
                initFirstEpg(first, argMediaPosition, isResumePlay)
            }
            return
        }
        lifecycleScope.launchWhenStarted {
            initFirstEpg(first, 0L, isResumePlay)
        }
    }

    /**
     * Passes channel, programme, record URL, list position and start progress to the controller,
     * attaches the programme's DRM token, and starts the stream. It then titles the screen with
     * the controller's channel name and loads the current guide day.
     */
    fun initFirstEpg(first: EPGDomain?, progress: Long, isResumePlay: Boolean = false) {
        controlLimeChannelPlayer.initFirstUrl(
            mChannelId,
            first,
            mSelectedRecordProgramUrl,
            categoryId,
            channelPosition,
            progress,
            isResumePlay,
        )
        controlLimeChannelPlayer.setDrmToken(first)
        controlLimeChannelPlayer.startFirstUrl()
        updateChannelTitle(controlLimeChannelPlayer.selectedChannelName)
        reloadEpg()
    }

    /**
     * Asks for a new Widevine token when the current one expires within five minutes. For example,
     * a token that expires at 10:03, checked at 10:00, gives 09:58, which is not after now, so a
     * reload starts. Its first action, or null, is passed along. The current token is set at once
     * either way. A refreshed one reaches the controller later through updateDrmToken, and a
     * failure clears the DRM parameters.
     */
    private fun updateDrmToken(epg: EPGDomain?) {
        if (epg == null) return

        val drmToken: DRMToken? = controlLimeChannelPlayer.getDrmTokenForEpg(epg)
        if (drmToken != null) {
            val expiration: DateTime = DateTime(drmToken.expiration).minusMinutes(5)
            if (!expiration.isAfterNow) {
                DRMManager().loadDrmToken(
                    this.context!!,
                    null,
                    epg.epg!!.channelId ?: 0L,
                    "widevine",
                    "remote_channel",
                    (if (drmToken.actions != null && drmToken.actions.size > 0) drmToken.actions[0] else null) as String?,
                    object : DRMManager.ICallback<DRMToken> {
                        override fun onSuccess(drmToken: DRMToken) {
                            controlLimeChannelPlayer.updateDrmToken(drmToken)
                        }

                        override fun onError(error: Throwable) {
                            controlLimeChannelPlayer.setDrmParams(null)
                        }
                    })
            }
        }
        controlLimeChannelPlayer.setDrmToken(drmToken)
    }

    /**
     * подгрузить данные epg_play для отображения.
     */
    fun reloadEpg() {
        if (mContext != null) {
            if (mContext.supportLoaderManager != null) {
                mContext.supportLoaderManager
                    .restartLoader(mCustomRandomIdLoader, null, this)
            }
        }
    }


    /**
     * Показываем плеер.
     *
     * @param slideOffset параметр слайдера
     */
    override fun showPlayer(slideOffset: Float) {
        if (mContext != null) {
            //проверка на существование экземпляра плеера
            if (LimeChannelPlayer.getInstance(mContext as FragmentActivity) != null) {
                //проверка плеера на доступность
                if (mPlayerEnable && !mDisablePlayerOnExternalDisplay) {
                    //проверка на высоту раскрытой шторки
                    if (slideOffset > 0.04) {
                        //проверка на переключение в локальную карточку
                        if (!mEpgSwitcherOn) {
                            mEpgSwitcherOn = true
                            LimeChannelPlayer.getInstance(mContext as FragmentActivity)
                                .hidePlayer()
                        }
                    } else {
                        if (slideOffset <= 0.04) {
                            LimeChannelPlayer.getInstance(mContext as FragmentActivity)
                                .showPlayer()
                            mEpgSwitcherOn = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the day from the loader id. getDateInPeriod also moves the paging offsets, so every
     * next-day load goes one day further (anchor+1, then +2) and every previous-day load one day
     * back. isLastEnableDay is passed as the last flag only for previous days. The loading spinner
     * is shown before the EpgsLoader for the controller's selected channel is returned.
     */
    override fun onCreateLoader(idLoader: Int, bundle: Bundle?): Loader<List<EPGDomain>> {
        val search: DateTime?
        val last: Boolean
        if (idLoader == ID_LOADER_NEXT_DAY) {
            search = getDateInPeriod(NEXT_DAY)
            last = false
        } else if (idLoader == ID_LOADER_PREV_DAY) {
            search = getDateInPeriod(PREV_DAY)
            last = isLastEnableDay
        } else {
            search = getDateInPeriod(CURRENT)
            last = false
        }
        if (search != null) {
            showLoadingBlock()
            return EpgsLoader(
                mContext,
                controlLimeChannelPlayer.selectedChannelId,
                search.toDate(),
                last,
            )
        } else {
            hideLoadingBlock()
            return EmptyLoader(mContext)
        }
    }

    /**
     * Handles every guide load. Null rows in the result are dropped first. The timing callback is
     * registered once per channel. When an adapter already exists, previous-day rows are put in
     * front and next-day rows are appended, followed by a smooth scroll five rows past the first
     * fully visible one. Any other case, or the first load, builds a new adapter.
     */
    override fun initViews(idLoader: Int, listFinalData: List<EPGDomain>?) {
        //загружаем данные
        val epgs: MutableList<EPGDomain> =
            if (listFinalData != null) ArrayList(listFinalData.filterNotNull())
                .toMutableList() else ArrayList()
        if (callback == null) {
            callback = object : Player.Callback {
                override fun onResult(result: Boolean, elapsed: Long?) {
                    Log.d(
                        TAG,
                        "Время появления изображения: " + dateFormat.format(System.currentTimeMillis())
                            .toString() + " ms"
                    )
                    if (BaseApp.getInstance().timeMetricsManager
                            .finishEvent(
                                TimeMetricsManager.Event.CLICK_ON_ITEM, TAG, "Время запуска канала: ",
                                result, elapsed
                            )
                    ) {
                        controlLimeChannelPlayer.startAddOttSpy()
                    }
                }
            }
            controlLimeChannelPlayer.isShowLoadingBlock(callback!!)
        }

        if (isAdded) {
            //скрываем блок загрузки данных
            hideLoadingBlock()
            mDragView.setClickable(true)
            mDragView.setEnabled(true)
            if (epgs.isNotEmpty()) {
                //если адаптер уже проинициализирован, то добавляем данные в него
                if (mAdapter != null) {
                    if (idLoader == ID_LOADER_PREV_DAY) {
                        layoutManager.findViewByPosition(0)
                        mAdapter!!.addItemsInBeginning(epgs.toList())
                        return
                    } else if (idLoader == ID_LOADER_NEXT_DAY) {
                        val currentPositionOfFirstVisible: Int =
                            layoutManager.findFirstCompletelyVisibleItemPosition()
                        mAdapter!!.addItemsInEnd(epgs.requireNoNulls().toList())
                        recyclerView!!.smoothScrollToPosition(currentPositionOfFirstVisible + 5)
                        return
                    }
                }
                //инициализируем адаптер
                mAdapter = EpgAdapter(
                    this.mContext, R.layout.list_item_epg,
                    epgs.toList(), mChannelId
                )
                controlLimeChannelPlayer.setAdapter(mAdapter)
                mDividerDecoration = DividerItemDecoration(mContext, RecyclerView.VERTICAL)
                //проставляем все артибуты для recyclerView
                recyclerView!!.invalidateItemDecorations()
                if (mDividerDecoration != null) {
                    recyclerView!!.addItemDecoration((mDividerDecoration)!!)
                }
                recyclerView!!.setAdapter(mAdapter)
                // Scrolls to the row of the played programme. getEpgPositionById returns 0 both
                // for the first row and for no match. So when it returns 0: if the last row's
                // status is not 2, the first row with status 1 is used instead; otherwise the last
                // row is used.
                var favoritesPosition: Int? = null
                if (mAdapter != null) {
                    favoritesPosition =
                        mAdapter!!.getEpgPositionById(controlLimeChannelPlayer.getPlayedEpgId())
                }
                val lastIndex: Int = mAdapter!!.itemCount - 1
                if (favoritesPosition == 0) {
                    if (ContentWorkerEpgUtils.getStatusEpg(epgs[lastIndex]) != 2) {
                        for (i in 0 until mAdapter!!.itemCount) {
                            if (ContentWorkerEpgUtils.getStatusEpg(epgs[i]) == 1) {
                                favoritesPosition = i
                                break
                            }
                        }
                    } else {
                        favoritesPosition = lastIndex
                    }
                }

                // ставим прокрутку на текущую епг
                layoutManager!!.scrollToPositionWithOffset(
                    favoritesPosition ?: 0, 200
                )
                // Removed before being added, so that each rebuild of the adapter leaves exactly
                // one scroll listener.
                recyclerView!!.removeOnScrollListener(scrollListener)
                recyclerView!!.addOnScrollListener(scrollListener)
            } else {
                //отображаем, что загрузка данных не дала результата в виде пустого ответа
                if (mCustomRandomIdLoader == idLoader) {
                    recyclerView!!.setAdapter(null)
                    showMsgBlock()
                }
            }
            updateToolbar()
        }
        initSlidingPanel()
    }

    /**
     * Key presses on views that use this listener go straight to the player controller.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeChannelPlayer.onKeyController(v, keyCode, event)
    }

    /**
     * Besides the base loading block, starts the pull spinner and hides the empty-guide message so
     * they never show together.
     */
    override fun showLoadingBlock() {
        super.showLoadingBlock()
        mSwipeRefreshLayout.isRefreshing = true
        blockedMessage.visibility = View.GONE
    }

    override fun hideLoadingBlock() {
        super.hideLoadingBlock()
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * The title goes through mResStringTitle because the base updateToolbarTitle() reads it from
     * there.
     */
    override fun updateToolbarTitle(strTitle: String) {
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    /**
     * Notifies the controller and collapses the panel on every selection. Only a different channel
     * goes further: it pauses any playback, sets mPlayerEnable from the action code, clears the
     * old state and the timing callback, switches mChannelId, and reloads the state with programme
     * 0 and unset progress, so the new channel starts without a selected programme.
     */
    protected open fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        controlLimeChannelPlayer.onChangeChannel()
        mSlidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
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

            controlLimeChannelPlayer.setPlayState(null)
            callback = null

            this.mChannelId = event.channelId
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, event.channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, 0)
            mEpgProgress = Integer.MIN_VALUE.toLong()

            mContext.supportLoaderManager
                    .restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
        }
    }

    /**
     * Shows the empty-guide message. The next showLoadingBlock hides it again.
     */
    protected fun showMsgBlock() {
        blockedMessage.visibility = View.VISIBLE
    }

    /**
     * Titles the screen with the played programme's name, then pages backwards automatically while
     * the first row is visible. The played channel's duration limits how far back: with duration
     * 3, no further previous-day load starts once mPositionPrev reaches -3. Without a played
     * channel, the limit is 0.
     */
    private fun updateToolbar() {
        updateToolbarTitle(controlLimeChannelPlayer.getPlayedEpgName())

        val playedChannel = controlLimeChannelPlayer.playedChannel
        val duration = if(playedChannel != null) playedChannel.duration else 0

        if (mPositionPrev <= -duration) {
            return
        }

        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            mContext.supportLoaderManager
                    .restartLoader(ID_LOADER_PREV_DAY, null, this)
        }
    }

    /**
     * Sizes the square programme screenshot. The height is width divided by the resource
     * coefficient, but never less than the width. With width 300 and coefficient 1.5, the height
     * is 200, which is raised to 300, giving 300×300. With coefficient 0.5, it is 600×600.
     */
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

    /**
     * Not a pure lookup: NEXT_DAY and PREV_DAY first move their counter by one step, so each call
     * moves one day further from the anchor. An unknown type returns null, and onCreateLoader
     * answers null with an EmptyLoader.
     */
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


    /**
     * Anchors on the selected programme's start, or on now when none is selected, adds the day
     * offset, and truncates to midnight in Joda's default time zone. For example, a programme
     * starting at 23:30 with offset -1 gives midnight at the start of the previous calendar day.
     */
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

    /**
     * Destroys the guide loaders (current, previous, next, media position) and the per-instance
     * state and DRM loaders in the activity's LoaderManager.
     */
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

    /**
     * A null name leaves the previous title in place. Otherwise the title is the EPG title
     * resource, a period, and the channel name.
     */
    private fun updateChannelTitle(channelName: String?) {
        if (channelName != null) {
            this.channelTitle.text = this.resources.getString(R.string.title_epg) + ". " + channelName
        }
    }

    /**
     * Decides among three record actions. With no record yet, access to the channel is checked
     * first, and BaseEpgPlayFragmentSetOrRemoveRecord continues from there. A record without a
     * series number, or one not marked as series, asks for confirmation and removes that one
     * record. A series record offers a choice: OK cancels the series, the other action removes
     * this record, and cancel does nothing.
     */
    internal fun setOrRemoveRecord(epgDomain: EPGDomain) {
        val npvrManager = NpvrManager()
        if (epgDomain.recordedProgram == null) {
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epgDomain,
                    BaseEpgPlayFragmentSetOrRemoveRecord(this, epgDomain, npvrManager)
            )
        }
        // check for series
        else if (TextUtils.isEmpty(epgDomain.epg.seriesNumber)
                || !epgDomain.recordedProgram.recSeries) { // simple record
            mContext.showMessage(EMessageType.MESSAGE_REMOVE_SERIES,
                    object : ABaseMessageActivity.MessageOkCallback {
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

    /**
     * Stores the server's record on the programme and redraws the list. When the record lists
     * unsupported device types, they are mapped to names, joined with ", ", and shown in an alert.
     * A failure only shows a toast.
     */
    internal fun createRecord(npvrManager: NpvrManager, epgDomain: EPGDomain) {
        npvrManager.createRecord(epgDomain.epg.id!!, object : NpvrManager.ICallback<RecordedProgramDomain?> {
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
                                warnRecordUnsupredDevices, RecordDialogButtonListener())
                        mContext.showDialog(dialogFragment)
                    }
                }
            }

            override fun onError(ex: Throwable) {
                ToastUtils.show(mContext, R.string.channel_notification_create_record_failed)
            }
        })
    }

    /**
     * Binds guide rows, where null items are date headers. It is an inner class because it reads
     * the fragment's controller, the fetcher and context. The init block also pushes channel
     * access state to the controller: timeshift and pause-live availability for the played
     * programme, and the pause-live session id.
     */
    inner class EpgAdapter(context: Context, resource: Int, objects: List<EPGDomain>?, channelId: Long) :
        BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>(context, resource, objects) {

        /**
         * The header view type. isPositionHeader chooses it for null items.
         */
        private var TYPE_HEADER = 0
        private val TYPE_ITEM = 1
        /**
         * Glide is tied to the host activity, so screenshot requests follow its lifecycle.
         */
        private val mRequestManager: RequestManager = Glide.with(mContext as FragmentActivity)

        private val csl: ColorStateList?
        private val pastCsl: ColorStateList?
        private val faceMedium: Typeface
        private val faceRegular: Typeface
        private val epgDescription: String

        private val epgImageManager: EpgImageManager

        /**
         * Assigned only when the list is non-empty. initViews only builds the adapter for
         * non-empty lists, so rows that read it have it set.
         */
        private lateinit var channel: ChannelDomain

        /**
         * Set from channel access in init, but onBindViewHolder recomputes it for each row before
         * use. After a bind it holds the value of the last bound row.
         */
        private var mIsTstv: Boolean = false

        private var mIsRecordAccess: Boolean = false

        private var mIsPauseliveActive: Boolean = false

        /**
         * -1 means no row is expanded. setOpenItem sets it, and prepending or appending rows
         * resets it to -1 because positions shift.
         */
        var openPos = -1
            private set

        /**
         * The position of the programme the controller marks as online. Like getEpgPositionById,
         * it yields 0 when the programme is not in the list.
         */
        val onlinePosition: Int
            get() = getEpgPositionById(controlLimeChannelPlayer!!.selectedOnlineEpgId)

        init {

            csl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_item_text_selector)
            pastCsl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_past_item_text_selector)
            faceMedium = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Medium.ttf")
            faceRegular = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Regular.ttf")
            epgDescription = mRes.getString(R.string.epg_description)

            epgImageManager = BaseApp.getInstance().epgImageManager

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
                controlLimeChannelPlayer!!.isTstvAvailable = mIsTstv && ContentWorkerEpgUtils
                    .isTstvAvailable(playedEpg, channel)
                controlLimeChannelPlayer!!.isPauseliveAvailable = (mIsPauseliveActive
                        && ContentWorkerEpgUtils.isPauseliveAvailable(playedEpg, channel))

                // The played programme gets a pause-live session id only when its status is 0 and
                // pause-live is available. Otherwise the session id is reset to 0.
                if (ContentWorkerEpgUtils.getStatusEpg(playedEpg) == 0 && controlLimeChannelPlayer!!.isPauseliveAvailable) {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = playedEpg.id
                } else {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = 0L
                }
            }

        }

        fun isPositionHeader(position: Int): Boolean {
            return getItem(position) == null
        }

        override fun getItemViewType(position: Int): Int {
            return if (isPositionHeader(position)) TYPE_HEADER else TYPE_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_ITEM) {
                // Tablet mode and every other mode get different row layouts. Headers share one
                // layout.
                if (mCurMode == BaseRecyclerArrayAdapter.AdapterMode.TABLET) {
                    EpgViewHolder(mInflater.inflate(R.layout.list_item_epg, parent, false))
                } else {
                    EpgViewHolder(mInflater.inflate(R.layout.list_item_epg_phone, parent, false))
                }
            } else {
                HeaderViewHolder(mInflater.inflate(R.layout.list_item_epg_section, parent, false))
            }
        }

        /**
         * Builds each row from the programme status. The recorded state comes from the local NPVR
         * store on every bind: a record with status 2. Statuses 1 and any other value render
         * alike: reminder shown, play hidden, indicator not clickable. Status 2 uses the past
         * colours, and its indicator is clickable only when the programme is recorded or
         * timeshifted. Status 0 shows play and keeps the indicator clickable.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is EpgViewHolder) {
                val epgInVh = getItem(position)!!
                val isRecordEpg = epgInVh.recordable

                // a program counts as recorded when its NPVR record has status 2
                val record = NpvrWorker.getByEpgId(context!!, epgInVh.epg.id!!)
                val isRecorded = record != null && record.npvrRecord != null && record.npvrRecord.status == 2

                viewHolder.epgInVh = epgInVh
                viewHolder.tvTime.setText(epgInVh.getTimeStr())

                epgInVh.epg?.let {
                    viewHolder.tvName.setText(it.name)
                }

                val epgProgramType = ContentWorkerEpgUtils.getStatusEpg(epgInVh)
                mIsTstv = isRecordEpg && ContentWorkerEpgUtils.isTstvAvailable(epgInVh, channel)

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
                        viewHolder.ivPlayIndicator.setOnClickListener(null)
                        toggleSetRecordVisibility(viewHolder, epgInVh)
                        toggleEpgNotification(viewHolder, position, epgInVh)
                    }
                    2 -> {
                        updateTextColors(pastCsl, viewHolder.tvTime, viewHolder.tvName, viewHolder.tvDescription)
                        viewHolder.play.visibility = View.VISIBLE
                        viewHolder.addNotificationLayout.visibility = View.GONE
                        viewHolder.ivNotificationIndicator.visibility = View.INVISIBLE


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
                                viewHolder.play.visibility = View.GONE
                                viewHolder.ivPlayIndicator.setOnClickListener(null)
                            }
                        }
                        // For status 2, the record controls appear only for programmes that
                        // already have a record. New recordings are not offered there.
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

                // The expanded row shows the screenshot and description in the medium font. Its
                // play icon appears only when the status is not 1 and timeshift applies. The
                // content description set here is replaced later in this method when the row is
                // also the played programme.
                viewHolder.layoutSelected.setSelected(position == openPos)

                if (position == openPos) {
                    viewHolder.contentDescriptionView.visibility = View.VISIBLE
                    viewHolder.itemView.setContentDescription("2")

                    if (epgProgramType != 1 && mIsTstv) {
                        viewHolder.ivProgrammPlay.setImageResource(R.drawable.ic_player_play_normal)
                    } else {
                        viewHolder.ivProgrammPlay.setImageDrawable(null)
                    }

                    viewHolder.ivProgrammScreenshot.setLayoutParams(RelativeLayout.LayoutParams(mProgramScreenFetcher!!.getImageWidth(),
                            mProgramScreenFetcher!!.getImageHeight()))

                    epgImageManager.setImageForView(context!!, epgInVh, mProgramScreenFetcher!!, mRequestManager, viewHolder.ivProgrammScreenshot)
                    viewHolder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_placeholder_program))

                    // load the description if it has not been fetched yet
                    if (epgInVh.epg != null) {
                        // The description is set to "" before the request. Rebinding while the
                        // request runs takes the else branch and no longer starts a second
                        // request. EpgDescriptionCallback fills in the result.
                        if (epgInVh.epg.description == null) {
                            epgInVh.epg.description = ""
                            val mEpgManager = EpgManager()
                            // the loaded description is stored on the programme and shown
                            mEpgManager.getEpgDescById(epgInVh.epg.id!!, EpgDescriptionCallback(this, viewHolder, epgInVh))
                        } else {
                            val description = if (epgInVh.epg.description != null) epgInVh.epg.description else ""
                            // Compares against the full prefixed text, so the description view is
                            // rewritten only when its content would actually change.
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

                // The controller's online programme gets the progress bar, which replaces the
                // short description, and the live badge. Its play indicator is recomputed:
                // pause-live when recordable and pause-live is active, otherwise timeshift or
                // none. This overrides whatever the status switch set.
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
                    viewHolder.tvDescription.visibility = View.GONE
                    viewHolder.progressBar.visibility = View.GONE
                }
                // Marks the played programme, which may differ from the online one, with the
                // playing background. Every other row has its background cleared, because holders
                // are reused.
                if (epgInVh.epg != null &&
                        epgInVh.epg.id == controlLimeChannelPlayer!!.playedEpgId) {
                    viewHolder.itemView.setContentDescription("1")
                    viewHolder.playing.setBackgroundResource(R.drawable.bg_list_item_playing)
                } else {
                    viewHolder.playing.setBackgroundResource(0)
                }
            } else if (viewHolder is HeaderViewHolder) {
                onBindHeaderViewHolder(viewHolder, position)
            }
        }

        /**
         * Puts the bold epgDescription label in front of the text. Phone mode flows the text
         * around the screenshot through tryFlowText. Other modes span only the label: if it has 11
         * characters, the bold span covers 0..11, and the space and the text stay regular.
         */
        internal fun setEpgDescription(holder: EpgViewHolder, strDescription: String) {
            val styleSpan = StyleSpan(Typeface.BOLD)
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
         * A programme without a reminder hides the indicator. One with a reminder shows it, with
         * the selected icon only in the expanded row.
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
         * Without record access, the whole record block and indicator are hidden whatever the
         * programme's record state. With access, the icon shows whether a record exists.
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

        /**
         * Rebinds every row, because both the old and the new open row change appearance.
         */
        fun setOpenItem(pos: Int) {
            openPos = pos
            notifyDataSetChanged()
        }

        /**
         * A header shows the date of the item right after it. With no following item, or no date,
         * the header is hidden. For example, the header at position 5 shows the dateStr of item 6.
         */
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

        /**
         * After inserting, it scrolls to the last prepended row, so the user stays near the rows
         * they were reading. Prepending 12 rows scrolls to position 11.
         */
        fun addItemsInBeginning(beginnerList: List<EPGDomain>) {
            if (beginnerList.isNotEmpty()) {
                openPos = -1
                val size = beginnerList.size - 1
                addAllInBeginning(beginnerList)
                layoutManager.scrollToPositionWithOffset(size, 0)
            }
        }

        fun addItemsInEnd(endList: List<EPGDomain>) {
            if (endList.isNotEmpty()) {
                openPos = -1
                addAll(endList)
            }
        }


        /**
         * A linear scan over the adapter's items. It returns the first match, or 0 when nothing
         * matches, so a result of 0 cannot tell the first row from a miss.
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

        /**
         * Applies one colour state list to each given TextView. A null list is passed through to
         * setTextColor as it is.
         */
        fun updateTextColors(csl: ColorStateList?, vararg tvS: TextView) {
            for (view in tvS) {
                view.setTextColor(csl)
            }
        }
    }


    /**
     * Returns false every time, so every previous-day EpgsLoader is created with last = false.
     */
    private val isLastEnableDay: Boolean
        get() {
            return false
        }


    /**
     * Removes the record on the server. On success, the programme loses its record and the list
     * redraws. Errors leave the programme and list unchanged.
     */
    private fun removeRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.removeRecord(epg.epg!!.id!!, object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<Void?> {
            override fun onSuccess(data: Void?) {
                epg.recordedProgram = null
                mAdapter!!.notifyDataSetChanged()
            }

            override fun onError(error: Throwable) {

            }
        })
    }



    /**
     * Asks the server to record the programme's series by id and series number. The returned
     * record is attached to this programme only.
     */
    internal fun createRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.createRecordSeries(
            epg.epg!!.id!!,
            epg.epg!!.seriesNumber,
            object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<RecordedProgramDomain?> {
                override fun onSuccess(data: RecordedProgramDomain?) {
                    epg.recordedProgram = data
                    mAdapter!!.notifyDataSetChanged()
                }

                override fun onError(error: Throwable) {
                    ToastUtils.show(mContext, R.string.channel_notification_create_record_failed)
                }
            })
    }

    /**
     * Whatever the server returns, possibly null, replaces the programme's record, and the list
     * redraws. Errors change nothing.
     */
    private fun cancelRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.cancelRecordSeries(
            epg.epg!!.id!!,
            epg.epg!!.seriesNumber,
            object : tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager.ICallback<RecordedProgramDomain?> {
                override fun onSuccess(data: RecordedProgramDomain?) {
                    epg.recordedProgram = data
                    mAdapter!!.notifyDataSetChanged()
                }

                override fun onError(error: Throwable) {

                }
            })
    }

    /**
     * No-op hooks that subclasses can override to react to track reload events.
     */
    protected open fun onReloadAudioTracks(event: ReloadAudioTrackEvent) {}
    protected open fun onReloadSubtitles(event: ReloadSubtitlesEvent) {}

    /**
     * Reports every menu item click as consumed, without acting on it.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {

        return true
    }

    /**
     * Reminders can only be set or removed for programmes that have not started. A programme that
     * has ended or is on air gets a toast and nothing changes; one that ended five minutes ago
     * shows the finished toast. A new reminder is saved first, and the loader and service run only
     * when saving succeeds. Removal needs an existing reminder. The list redraws in every case
     * that gets past the time checks.
     */
    internal fun setOrRemoveNotification(epg: EPGDomain, set: Boolean) {
        if (epg.epg != null) {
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
            // The reminder is attached to the programme only when saving it succeeds. The
            // server-side ReminderLoader runs only when a current profile exists.
            val npc = NotificationDomain(epg, mContext.contentResolver)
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

                // The service is started with the reminder's id before the reference is cleared,
                // since the id is read from it.
                NotificationService.start(epg.notification!!.id, 2)
                epg.notification = null
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    override fun subscriptionEnd() {
    }

    /**
     * Holds the date label of a header row, which onBindHeaderViewHolder fills in.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvSectionName: TextView = itemView.findViewById<View>(R.id.tvSectionName) as TextView
    }

    /**
     * One EpgItemClickListener serves the row, play button, reminder, record and indicator views.
     * fragment gives that listener access back to the fragment.
     */
    inner class EpgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var epgInVh: EPGDomain? = null
        val fragment: BaseEpgPlayFragment
            get() = this@BaseEpgPlayFragment
        val itemListener: OnDoubleClickListener = EpgItemClickListener(this)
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
            contentDescriptionView = itemView.findViewById<View>(R.id.contentDescriptionBlock)!!
            progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar
            imageContainer = itemView.findViewById<View>(R.id.image_container) as RelativeLayout
            layoutSelected = itemView.findViewById<View>(R.id.epg_title_item)!!
            playing = itemView.findViewById<View>(R.id.playing)!!
            play = itemView.findViewById<View>(R.id.play)!!
            ivNotification = itemView.findViewById<View>(R.id.ivNotification) as ImageView
            ivPlayIndicator = itemView.findViewById<View>(R.id.ivIndicatorPlay) as ImageView
            ivNotificationIndicator = itemView.findViewById<View>(R.id.ivNotificationIndicator) as ImageView
            addNotificationLayout = itemView.findViewById<View>(R.id.addNotificationLayout)!!
            ivRecord = itemView.findViewById<View>(R.id.ivRecord) as ImageView
            ivRecordIndicator = itemView.findViewById<View>(R.id.ivRecordIndicator) as ImageView
            addRecordLayout = itemView.findViewById<View>(R.id.addRecordLayout)!!

            itemView.setOnClickListener(itemListener)
            play.setOnClickListener(itemListener)
            addNotificationLayout.setOnClickListener(itemListener)
            addRecordLayout.setOnClickListener(itemListener)
            ivPlayIndicator.setOnClickListener(itemListener)
        }

        /**
         * Clears the continue-watching flag so that later starts no longer jump to the launch
         * media position. The programme starts only through EpgAccessResultListener, after the
         * access check.
         */
        fun runEpg(epg: EPGDomain) {
            fromContinueWatching = false
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epg, EpgAccessResultListener(this, epg))
        }


        fun checkMediaPositionAndStartProgramm(epg: EPGDomain, record: RecordedProgramDomain?) {
            // The saved media position is requested for a record or for a channel with an active timeshift
            var isRequest = record != null
            if (!isRequest && mPlayingChannel != null && mPlayingChannel!!.channel != null)
                isRequest = mPlayingChannel!!.channel.tstvActive && mPlayingChannel!!.channel.dvrUrl.isNotEmpty()

            if (isRequest) {
                // The saved position is to be offered first (EpgMediaPositionLoaderCallbacks with a
                // restartLoader under ID_LOADER_MEDIA_POSITION) once MediaPositionsLoader is built;
                // until then the programme starts from its beginning.
                startProgramm(epg)
            } else {
                startProgramm(epg)
            }
        }

        // call back to start new programm
        internal fun startProgramm(epg: EPGDomain?) {
            checkPlayerStatus()
            if (banPlaying) {
                return
            }

            if (checkBanChannel(mPlayingChannel)) {
                return
            }
            updateDrmToken(epg)
            if (controlLimeChannelPlayer!!.onChangeEpg(
                    epg,
                    mEpgSwitcherOn,
                    true,
                    true,
                    mEpgProgressRelative
                )
            ) {
                if (epg!!.epg != null) {
                    updateToolbarTitle(epg.epg.name)
                }

                mAdapter!!.notifyDataSetChanged()
            }
            mSlidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        /**
         * Uses the locally stored record when there is one, and loads it by programme id
         * otherwise. Either way the result reaches the same callback.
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
            val isRecorded = record != null && record.npvrRecord != null &&
                    record.npvrRecord.status == 2
            // The record URL plays only when the record has status 2 and the programme status is
            // also 2. The record margins default to 0 when missing. In every other case the
            // controller is only switched to the non-live EPG type.
            if (isRecorded && ContentWorkerEpgUtils.getStatusEpg(epg) == 2) {
                controlLimeChannelPlayer!!.setPlayRecordParams(
                    record?.npvrRecord?.incMin ?: 0,
                    record?.npvrRecord?.decMin ?: 0
                )
                controlLimeChannelPlayer!!.setPlayRecord(record!!.npvrRecord.dvrProgramUrl)
            } else {
                controlLimeChannelPlayer!!.setEpgType(ChannelPlayerListener.EPG_TYPE_NON_LIVE)
            }
        }
    }
}
