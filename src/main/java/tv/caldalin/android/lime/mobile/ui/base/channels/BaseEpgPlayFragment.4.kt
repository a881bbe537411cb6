package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.LiveEvent
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.SwipeDirection
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.ChannelPlayer
import tv.caldalin.android.smartplayer.player.Player

/**
 * Абстрактный фрагмент для проигрывания канала,
 * а также управление сворачиванием/разворачиванием плеера поверх списка EPG этого же канала.
 */
abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(),
    View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    var mChannelId: Long = 0
    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout
    lateinit var mDragView: LinearLayout
    lateinit var blockedMessage: View
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private var onMoveAndResizeListener: OnMoveAndResizeListener? = null
    private var panelHeight: Int = 0
    private var mPositionPrev: Int = 0
    private var mPositionNext: Int = 0
    private var isNpvrEpg = false
    private var mSelectedEpgDomainId: Long = 0
    protected var mChannelLoaderId: Int = 0

    private lateinit var handler: Handler

    private lateinit var epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<Any>
    lateinit var channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>>
    private var callback: Player.Callback? = null

    lateinit var btnShowServices: Button
    private var isDestroy = false
    private var mDisablePlayerOnExternalDisplay: Boolean = false

    private lateinit var externalDisplayManager: ExternalDisplayManager
    private lateinit var receiver: BroadcastReceiver

    // slide by event -----------------------------------------------------------------

    protected open fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        // слушаю свайпы плеера, когда хочу найти канал под таким-то
        val swipeDirection = event.direction
        // Only horizontal swipes change the channel; other directions are ignored.
        if (swipeDirection == SwipeDirection.LEFT || swipeDirection == SwipeDirection.RIGHT) {
            val args = Bundle()
            // Передаю, куда скролить
            args.putSerializable("swipe_direction", swipeDirection)
            // restartLoader drops any running swipe load and starts again with the new direction.
            mContext.supportLoaderManager.restartLoader(ID_LOADER_SWIPE_CHANNELS, args, channelsLoaderForSwipe)
        }
    }

    /**
     * Runs once, while no listener exists. It reads measured heights, so it must run after layout,
     * or every value is zero. Example: container 1000, preview 300, drag view 100 gives
     * panelHeight 700, a listener range of 600 and layoutRest 300.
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
            mSlidingUpPanelLayout.setPanelSlideListener(onMoveAndResizeListener)
        }
    }

    // высота панели = высота контейнера минус высота превью плеера
    private fun setPanelHeight() {
        val previewHeight = LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(0)
        // Panel height can be zero or negative if the container is not taller than the preview.
        panelHeight = mSlidingUpPanelLayout.measuredHeight - previewHeight
        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
    }

    // -----------------------------------------------------------------------------------
    // region лайфсайклометоды

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext, this)

        initScreenParams()
        mSwipeRefreshLayout.setDistanceToTriggerSync(2)

        // These args hold the channel and EPG ids as they are at this point; the ban observer
        // below reuses them as they are.
        val args = Bundle()
        args.putLong(ARGS_CHANNEL_ID, mChannelId)
        args.putLong(ARGS_SELECTED_EPG_ID, mSelectedEpgDomainId)

        btnShowServices.setOnClickListener { showServices(it) }

        mContext.supportLoaderManager.restartLoader(
            mChannelLoaderId,
            args,
            epgPlayStateLoaderCallbacks as LoaderManager.LoaderCallbacks<Any>
        )
        // Marks playback as banned before checkPlayerStatus, so the check sees the ban.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner, Observer {
            banPlaying = true
            checkPlayerStatus()
        })

        NotificationManager.getInstance(mContext).singleEventBanChannel.observe(viewLifecycleOwner, Observer { event: LiveEvent<Long?> ->
            val channelId = event.contentIfNotHandled
            // Events for other channels are ignored. contentIfNotHandled returns each event once,
            // so a repeated delivery does not restart the loader again.
            if (channelId != null && mChannelId == channelId) mContext.supportLoaderManager.restartLoader(mChannelLoaderId, args, epgPlayStateLoaderCallbacks as LoaderManager.LoaderCallbacks<Any>)
        })
    }

    fun showServices(v: View) {
        // Disabling the button for 1.5 s blocks repeated taps. The isAdded check keeps the delayed
        // action from touching the view after the fragment is removed.
        v.isEnabled = false
        Handler().postDelayed({
            if (isAdded) {
                v.isEnabled = true
            }
        }, 1500)

        val activityTablet = mContextCaster.castTablet()
        // The current screen is closed first, so the services screen or web form opens over the
        // previous one.
        activityTablet.onBackPressed()

        // With web form login only the form is shown, and no services fragment is added.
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

    override fun onExternalDisplayCheckState(connected: Boolean) {
        val channelPlayer = controlLimeChannelPlayer.getChannelPlayerInstance(activity) as ChannelPlayer
        if (connected) {
            // The flag is set whenever a display is connected, but playback is stopped and the
            // message shown only if the player is visible.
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

    override fun onResume() {
        super.onResume()
        val s = IntentFilter()

        s.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        s.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)
        s.addAction(LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE)
        // Registered on every resume; onPause unregisters it except in picture-in-picture mode.
        context?.registerReceiver(this.receiver, s)
        externalDisplayManager.registerPeriodicallyChecker(this)
        controlLimeChannelPlayer.onResume()
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture mode this returns before any cleanup, so the receiver, the
        // external display checker and the player all stay active while the window is small.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // не отключаем ресивер в pip, чтобы реконнект при потерях сети проходил
            if (mContext.isInPictureInPictureMode)
                return
        }
        context?.unregisterReceiver(receiver)
        externalDisplayManager.unregisterPeriodicallyChecker()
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
     * The player singletons are stopped, hidden and destroyed only when the activity stays alive;
     * when it is finishing, that teardown is skipped here. Pending MSG_UNBAN_CHANNEL messages are
     * always dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyLoaders()
        isDestroy = true
        if (!mContext.isFinishing) {
            val channelPlayer = LimeChannelPlayer.getInstance(mContext) as LimeChannelPlayer
            val moviePlayer = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
            channelPlayer.apply {
                stop()
                hidePlayer()
                onDestroy()
            }
            moviePlayer.onDestroy()
        }
        handler.removeMessages(MSG_UNBAN_CHANNEL)
    }

    override fun onDestroy() {
        // Same rule as onDestroyView: the player controller is destroyed only while the activity
        // is not finishing.
        if (!mContext.isFinishing) {
            controlLimeChannelPlayer.onDestroy()
        }
        super.onDestroy()
    }

    internal fun startFirstChannel() {
        // A local copy keeps the id seen by the check and the request the same.
        val selectedEpgDomainId = mSelectedEpgDomainId
        // Zero means no program was selected, so the first EPG is set up without one.
        if (selectedEpgDomainId != 0L) {
            if (isNpvrEpg) {
                getNpvrEpg()
            } else {
                EpgManager().getEpgById(selectedEpgDomainId, object : EpgManager.ICallback<EPGDomain> {
                    override fun onSuccess(programm: EPGDomain?) {
                        initFirstEpg(programm)
                    }

                    // A failed lookup still calls initFirstEpg, with null, so startup goes on
                    // without the selected program.
                    override fun onError(e: Throwable) {
                        initFirstEpg(null)
                    }
                })
            }
        } else {
            initFirstEpg(null)
        }
    }

    private fun resetPositions() {
        mPositionNext = 0
        mPositionPrev = 0
    }

    private fun getNpvrEpg() {
        // As with getEpgById, an error falls back to initFirstEpg(null).
        EpgManager().loadNpvrByEpgId(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain> {
            override fun onSuccess(programm: EPGDomain?) {
                initFirstEpg(programm)
            }

            override fun onError(e: Throwable) {
                initFirstEpg(null)
            }
        })
    }

}
