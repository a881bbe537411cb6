package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.Unbinder
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.smartplayer.player.Player

open abstract class BaseEpgPlayFragment(

    ) : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener,
        OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    /**
     * Built from the base class literal rather than the runtime class, so every subclass logs
     * under this one name.
     */
    internal val TAG: String = BaseEpgPlayFragment::class.java.simpleName

    companion object {
        private val CURRENT = 0
        /**
         * Held in the companion, so the flag is shared by all instances and outlives any single
         * fragment.
         */
        private var banPlaying = false
        /**
         * Day offsets are signed relative to CURRENT (0): negative values go back, positive ones
         * forward.
         */
        private var DAYS_TO_LOAD_BACK = -3
        private var PREV_DAY = -1
        private var NEXT_DAY = 1
        /**
         * LoaderManager keys loaders by int id and reuses an existing loader with the same id, so
         * these ids must stay distinct within the fragment.
         */
        private var ID_LOADER_NEXT_DAY = 6325316
        private var ID_LOADER_PREV_DAY = 9434316
        /**
         * Drawn once when the companion is initialised, so every instance shares the same id for
         * the life of the process.
         */
        private val ID_LOADER_MEDIA_POSITION = BaseFragment.RANDOM.nextInt()
        private var ID_LOADER_SWIPE_CHANNELS = 7777888
        /**
         * Handler message codes; each must be distinct so the handler can tell the two messages
         * apart.
         */
        private var MSG_SHOW_DIALOG = 201
        private var MSG_UNBAN_CHANNEL = 202
        /**
         * Bundle keys; reading an argument only works with the exact key it was stored under.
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

    }


    /**
     * Not bound by ButterKnife, so it must be assigned by hand before first use or access throws.
     */
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    /**
     * Set only after ButterKnife binds the view; reading any bound field earlier throws.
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
     * Not annotated for binding, so it needs explicit assignment before use.
     */
    private lateinit var logoContainer: ConstraintLayout
    @BindView(R.id.blocked_message)
    lateinit var blockedMessage:View
    @BindView(R.id.no_epg)
    lateinit var availableMessageText: TextView
    @BindView(R.id.show_services_info)
    lateinit var btnShowServices: Button

    private var unbinder: Unbinder? = null
    /**
     * -1 marks that no programme is selected.
     */
    private var mSelectedEpgDomainId: Long = -1
    private var mSelectedRecordProgramUrl: String? = null
    private var mSelectedEpgDomain: EPGDomain? = null
    private var mFavDom: FavoritesDomain? = null
    private var mIsRecord: Boolean = false
    private var isNpvrEpg: Boolean = false
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private var panelHeight: Int = 0
    private var callback: Player.Callback? = null
    private var fromContinueWatching = false
    private var mAdapter: EpgAdapter? = null
    private var mPositionStart = 0
    private var mPositionPrev = 0
    private var mPositionNext = 0
    private var isDestroy = false
    internal var mEpgProgress = 0L
    internal var mEpgProgressRelative = 0
    internal var mRecordDecMin = 0
    private var mRecordIncMin = 0
    private var mChannelLoaderId = 0
    private var mChannelDRMLoaderId = 0
    private var mPlayingChannel: ChannelDomain? = null
    private var mPlayerEnable = false
    private var mEpgSwitcherOn = false
    private var onMoveAndResizeListener: OnMoveAndResizeListener? = null
    private var argMediaPosition = 0L
    private var externalDisplayManager: ExternalDisplayManager? = null
    private var categoryId: Long = 0
    private var channelPosition: Int = 0
    private var mDividerDecoration: DividerItemDecoration? = null
    internal var mChannelId: Long = 0
    private var mHeaderDecorator: StickyRecyclerHeadersDecoration? = null
    private var mProgramScreenFetcher: IconFetcher? = null
    private var mDisablePlayerOnExternalDisplay = false

    private lateinit var dateFormat: SimpleDateFormat

    private var checkSubscriptionManager: CheckSubscriptionManager? = null


    private var handler: Handler? = null

    private var receiver: BroadcastReceiver? = null

    private var epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<*>? = null

    private var startChannelHandler: Handler? = null

    private var channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>>? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

}
