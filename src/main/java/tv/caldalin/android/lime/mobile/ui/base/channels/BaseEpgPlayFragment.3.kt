package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Date
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.UIUtils
import tv.caldalin.android.smartplayer.enums.SwipeDirection

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain?>?>(), View.OnKeyListener,
        EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {
    private var isNpvrEpg = false

    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    var mRecordDecMin: Int = 0
    private var mRecordIncMin: Int = 0
    private var mSelectedRecordProgramUrl: String? = null
    private var mIsRecord: Boolean = false
    private var mSelectedEpgDomainId: Long = 0
    var mEpgProgress: Long = 0
    private var argMediaPosition: Long = 0
    private var categoryId: Long = 0
    private var channelPosition: Int = 0
    private var fromContinueWatching: Boolean = false
    private var mPlayingChannel: ChannelDomain? = null
    private var mPlayerEnable = false
    private var isDestroy = false
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout
    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var mDragView: LinearLayout
    protected var mAdapter: EpgAdapter? = null
    lateinit var channelTitle: TextView
    lateinit var epgDate: TextView
    var mChannelId: Long = 0
    val TAG: String = javaClass.simpleName

    private var panelHeight = 0

    lateinit var blockedMessage: View
    lateinit var availableMessageText: TextView
    lateinit var btnShowServices: Button

    private var mDisablePlayerOnExternalDisplay: Boolean = false
    private lateinit var logoContainer: ConstraintLayout
    private lateinit var externalDisplayManager: ExternalDisplayManager

    companion object {
        private var banPlaying = false

        private var MSG_UNBAN_CHANNEL = 0
        private lateinit var ARGS_CHANNEL_ID: String
        private lateinit var ARGS_SELECTED_EPG_ID: String
        private lateinit var ARGS_SELECTED_EPG_PROGRESS: String
        private lateinit var ARGS_SELECTED_EPG_MEDIAPOSITION: String
        private lateinit var ARGS_FROM_CONTINUE_WATCHING: String
        private lateinit var ARGS_SELECTED_RECORD_URL: String
        private lateinit var ARGS_CATEGORY_ID: String
        private lateinit var ARGS_CHANNEL_POSITION: String
        private lateinit var ARGS_SELECTED_EPG_NPVR: String
    }

    // Re-checks the player once the channel ban time has passed
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UNBAN_CHANNEL -> {
                    Log.i(mTag, "MSG_UNBAN_CHANNEL")
                    checkPlayerStatus()
                }
            }
        }
    }

    private fun checkBanChannel(channel: ChannelDomain?): Boolean {
        if (channel?.channel == null) {
            return false
        }
        val curTime = Date().time / 1000
        // Times are compared in whole seconds since the epoch, so endBanTime must be in seconds as
        // well.
        if (curTime < channel.channel.endBanTime) {
            // At most one unban check is pending; a newer ban replaces an earlier scheduled one.
            handler.removeMessages(MSG_UNBAN_CHANNEL)
            val msg = handler.obtainMessage(MSG_UNBAN_CHANNEL)
            msg.obj = channel.channel
            // The delay is converted back to milliseconds: with endBanTime 30 seconds away, the
            // check runs after 30000 ms.
            handler.sendMessageDelayed(msg, (channel.channel.endBanTime - curTime) * 1000)
            return true
        }
        return false
    }

    private fun checkPlayerStatus() {
        Log.i(TAG, "checkPlayerStatus " + this.mPlayerEnable)
        // Runs from the delayed handler too, which may fire after the fragment is detached, when
        // activity and getString are not usable.
        if (!isAdded) return

        // The checks run in a fixed order and each one stops and hides the player and returns, so
        // at most one message is shown: ban, inactive channel, device limit, external display,
        // then Wi-Fi access.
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

        // banPlaying lives in the companion object, so it applies to every instance of this
        // fragment.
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

        if (AccessToContentManager.isBlockedByUsingWifi(mContext)) {
            val okCallback = object : ABaseMessageActivity.MessageOkCallback {
                override fun onMessageOk() {
                    // The callback runs later, so the enable and destroy state is read again
                    // instead of trusting the state at the time the message was shown.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_EPG_ID)) {
            mSelectedEpgDomainId = arguments!!.getLong(ARGS_SELECTED_EPG_ID)
            // Int.MIN_VALUE marks an absent progress value, as opposed to a real progress of 0.
            mEpgProgress = arguments!!.getLong(ARGS_SELECTED_EPG_PROGRESS, Int.MIN_VALUE.toLong())
            isNpvrEpg = (arguments!!.containsKey(ARGS_SELECTED_EPG_ID) && arguments!!.getBoolean(ARGS_SELECTED_EPG_NPVR, false))
            // The argument is in seconds and is stored in milliseconds, so 90 becomes 90000.
            argMediaPosition = arguments!!.getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0) * 1000
        }

        // The lines from here read arguments with !!, so the fragment expects arguments to be set.
        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)

        if (arguments!!.containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = arguments!!.getString(ARGS_SELECTED_RECORD_URL)
        }

        if (mSelectedRecordProgramUrl != null) {
            // A null or empty URL leaves mIsRecord false.
            mIsRecord = mSelectedRecordProgramUrl!!.isNotEmpty()
        }

        if (mIsRecord) {
            // If no stored recording matches the EPG id, both offsets keep their default of 0.
            val domain: RecordedProgramDomain? = NpvrWorker.getByEpgId(context!!, mSelectedEpgDomainId)
            if (domain != null && domain.npvrRecord != null) {
                mRecordIncMin = domain.npvrRecord!!.incMin
                mRecordDecMin = domain.npvrRecord!!.decMin
            }
        }

        // A missing key yields 0 for these ids and for the position.
        mChannelId = arguments!!.getLong(ARGS_CHANNEL_ID)
        categoryId = arguments!!.getLong(ARGS_CATEGORY_ID)
        channelPosition = arguments!!.getInt(ARGS_CHANNEL_POSITION)

        externalDisplayManager = ExternalDisplayManager(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(mResIdLayout, container, false)
        mSlidingUpPanelLayout = root.findViewById(R.id.slidingUpPanelLayout)
        mDragView = root.findViewById(R.id.dragView)
        channelTitle = root.findViewById(R.id.tvChannelTitle)
        epgDate = root.findViewById(R.id.tvEpgDate)
        mSwipeRefreshLayout = root.findViewById(R.id.refresh)
        blockedMessage = root.findViewById(R.id.blockMessage)
        availableMessageText = root.findViewById(R.id.availableMessage)
        btnShowServices = root.findViewById(R.id.btnDialogOk)
        // mContext must be a FragmentActivity for this cast. The collapsed panel height is the
        // window height left free by the player.
        panelHeight = LimeMoviePlayer.getInstance(mContext as FragmentActivity).playerScreenUtils
                .getEmptyWindowHeight(0)

        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
        // The drag view takes no clicks and is not enabled.
        mDragView.isClickable = false
        mDragView.isEnabled = false

        logoContainer = root.findViewById(R.id.logoContainer)
        setSwipeListenerToLogoBig()
        return root
    }
    private fun setSwipeListenerToLogoBig() {
        // Horizontal swipes on the logo go through the same handler as swipes on the player, so
        // both switch in the same direction.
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
}
