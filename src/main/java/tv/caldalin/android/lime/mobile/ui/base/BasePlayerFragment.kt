/*
 * Hosts playback of a channel or recorded programme and decides whether the player or a services
 * prompt is shown. onCreate reads the channel, EPG, record URL and progress arguments, and
 * onActivityCreated restarts an EPG play-state loader. That loader's result posts to
 * startNpvrHandler, which starts playback through ControlLimeChannelPlayer and restarts the promo
 * service loader. The promo result arrives in initViews, which sets mPlayerEnable and posts
 * MSG_SHOW_DIALOG so the handler updates the views and then shows or stops the player. A reconnect
 * broadcast, registered only between onResume and onPause, restarts playback, resuming from the
 * reported position when the controller can pause.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import java.text.SimpleDateFormat

import mv.medianet.app.android.R

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.PromoServiceByIdLoader
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.PromoManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.ZalaChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

abstract class BasePlayerFragment(iFrame: IFrame): BaseListLoaderFragment<ServiceDomain>(iFrame), View.OnKeyListener,
    EpgPlayListener, CheckSubscriptionManager.CheckSubscriptionCallback {
    companion object {
        /**
         * Fixed id shared by reloadEpg and destroyLoaders, so the promo loader is always restarted
         * and destroyed under the same id.
         */
        val ID_PROMO_LOADER = 12334243

        private val ARGS_CHANNEL_ID = "args_channel_id"
        private val ARGS_SELECTED_EPG_ID = "args_selected_epg"
        private val ARGS_SELECTED_RECORD_URL = "args_selected_record"
        private val ARGS_EPG_PROGRESS = "args_epg_progress"
        /**
         * The only message code the handler reacts to; any other message is ignored.
         */
        private val MSG_SHOW_DIALOG = 201

        // Метод для создания Bundle с аргументами фрагмента
        fun initArgs(channelId: Long, epgId: Long, mSelectedRecordProgramUrl: String, progress: Long = 0): Bundle {
            // A progress of 0, the default, is not adopted by onCreate because only values above 0
            // replace the no-position sentinel.
            val args = Bundle()
            args.putLong(ARGS_CHANNEL_ID, channelId)
            args.putLong(ARGS_SELECTED_EPG_ID, epgId)
            args.putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            args.putLong(ARGS_EPG_PROGRESS, progress)
            return args
        }
    }

    private val TAG: String = "ControlPlayerData"
    /**
     * Formats the wall-clock time of day with milliseconds, used only in the first-frame log line.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    @BindView(R.id.availableMessage)
    @JvmField internal var availableMessage: TextView? = null

    @BindView(tv.caldalin.android.lime.mobile.R.id.mediaPlayer)
    @JvmField internal var mediaPlayer: View? = null

    @BindView(R.id.btnDialogOk)
    @JvmField internal var btnShowServices: Button? = null

    /**
     * Set only by initViews from the promo state, and false until the first promo result, so an
     * earlier MSG_SHOW_DIALOG stops and hides the player.
     */
    private var mPlayerEnable = false
    /**
     * Checked by checkPlayerStatus, so it stops the player even when mPlayerEnable is true.
     */
    private var isDestroy = false
    private var promoManager: PromoManager? = null
    protected var lastOrientation: Int = 0
    private var unbinder: Unbinder? = null
    /**
     * Kept across promo reloads so it is handed to the controller once per view; onCreateView
     * clears it for each new controller.
     */
    private var callback: Player.Callback? = null

    /**
     * Id of the EPG play-state loader in the activity's loader manager; it is random per instance
     * and destroyed in destroyLoaders together with the promo loader.
     */
    protected var mChannelLoaderId = RANDOM.nextInt()

    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null

    /**
     * Minutes taken from the NPVR record in onCreate and passed to setPlayRecordParams; they stay
     * 0 when no record is found.
     */
    private var mRecordIncMin: Int = 0
    private var mRecordDecMin: Int = 0
    private var mChannelId: Long = 0
    private var mSelectedEpgDomainId: Long = 0
    /**
     * Int.MIN_VALUE is the no-position sentinel: initFirstNpvr calls the short initFirstUrl
     * overload while it holds.
     */
    private var mEpgProgress: Long = Int.MIN_VALUE.toLong()
    private var mSelectedRecordProgramUrl: String? = null
    /**
     * True only when the record URL argument is non-empty; it enables the record-minute lookup and
     * setPlayRecordParams.
     */
    private var mIsRecord: Boolean = false
    private val checkSubscriptionManager = CheckSubscriptionManager()

    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<ServiceDomain> {
        // Reads the "channelId" key that reloadEpg writes, not ARGS_CHANNEL_ID; a missing bundle
        // or key yields channel 0.
        return PromoServiceByIdLoader(args?.getLong("channelId") ?: 0L, context)
    }

    override fun initViews(idLoader: Int, domain: ServiceDomain?) {
        if (promoManager != null) {
            promoManager?.domain = domain
        } else {
            promoManager = PromoManager(domain)
        }
        // Promo states 1 and 3 disable the player, states 0 and 4 enable it, and any other state
        // or a null manager keeps the previous value.
        when (promoManager?.getState()) {
            1, 3 -> {
                mPlayerEnable = false
                Log.i(TAG, "initViews $mPlayerEnable")
            }

            0, 4 -> {
                mPlayerEnable = true
            }
            else -> { }
        }
        // View visibility and the player start or stop go through the handler, which applies both
        // using the mPlayerEnable value just set.
        handler.sendEmptyMessage(MSG_SHOW_DIALOG)

        // The callback is created and passed to each new player only on the first call. Later
        // loads reuse it.
        if (callback == null) {
            callback = object : Player.Callback {
                override fun onResult(success: Boolean, playerInitTimestamp: Long?) {
                    Log.d(TAG, "Время появления изображения: ${dateFormat.format(System.currentTimeMillis())} ms")

                    // finishEvent reports whether the click-to-image timing was recorded, and only
                    // then is startAddOttSpy called on the controller.
                    val isRecordMetrics = BaseApp.getInstance().getTimeMetricsManager()
                        .finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, TAG,
                            "Время запуска канала: ", success, playerInitTimestamp)

                    if (isRecordMetrics) {
                        controlLimeChannelPlayer?.startAddOttSpy()
                    }
                }
            }
            controlLimeChannelPlayer?.isShowLoadingBlock(callback)
        }

        // The loading block is hidden only while attached, because this can run after the fragment
        // has been removed.
        if (isAdded()) {
            hideLoadingBlock()
        }
    }

    /**
     * Runs on the main looper and is the only place where the result of initViews is turned into
     * view and player changes.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SHOW_DIALOG) {
                // When the views are unbound, for example after onDestroyView, visibility is
                // skipped but checkPlayerStatus still runs.
                if (btnShowServices != null && availableMessage != null) {
                    btnShowServices?.visibility = View.GONE
                    availableMessage?.visibility = View.GONE

                    // The message and services button appear only when the player is disabled and
                    // a promo domain exists; otherwise both stay hidden.
                    if (!mPlayerEnable) {
                        if (promoManager?.domain != null) {
                            btnShowServices?.visibility = View.VISIBLE
                            availableMessage?.visibility = View.VISIBLE
                        }
                    }
                }
                checkPlayerStatus()
            }
        }
    }

    /**
     * Either stops and hides the player or shows it full screen, keeping the subscription check in
     * step with that choice.
     */
    private fun checkPlayerStatus() {
        if (!isAdded()) {
            return
        }

        if (!mPlayerEnable || isDestroy) {
            controlLimeChannelPlayer?.onStop()
            controlLimeChannelPlayer?.hidePlayer()
            checkSubscriptionManager.onStop()
        } else {
            controlLimeChannelPlayer?.let {
                if (!it.isFullScreen()) {
                    controlLimeChannelPlayer?.onFullScreen()
                }
            }
            controlLimeChannelPlayer?.showPlayer()
            // Stopping first means each enabled pass begins a new subscription check with the
            // current promoManager rather than adding a second one.
            checkSubscriptionManager.onStop()
            checkSubscriptionManager.onStart(promoManager, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is read only when present, so missing arguments leave the EPG id at 0 and the
        // record URL null.
        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_EPG_ID)) {
            mSelectedEpgDomainId = arguments?.getLong(ARGS_SELECTED_EPG_ID) ?: 0L
        }
        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = arguments?.getString(ARGS_SELECTED_RECORD_URL).orEmpty()
        }
        val progress: Long = arguments?.getLong(ARGS_EPG_PROGRESS) ?: 0L
        // Example: initArgs with the default progress of 0 keeps the Int.MIN_VALUE sentinel, while
        // 90000 is stored as the start position.
        if (progress > 0) {
            mEpgProgress = progress
        }
        if (mSelectedRecordProgramUrl != null) {
            mIsRecord = mSelectedRecordProgramUrl!!.isNotEmpty()
        }
        if (mIsRecord) {
            // Looks up the stored NPVR entry for the selected EPG id; without one, the record
            // offsets stay 0.
            val domain = NpvrWorker.getByEpgId(context!!, mSelectedEpgDomainId)
            if (domain != null && domain.npvrRecord != null) {
                mRecordIncMin = domain.npvrRecord.incMin
                mRecordDecMin = domain.npvrRecord.decMin
            }
        }
        mChannelId = arguments?.getLong(ARGS_CHANNEL_ID) ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(mResIdLayout, container, false)
        if (view != null) {
            unbinder = ButterKnife.bind(this, view)
        }

        // A new controller is created for each view and marked as a record player; onDestroyView
        // clears that mark before teardown.
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext as FragmentActivity, this)
        controlLimeChannelPlayer?.setRecordPlayer(true)
        isDestroy = false
        // Clearing the callback makes the next initViews build a callback and pass it to this new
        // controller.
        callback = null
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        bundle.putLong(ARGS_CHANNEL_ID, mChannelId)
        btnShowServices?.setOnClickListener { v -> showServices(v) }
        // Restarting rather than initLoader makes a recreated view load the channel's play state
        // again, which in turn starts playback.
        mContext.supportLoaderManager.restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
    }

    private fun showServices(v: View) {
        // The button is disabled for 1500 ms to absorb repeated taps, and is re-enabled only if
        // the fragment is still added.
        v.isEnabled = false
        Handler().postDelayed({
            if (isAdded()) {
                v.isEnabled = true
            }
        }, 1500)
        val activity: BaseTabletActivity = mContextCaster.castTablet()
        // Backs out of the player first, then opens the web login form or the services screen that
        // matches the app variant and mode.
        activity.onBackPressed()
        if (EAppVariant.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.showWebForm(mContext)
        } else {
            if (BaseApp.getInstance().getAppMode() === EAppMode.PHONE_MODE) {
                activity.addFragmentOnTop(SettingsServicesFragment.newInstance())
            } else {
                val fragment = ParentMy1Fragment.newInstance(EMyItem.SERVICES) as BaseFragment
                activity.addFragmentOnTop(fragment)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val iFilter = IntentFilter()
        iFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        // Registered here and unregistered in onPause, so reconnect events are handled only while
        // resumed, and each register has a matching unregister.
        context?.registerReceiver(receiver, iFilter)
        controlLimeChannelPlayer?.onResume()
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(receiver)
        controlLimeChannelPlayer?.onPause()
    }

    override fun onDestroyView() {
        // The record flag is cleared before the base teardown runs.
        controlLimeChannelPlayer?.setRecordPlayer(false)
        super.onDestroyView()
        unbinder?.unbind()
        destroyLoaders()
        // This flag makes handler messages stop the player instead of showing it until a new view
        // is created.
        isDestroy = true
        // Unless the activity is finishing, the shared LimeChannelPlayer instance is forced to
        // full screen, then stopped, hidden and destroyed.
        if (!mContext.isFinishing) {
            val playerActivity = LimeChannelPlayer.getInstance(mContext as FragmentActivity) as LimeChannelPlayer
            playerActivity.fullScreen = true
            controlLimeChannelPlayer?.onFullScreen()
            playerActivity.stop()
            playerActivity.hidePlayer()
            playerActivity.onDestroy()
        }
    }

    override fun onDestroy() {
        controlLimeChannelPlayer?.let {
            it?.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Handles only the reconnect action: it resumes from the broadcast position when the
     * controller can pause, otherwise it starts playback from scratch.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val intentAction: String? = intent.action
            if (intentAction != null) {
                when (intentAction) {
                    ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                        if (controlLimeChannelPlayer!=null &&
                            controlLimeChannelPlayer?.canPause()!!
                        ) {
                            val epg = controlLimeChannelPlayer?.getPlayedEpg()
                            // Worked example: a position of 12000 ms becomes 7000 plus the played
                            // EPG start time in ms; 3000 stays 3000; with no start date only the
                            // offset remains.
                            mEpgProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0).toLong()
                            if (mEpgProgress > 5000) {
                                mEpgProgress = mEpgProgress - 5000
                            }
                            mEpgProgress = mEpgProgress + (if (epg != null && epg.epg != null && epg.epg.startDate != null) {
                                epg.epg.startDate.time
                            } else {
                                0
                            })
                            // isResumePlay is true so the controller treats the computed progress
                            // as a resume point.
                            initFirstNpvr(controlLimeChannelPlayer?.getPlayedEpg(), isResumePlay = true)
                        } else {
                            startNpvr()
                        }
                    }
                }
            }
        }
    }

    private fun startNpvr() {
        // A non-zero EPG id is loaded asynchronously before playback, while 0 starts the channel
        // without an EPG.
        if (mSelectedEpgDomainId != 0L) {
            getNpvrEpg()
        } else {
            initFirstNpvr(null)
        }
    }

    private fun getNpvrEpg() {
        val epgManager = EpgManager()
        epgManager.loadNpvrByEpgId(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain?> {
            override fun onSuccess(mSelectedEpgDomain: EPGDomain?) {
                initFirstNpvr(mSelectedEpgDomain)
            }

            // A failed EPG load still starts playback, only without EPG data.
            override fun onError(e: Throwable) {
                initFirstNpvr(null)
            }
        })
    }

    /**
     * Sets up the first URL and starts playback, then reloads the promo state; the isAdded guard
     * covers asynchronous callbacks arriving after removal.
     */
    private fun initFirstNpvr(mSelectedEpgDomain: EPGDomain?, isResumePlay: Boolean = false) {
        if (isAdded()) {
            if (mIsRecord) {
                controlLimeChannelPlayer?.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
            }
            // The long overload passes the stored progress and resume flag; the short one is used
            // while the sentinel holds.
            if (mEpgProgress != Int.MIN_VALUE.toLong()) {
                controlLimeChannelPlayer?.initFirstUrl(mChannelId,
                    mSelectedEpgDomain, mSelectedRecordProgramUrl, 0, 0, mEpgProgress, isResumePlay)
            } else {
                controlLimeChannelPlayer?.initFirstUrl(mChannelId, mSelectedEpgDomain, mSelectedRecordProgramUrl, 0, 0)
            }
            // The DRM token is set before startFirstUrl so the first start already has it, and the
            // promo reload comes after playback has begun.
            controlLimeChannelPlayer?.setDrmToken(mSelectedEpgDomain)
            controlLimeChannelPlayer?.startFirstUrl()
            reloadEpg()
        }
    }

    private fun reloadEpg() {
        // Dropping the manager makes the next initViews construct a fresh PromoManager from the
        // new domain.
        promoManager = null
        if (mContext != null && mContext.supportLoaderManager != null) {
            // A promo loader that is still running is stopped before the restart.
            if (mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER) != null &&
                mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER)!!.isStarted) {
                    mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER)!!.stopLoading()
            }
            val bundle = Bundle()
            bundle.putLong("channelId", mChannelId)
            mContext.supportLoaderManager.restartLoader(ID_PROMO_LOADER, bundle, this)
        }
    }

    protected fun toggleRotation(rotation: Int) {
        // In picture-in-picture mode on Android 8.0 and later, rotation is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) {
            return
        }

        val activity: ZalaChannelPlayer = LimeChannelPlayer.getInstance(mContext as FragmentActivity)
        if (activity.isPlaying() && isAdded()) {
            val player = controlLimeChannelPlayer
            // Смена ориентации сейчас не меняет состояние плеера
            if ((player == null || !player.isFullScreen() || rotation != 1 || lastOrientation != 2)
                && player != null && rotation == 2) {
                lastOrientation
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Every menu click is reported as handled.
        return true
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key handling is delegated to the controller; without one the key is not consumed.
        return controlLimeChannelPlayer?.onKeyController(v, keyCode, event) ?: false
    }

    override fun updateToolbarTitle(strTitle: String) {
        // The title is stored in mResStringTitle before the base class refreshes the toolbar, so
        // the base class uses the new value.
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    override fun subscriptionEnd() {
    }

    private fun destroyLoaders() {
        // Both loaders live in the activity's loader manager, so they are destroyed explicitly
        // when the view goes away.
        val loaderManager = mContext.supportLoaderManager
        val loaderIds = intArrayOf(
            mChannelLoaderId,
            ID_PROMO_LOADER
        )
        for (loaderId in loaderIds) {
            loaderManager.destroyLoader(loaderId)
        }
    }

    private val epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<EpgPlayState?> =
        object : LoaderManager.LoaderCallbacks<EpgPlayState?> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<EpgPlayState?> {
                val channelId = args?.getLong(ARGS_CHANNEL_ID)
                return EpgStateLoader(context, channelId ?: 0L)
            }

            override fun onLoadFinished(loader: Loader<EpgPlayState?>, data: EpgPlayState?) {
                // The play state is set only when the loaded channel exists, but playback is
                // started in every case, including a null result.
                if (data != null && data.channel.channel != null) {
                    controlLimeChannelPlayer?.setPlayState(data)
                }
                // Posting defers startNpvr until after the loader callback returns.
                startNpvrHandler.sendEmptyMessage(0)
            }

            override fun onLoaderReset(loader: Loader<EpgPlayState?>) {}
        }

    /**
     * Starts playback only while the fragment is visible and not detached; otherwise the message
     * is consumed and nothing starts.
     */
    private val startNpvrHandler = Handler(Handler.Callback { message ->
        if (!isDetached && isVisible) {
            startNpvr()
        }
        true
    })
}
