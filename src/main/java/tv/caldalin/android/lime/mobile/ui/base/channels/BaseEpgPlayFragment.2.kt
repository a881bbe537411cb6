package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.SimpleDateFormat
import java.util.Random
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.ChannelsByAccessoryAndLevelSortOrderLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.LiveEvent
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.sdk.sdp.objects.Channel
import tv.caldalin.android.smartplayer.enums.SwipeDirection

abstract class BaseEpgPlayFragment(iFrame: IFrame) : BaseListLoaderFragment<List<EPGDomain>>(iFrame),
        View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback,
        CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    val TAG = "BaseEpgPlayFragment"

    lateinit var epgDate: TextView

    lateinit var channelTitle: TextView

    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout

    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    lateinit var mDragView: LinearLayout

    lateinit var availableMessageText: TextView

    lateinit var btnShowServices: Button

    lateinit var blockedMessage: View

    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    private var mAdapter: EpgAdapter? = null
    private var mPlayerEnable: Boolean = false

    /**
     * Random ids give each fragment instance its own slots in the activity's shared LoaderManager.
     */
    protected var mChannelLoaderId = RANDOM.nextInt()
    protected var mChannelDRMLoaderId = RANDOM.nextInt()
    var mChannelId: Long = 0
    protected var mEpgSwitcherOn: Boolean = false
    private var mSelectedEpgDomainId: Long = 0
    var mEpgProgress: Long = Integer.MIN_VALUE.toLong()

    private var mPlayingChannel: ChannelDomain? = null

    private val checkSubscriptionManager = CheckSubscriptionManager()

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SHOW_DIALOG) {
                if (btnShowServices != null && availableMessageText != null) {

                    // Both views are hidden first and shown again only while the player is
                    // disabled, so a stale prompt never stays on screen.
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
                val channel = msg.obj as Channel
                NotificationManager.getInstance(mContext).singleEventBanChannel.postValue(LiveEvent<Long>(channel.id))
            }
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    private val epgPlayStateLoaderCallbacks = object : LoaderManager.LoaderCallbacks<EpgPlayState> {

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<EpgPlayState> {
            // A missing bundle falls back to channel id 0 and selected EPG id 0.
            val channelId = bundle?.getLong(ARGS_CHANNEL_ID) ?: 0L
            mSelectedEpgDomainId = bundle?.getLong(ARGS_SELECTED_EPG_ID) ?: 0

            return EpgStateLoader(context, channelId)
        }

        override fun onLoadFinished(objectLoader: Loader<EpgPlayState>, epgPlayState: EpgPlayState?) {
            // Destroying the loader under mChannelLoaderId once a result arrives makes the next
            // request for that id go through onCreateLoader again, so fresh bundle arguments are
            // read.
            mContext!!.supportLoaderManager.destroyLoader(mChannelLoaderId)

            val channel = epgPlayState?.channel
            mPlayingChannel = channel!!
            if (epgPlayState != null && channel.channel != null) {
                // The player is enabled only for an available channel that is not banned. When the
                // state has no inner channel, mPlayerEnable keeps its previous value.
                mPlayerEnable = channel.isAvailable
                mPlayerEnable = mPlayerEnable && !checkBanChannel(channel)
            }
            getControlLimeChannelPlayer().setPlayState(epgPlayState)
            // Starting the first channel is posted to a handler, so it runs after this callback
            // returns and only if the fragment is still attached and visible at that point.
            startChannelHandler.sendEmptyMessage(0)
            checkPlayerStatus()
        }

        override fun onLoaderReset(objectLoader: Loader<EpgPlayState>) {}
    }

    private val startChannelHandler = Handler(Handler.Callback{
        if (!isDetached && isVisible) {
            startFirstChannel()
        }
        true
    })

    private val channelsLoaderForSwipe = object : LoaderManager.LoaderCallbacks<List<ChannelDomain>> {

        private lateinit var swipeDirection: SwipeDirection

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<List<ChannelDomain>> {
            // The direction is read only when the loader is created. A reused loader keeps the
            // earlier direction until it is restarted with a new bundle, and the bundle must hold
            // a SwipeDirection under "swipe_direction".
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
                                // With 5 channels, LEFT from index 4 wraps to index 0, and RIGHT
                                // from index 0 wraps to index 4.
                                if (swipeDirection == SwipeDirection.LEFT) {
                                    objectProgram = if (p < channels.size - 1) channels[p + 1] else channels[0]
                                } else if (swipeDirection == SwipeDirection.RIGHT) {
                                    objectProgram = if (p > 0) channels[p - 1] else channels[channels.size - 1]
                                }
                                break
                            }
                        }
                    }
                    // Nothing is posted when the list is empty or the current channel is not in
                    // it.
                    if (objectProgram != null) {
                        BusProvider.getInstanceBus().post(SelectedChannelEvent(objectProgram.channel.id!!, objectProgram!!.duration, 0))
                    }
                }
            }
        }

        override fun onLoaderReset(objectLoader: Loader<List<ChannelDomain>>) {}
    }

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
                    // With 20 items, the next day loads when position 19 is the last visible one.
                    // Either load starts only while no loader of the activity is running, so
                    // repeated idle events do not stack requests.
                    if ((getMAdapter()?.itemCount ?: 0) - 1 == layoutManager.findLastVisibleItemPosition() && !supportLoaderManager.hasRunningLoaders()) {
                        showLoadingBlock()
                        supportLoaderManager.restartLoader(ID_LOADER_NEXT_DAY, null, this@BaseEpgPlayFragment)
                        // Returning here skips the prevState update for this state change.
                        return
                    } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !supportLoaderManager.hasRunningLoaders()) {
                        showLoadingBlock()
                        supportLoaderManager.restartLoader(ID_LOADER_PREV_DAY, null, this@BaseEpgPlayFragment)
                    }
                }
            }
            prevState = newState

        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()

            val item = getMAdapter()!!.getItem(firstVisibleItemIndex)
            if (item != null) {
                try {
                    // The date text is left alone when it already matches, so continuous scrolling
                    // does not reset it on every step.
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

    companion object {
        private val RANDOM = Random()

        private val MSG_SHOW_DIALOG = 5000
        private val MSG_UNBAN_CHANNEL = 5002
        private val ARGS_CHANNEL_ID = "channel_id"
        private val ARGS_SELECTED_EPG_ID = "selected_epg_id"

        /**
         * These ids are picked once per process and shared by every instance of this fragment.
         */
        val ID_LOADER_NEXT_DAY = RANDOM.nextInt()
        val ID_LOADER_PREV_DAY = RANDOM.nextInt()
    }

}
