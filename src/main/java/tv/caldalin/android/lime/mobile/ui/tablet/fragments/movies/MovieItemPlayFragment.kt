/*
 * Shows one film or series episode on the tablet content frame, drives the activity's shared movie
 * player through a ControlLimeMoviePlayer, and lists screenshots and recommended titles under it.
 * On activity creation it picks a start position, either from the arguments or from a saved media
 * position loaded in the background, and then loads the film with DRM data. That result goes to
 * setMovieParams, which fills the screenshots, applies the DRM parameters and restarts the
 * recommendations loader, whose callbacks are this class's onCreateLoader and onLoadFinished. Bus
 * events, a reconnect broadcast and an external-display checker restart, pause or block playback,
 * and the paid intro flow runs a timed message thread that is stopped in onPause and recreated in
 * onResume.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ctrlplusz.anytextview.AnyTextView
import com.squareup.otto.Subscribe

import java.text.SimpleDateFormat

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.BuyContentEvent
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume
import tv.caldalin.android.lime.mobile.event.CancelIntroViewEvent
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent
import tv.caldalin.android.lime.mobile.event.StartIntroViewEvent
import tv.caldalin.android.lime.mobile.event.StopPlayerEvent
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchMoviesByGenresLoader
import tv.caldalin.android.lime.mobile.loaders.async.SeriesBySeasonSaveLoader
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.model.MetaContentState
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ZalaMoviePlayer
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.adapter.ScreenshotsAdapter
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * Implements the display-checker, key, item-click, buy-event and resize interfaces so the
 * managers, adapters and intro thread can call back into it. Its coroutine scope is parentJob on
 * the main dispatcher, and that job is cancelled in onDestroyView.
 */
class MovieItemPlayFragment : BaseListLoaderFragment<List<MetaContentDomain>>(IFrame.TABLET_CONTENT),
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker, View.OnKeyListener, AdapterView.OnItemClickListener,
    IntroViewVodUtils.ISendBuyEvent, OnMoveAndResizeCallback, CoroutineScope {

    private var slidingLayout: NestedScrollView? = null
    private var screenshotsMoviesContainer: LinearLayout? = null
    private var gvScreenshotsMovies: RecyclerView? = null
    private var gvRecomMovies: RecyclerView? = null
    private var mDragView: LinearLayout? = null
    private var tvTitle: TextView? = null
    private var bgPlayer: LinearLayout? = null
    private var recomMoviesContainer: LinearLayout? = null
    /**
     * Built once in initViews. It logs when the first picture appears and closes the CLICK_ON_ITEM
     * time metric.
     */
    private var callback: Player.Callback? = null

    private var mMovieScreenFetcher: IconFetcher? = null
    /**
     * Read from the arguments and cleared when a recommendation is clicked. Together with
     * mMovieProgress it decides whether the saved position is looked up in the database.
     */
    private var fromContinueWatching: Boolean = false
    /**
     * Becomes true when the scroll offset passes 0.3 and false at or below it. Every startNewUrl
     * call receives it.
     */
    private var mSwitcherOn: Boolean = false

    /**
     * A value other than 0 marks a series. It skips the database position lookup and the
     * screenshots row.
     */
    var mSeasonId: Long = 0

    private var mMovieName: String? = null
    private var mMovieUrl: String? = null
    private var mMovieUrlTr: String? = null
    private var mMovieGenres: String? = null
    /**
     * Nullable, but onCreate always sets it from a Boolean argument, and the code dereferences it
     * with !! throughout. setMovieParams can only change it from false to true.
     */
    private var mMoviePurchased: Boolean? = false
    private var mPlayFromRecomend: Boolean? = false
    private var movieLoaderListener: LoaderManager.LoaderCallbacks<MetaContentDomain>? = null

    /**
     * Set to true when the content is free, bought or a purchase starts. It stops onResume from
     * restarting the intro thread.
     */
    private var introIsFinished: Boolean = false

    private var mMovieLogo: String? = null

    /**
     * Taken from StartIntroViewEvent together with mRuleId, and forwarded unchanged in
     * BuyContentEvent.
     */
    private var purchaseOfferId: Long = 0
    internal var mMovieId: Long = 0
    private var mMovieDuration: Long = 0
    private var mProviderId: Long = 0

    internal var mMovieProgress: Int = 0 //если больше 0, то стартуем сразу с этого значения
    private var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    private var mRuleId: Long = 0

    /**
     * Mirrors the player's isPlayerShown after each show, hide or start. When it is true at
     * onPause, the position is saved for a restart in onResume.
     */
    private var playerShow: Boolean = false
    /**
     * The seek position saved in onPause. playerStop marks that onResume must restart from it and
     * clear the flag.
     */
    private var progressMovie: Int = 0
    private var playerStop: Boolean = false

    /**
     * True once the user accepts the intro dialog. After a purchase, the player is then resumed
     * instead of restarted from 0.
     */
    private var introStarted: Boolean = false
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    /**
     * Copied from the thread's isLastEtap in onPause, so that onResume rebuilds the thread with
     * the lastEtap flag.
     */
    private var needRestartIntroThreadOnLastEtap = false

    /**
     * A single job for this instance. After onDestroyView cancels it, any coroutine launched in
     * this scope is cancelled at once.
     */
    private val parentJob = Job()

    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    internal val TAG = "ControlPlayerData"
    /**
     * Used only in the first-frame log line, which reads for example "14:03:07, 250".
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    /**
     * Список доступных загрузчиков для текущего фрагмента
     */
    private val ID_LOADER_MOVIE = 81257
    /**
     * These ids go to the activity's supportLoaderManager, which other fragments of the same
     * activity also use, so each id must stay distinct there.
     */
    private val ID_LOADER_MOVIE_WITH_DRM = 87662
    internal val ID_LOADER_MEDIA_POSITION = 87665

    /**
     * The running intro countdown. stopThread stops its handler but keeps the reference, so
     * isLastEtap can still be read later.
     */
    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null
    /**
     * lateinit: it is created in onCreate, and any access before that throws.
     */
    private lateinit var externalDisplayManager: ExternalDisplayManager
    /**
     * Set by the periodic external-display check. startUrlCallback reads it to stop a newly
     * started film.
     */
    private var mDisablePlayerOnExternalDisplay = false
    /**
     * Keeps registerReceiver and unregisterReceiver paired across onResume, onPause and onDestroy.
     */
    private var receiverRegistered = false

    /**
     * The base class calls this with the loaded list. The player callback is created on the first
     * call only, and it is passed to isShowLoadingBlock only if the controller already exists at
     * that moment.
     */
    override fun initViews(idLoader: Int, data: List<MetaContentDomain>?) {
        super.initViews(idLoader, data)

        if (callback == null) {
            callback = object : Player.Callback {
                override fun onResult(result: Boolean, time: Long?) {
                    Log.d(TAG,
                            "Время появления изображения: " + dateFormat.format(System.currentTimeMillis()) + " ms")
                    // OTT statistics start only when the time-metrics manager reports that it
                    // finished the CLICK_ON_ITEM event.
                    if (BaseApp.getInstance().getTimeMetricsManager().finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, TAG, "Время запуска контента: ", result, time)) {
                        controlLimeMoviePlayer!!.startAddOttSpy()
                    }
                }
            }

            controlLimeMoviePlayer?.isShowLoadingBlock(callback)
        }
    }

    /**
     * A key that newInstance left out reads as 0, false or null. For example, with no season
     * given, mSeasonId is 0 and the film path is taken. The arguments themselves must be set, or
     * the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListensToBus = true
        mMovieId = arguments!!.getLong(ARGS_MOVIE_ID)
        mProviderId = arguments!!.getLong(ARGS_PROVIDER_ID)
        mSeasonId = arguments!!.getLong(ARGS_SEASON)
        mMovieName = arguments!!.getString(ARGS_MOVIE_NAME)
        mMovieUrl = arguments!!.getString(ARGS_MOVIE_URL)
        mMovieUrlTr = arguments!!.getString(ARGS_MOVIE_URL_TR)
        mMovieGenres = arguments!!.getString(ARGS_MOVIE_GENRES_IDS)
        mMoviePurchased = arguments!!.getBoolean(ARGS_MOVIE_PURCHASED)
        mMovieDuration = arguments!!.getLong(ARGS_MOVIE_DURATION)
        mMovieProgress = arguments!!.getInt(ARGS_MOVIE_PROGRESS)
        mMovieLogo = arguments!!.getString(ARGS_MOVIE_LOGO)
        mPlayFromRecomend = arguments!!.getBoolean(ARGS_START_PLAY_CONTENT)
        // This is the toolbar title. updateMovieNameInToolbar replaces it when another film is
        // selected.
        mResStringTitle = mMovieName
        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        // Created here so that onResume can register the periodic checker.
        externalDisplayManager = ExternalDisplayManager(mContext)
    }

    /**
     * The layout holds the details only. The player view belongs to the tablet activity and is
     * looked up there, not in rootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        if (mContext == null) {
            mContext = activity as ABaseActivity?
        }
        val rootView = inflater.inflate(R.layout.fragment_tablet_content_movie_item_play, container, false)
        val playerFrameLayout = mContextCaster.castTablet()
            .findViewById<View>(R.id.media_player)

        slidingLayout = rootView.findViewById(R.id.slidingUpPanelLayout)
        screenshotsMoviesContainer = rootView.findViewById(R.id.screenshotsMoviesContainer)
        gvScreenshotsMovies = rootView.findViewById(R.id.gvScreenshotsMovies)
        gvRecomMovies = rootView.findViewById(R.id.gvRecomMovies)
        mDragView = rootView.findViewById(R.id.dragView)
        tvTitle = rootView.findViewById<AnyTextView>(R.id.tvTitle)
        bgPlayer = rootView.findViewById(R.id.bgPlayer)
        recomMoviesContainer = rootView.findViewById(R.id.recomMoviesContainer)
        // Resets the horizontal offset of the activity's player view. If the activity has no such
        // view, nothing happens.
        playerFrameLayout?.translationX = 0f

        return rootView
    }

    /**
     * initScreenParams must run first, because the recommendations adapter dereferences
     * mMovieScreenFetcher with !!.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initScreenParams()

        // Vertical scroll is turned into an offset by dividing it by 100. For example, scrollY 40
        // gives 0.4 and hides the player, and scrollY 20 gives 0.2 and shows it.
        slidingLayout!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, lx, ly, ox, oy ->
            showPlayer(ly / 100f)
        })

        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        // Position reporting starts locked and is unlocked only once the content is known to be
        // free or purchased.
        controlLimeMoviePlayer!!.lockMediaPositionsSender()

        // Worked cases: progress 0, not from continue watching, season 0 reads the saved position
        // first; progress 0 with season 5 loads the film at once with progress 0; progress 1200
        // loads the film at once.
        if (mMovieProgress > 0 || fromContinueWatching) {
            // время начала воспроизведения уже передано, поэтому позицию асинхронно не получаем
            restartMovieLoader()
        } else {
            // получаем позицию из БД и только тогда возобновляем воспроизведение
            if (mSeasonId <= 0) {
                restartMediaPositionLoader()
            } else {
                restartMovieLoader()
            }
        }

        // Device-limit events stop and hide the player for as long as the view exists. banPlaying
        // is in the companion object, so it affects every instance, and startUrlCallback stops
        // each later start while it stays true.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner,
            Observer<Boolean?> {
                banPlaying = true
                LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                mContext!!.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_reached_limit_connected_devices))
            })
    }

    /**
     * Loads the film with its DRM state, applies it, then either replays it through
     * onSelectRecomMovie or starts it with startFirstUrl, and finally sizes the background to the
     * player preview.
     */
    fun restartMovieLoader() {
        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {

                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                // The load can finish after the fragment has been detached. In that case nothing
                // is touched.
                if (!isAdded) {
                    return
                }
                // Destroying the loader makes the next restartLoader build a fresh
                // MovieByIdWithDrmLoader rather than deliver this cached result again.
                mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE_WITH_DRM)
                setMovieParams(data)
                //старт с рекомендации
                if (mPlayFromRecomend!!)
                    // fromRecommended is passed as false, so in onSelectRecomMovie position
                    // reporting is unlocked exactly when the film is purchased.
                    this@MovieItemPlayFragment.onSelectRecomMovie(SelectedMovieEvent(mMovieId,
                        mMovieName,
                        mMovieUrl,
                        mMovieUrlTr,
                        mMovieGenres,
                        mMoviePurchased!!,
                        mMovieLogo,
                        false,
                        mMovieProgress,
                        fromContinueWatching))
                else
                    controlLimeMoviePlayer!!.startFirstUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieName,
                        data.content.metaContent.description,
                        mMovieLogo,
                        mMovieProgress,
                        mMoviePurchased!!,
                        mMovieDuration,
                        mProviderId,
                        startUrlCallback)

                if (bgPlayer != null) {
                    // The value from getPreviewHeight(1) becomes the background's height, with the
                    // width matching the parent.
                    val mWidth = LimeMoviePlayer.getInstance(mContext as FragmentActivity).playerScreenUtils.getPreviewHeight(1)
                    bgPlayer!!.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        mWidth)
                }
                bgPlayer?.requestLayout()
                slidingLayout!!.scrollTo(0, 0)
            }
        }
        // Without an activity context, no load starts and playback never begins.
        if (mContext != null) {
            mContext.supportLoaderManager.restartLoader(
                ID_LOADER_MOVIE_WITH_DRM, null, movieLoaderListener)
        }
    }

    /**
     * Reads the saved position first; its onLoadFinished then starts the film loader.
     */
    private fun restartMediaPositionLoader() {
        mContext.supportLoaderManager.restartLoader(
            ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
    }

    // позиция просмотра из БД, после её получения запускается загрузка фильма
    val loaderMediaPosition: LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> =
        object : LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> {
            // The anonymous loader keeps no result, so onStartLoading forces a fresh background
            // read every time it starts.
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MediaPositionDomain>> {
                return object : AsyncTaskLoader<List<MediaPositionDomain>>(mContext) {
                    override fun onStartLoading() {
                        forceLoad()
                    }

                    override fun loadInBackground(): List<MediaPositionDomain>? {
                        // Wraps the single nullable row: a missing row gives an empty list, and a
                        // found row gives a list of one.
                        return listOfNotNull(MediaPositionDomain.load(context.contentResolver, mMovieId))
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<List<MediaPositionDomain>>) {}

            override fun onLoadFinished(loader: Loader<List<MediaPositionDomain>>, data: List<MediaPositionDomain>?) {
                // Destroyed right away so that a later restart reads the database again.
                mContext.supportLoaderManager.destroyLoader(ID_LOADER_MEDIA_POSITION)
                // For example, a first entry with value 95 sets mMovieProgress to 95000 before the
                // film loads.
                if (data != null && data.isNotEmpty()) {
                    // Only the first saved entry is used, in seconds, taken to ms. With no
                    // entries, progress keeps the argument value.
                    mMovieProgress = (data[0].value * 1000).toInt()
                }
                // Runs whether or not a position was found, so playback always starts.
                restartMovieLoader()
            }
        }

    /**
     * Called periodically after onResume registers this checker. A connection stops and hides a
     * visible player, while a disconnection only clears the flag and does not restart playback.
     */
    override fun onExternalDisplayCheckState(isExternalDisplayConnected: Boolean) {
        val player = LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer
        if (isExternalDisplayConnected) {
            mDisablePlayerOnExternalDisplay = true
            if (player.isPlayerShown) {
                player.stop()
                controlLimeMoviePlayer!!.hidePlayer()
                mContext!!.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    /**
     * The order is: receiver, display checker, controller resume, player visibility, restart from
     * the saved position, then the intro thread.
     */
    override fun onResume() {
        super.onResume()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. It pairs with the
        // unregister in onPause; after picture-in-picture it is still registered.
        if (!receiverRegistered) ContextCompat.registerReceiver(context!!, restartPlayerReceiver,
            IntentFilter(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        // Set to true on every resume, including when registration was skipped because the
        // receiver was still registered after picture-in-picture.
        receiverRegistered = true
        externalDisplayManager.registerPeriodicallyChecker(this)
        controlLimeMoviePlayer!!.onResume()
        if (playerShow) {
            val player = LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer
            // The threshold here is 4 px of scroll, while the scroll listener hides the player
            // above an offset of 0.3, which is 30 px.
            if (!player.isPlayerShown && slidingLayout!!.scrollY <= 4) {
                player.showPlayer()
            } else if (player.isPlayerShown && slidingLayout!!.scrollY > 4) {
                player.hidePlayer()
            }
        }

        // Restarts the same film from the position captured in onPause, with the purchased flag
        // passed as true.
        if (playerStop) {
            playerStop = false
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                mMovieUrlTr,
                mMovieId,
                mMovieLogo,
                mMovieName,
                progressMovie,
                true,
                mMovieDuration,
                mSwitcherOn,
                mProviderId)
        }
        // For purchased content, the return skips the intro thread. It is the last step, so
        // nothing else in onResume is skipped.
        if (mIntroState != null) {
            if (mIntroState == IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) {
                return
            }

            if (introStarted) {
                // A thread that was on its last stage when paused is rebuilt with lastEtap set.
                // Otherwise it is rebuilt from its state alone.
                if (needRestartIntroThreadOnLastEtap && !introIsFinished) {
                    startThread(mIntroState!!, true)
                } else if (!introIsFinished) {
                    startThread(mIntroState!!)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Applies from Android O only. Older versions always go through the teardown below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // в этом состоянии ничего не делаем
            if (mContext.isInPictureInPictureMode) {
                return
            }
        }

        // Unregistered here and in onDestroy; the flag stops a second unregister.
        context!!.unregisterReceiver(restartPlayerReceiver)
        receiverRegistered = false
        externalDisplayManager.unregisterPeriodicallyChecker()
        controlLimeMoviePlayer!!.onPause()
        // Keeps the current seek position so that onResume can restart from it.
        if (playerShow) {
            playerStop = true
            progressMovie = LimeMoviePlayer.getInstance(mContext as FragmentActivity).seek
        }
        // The stage must be read before stopThread, which stops the thread's handler.
        if (introMessageThread != null) {
            needRestartIntroThreadOnLastEtap = introMessageThread!!.isLastEtap
        }

        stopThread()
    }

    override fun onFragmentBack() {
        super.onFragmentBack()
    }

    /**
     * Forwards onStop to the controller.
     */
    override fun onStop() {
        super.onStop()
        controlLimeMoviePlayer!!.onStop()
    }

    /**
     * Removes the logo and hides the shared player, then drops the purchase lookup loader.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        parentJob.cancel()
        controlLimeMoviePlayer!!.removeLogo()
        // The player is the activity's view: it leaves the screen with the film's screen.
        controlLimeMoviePlayer!!.hidePlayer()

        // The purchase lookup loader started by sendBuy.
        mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
    }

    /**
     * Frees the controller. The receiver and checker are released here only if onPause skipped
     * them in picture-in-picture mode.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (controlLimeMoviePlayer != null) {
            controlLimeMoviePlayer!!.onDestroy()
        }
        if (receiverRegistered) {
            context!!.unregisterReceiver(restartPlayerReceiver)
            receiverRegistered = false
            externalDisplayManager.unregisterPeriodicallyChecker()
        }

        // The recommendations loader that setMovieParams restarts under the base class's id.
        mContext.supportLoaderManager.destroyLoader(
            mCustomRandomIdLoader)
    }

    /**
     * Key handling is handed entirely to the controller, which decides whether the key is
     * consumed.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    /**
     * Pauses and hides the player when another fragment covers this one. onFragmentUpdateData
     * shows it again.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.hidePlayer()
    }

    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        controlLimeMoviePlayer!!.showPlayer()

    }

    /**
     * Stores the state, rule and offer, then branches. Free content starts at once and no-intro
     * content asks to buy. For example, STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW formats the
     * message with 3, pauses playback and offers the intro dialog.
     */
    @Subscribe
    fun onStartIntroViewEvent(startIntroViewEvent: StartIntroViewEvent) {
        mIntroState = startIntroViewEvent.mIntroViewVodState
        mRuleId = startIntroViewEvent.mRuleId
        purchaseOfferId = startIntroViewEvent.purchaseOfferId

        var message: String? = null
        if (startIntroViewEvent.mIntroViewVodState != null) {
            when (startIntroViewEvent.mIntroViewVodState) {
                // The MEDIANET variant buys at once. Other variants pause after a delay and ask;
                // cancelling or closing the dialog resumes playback and posts
                // CancelIntroViewEvent.
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW -> {
                    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                        sendBuy()
                    } else {
                        stopPlayAsPossible()
                        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(
                            getString(R.string.dialog_title_alert),
                            getString(R.string.message_purchase_no_intro_view),
                            object : ADialog.ABtnListener() {
                                override fun doOkClick() {
                                    sendBuy()
                                }

                                override fun doCancelClick() {
                                    controlLimeMoviePlayer!!.resume()
                                    BusProvider.getInstanceBus().post(CancelIntroViewEvent())
                                }

                                override fun doCloseClick() {
                                    controlLimeMoviePlayer!!.resume()
                                    BusProvider.getInstanceBus().post(CancelIntroViewEvent())
                                }
                            }))
                    }
                    return
                }
                // Free content unlocks position reporting and restarts the film from 0.
                IntroViewVodUtils.IntroViewVodState.STATE_FREE -> {
                    introIsFinished = true
                    //если контент свободен, показываем обычный плеер
                    controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        0,
                        true,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId)
                    return
                }
                // The three intro states differ only in the minute count put into the message: 1,
                // 3 or 5.
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW -> message = String.format(getString(R.string.message_purchase_intro_view), 1)
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW -> message = String.format(getString(R.string.message_purchase_intro_view), 3)
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW -> message = String.format(getString(R.string.message_purchase_intro_view), 5)
                // STATE_PURCHASED and a null state leave the message null and continue to the
                // pause below.
                IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED -> {
                }
            }
        }

        controlLimeMoviePlayer!!.pause()

        // The MEDIANET variant skips the intro dialog and goes straight to the purchase.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            sendBuy()
        } else {
            startIntroLogic(message, startIntroViewEvent)
        }
    }

    /**
     * The pause runs 500 ms later rather than at once, posted to the looper of the calling thread.
     */
    private fun stopPlayAsPossible() {
        val handler = Handler()
        handler.postDelayed({ controlLimeMoviePlayer!!.pause() }, 500)
    }

    /**
     * Accepting the dialog locks position reporting, restarts the film at 0 without seeking, and
     * starts the countdown thread. Cancelling or closing it resumes playback and posts
     * CancelIntroViewEvent.
     */
    private fun startIntroLogic(message: String?, startIntroViewEvent: StartIntroViewEvent) {
        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(
            getString(R.string.dialog_title_alert),
            message,
            object : ADialog.ABtnListener() {
                override fun doOkClick() {
                    introStarted = true

                    controlLimeMoviePlayer!!.lockMediaPositionsSender()
                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        0,
                        true,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId)
                    controlLimeMoviePlayer!!.setCanSeek(false)
                    startMessageThread(startIntroViewEvent.mIntroViewVodState)
                }

                override fun doCancelClick() {
                    introStarted = false

                    controlLimeMoviePlayer!!.resume()
                    BusProvider.getInstanceBus().post(CancelIntroViewEvent())
                }

                override fun doCloseClick() {
                    introStarted = false

                    controlLimeMoviePlayer!!.resume()
                    BusProvider.getInstanceBus().post(CancelIntroViewEvent())
                }
            }))
    }

    /**
     * Stops any earlier countdown handler before starting a new one.
     */
    private fun startMessageThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        stopThread()
        startThread(introViewVodState)
    }

    private fun stopThread() {
        if (introMessageThread != null) {
            introMessageThread!!.stopHandler()
        }
    }

    /**
     * The thread gets this fragment as its buy callback. The controller cast succeeds only if it
     * is a ControlZalaMoviePlayer or null; otherwise it throws ClassCastException.
     */
    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState, lastEtap: Boolean) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext,
                introViewVodState,
                this,
                controlLimeMoviePlayer as ControlZalaMoviePlayer?,
                lastEtap)
        introMessageThread!!.start()
    }

    /**
     * Same as above, without the last-stage flag.
     */
    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext,
            introViewVodState,
            this,
            controlLimeMoviePlayer as ControlZalaMoviePlayer?)
        introMessageThread!!.start()
    }

    /**
     * Builds the recommendations loader. A seasonId other than 0 selects the season loader;
     * otherwise the comma-separated "recom" genre string is split and searched.
     */
    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<MetaContentDomain>> {
        val seasonId = if (args != null) args.getLong("seasonId", 0) else 0L
        var searchGenres = ""
        if (seasonId != 0L) {
            tvTitle?.text = context?.resources?.getString(R.string.serial_play_recom) ?: ""
            return SeriesBySeasonSaveLoader(context, seasonId)
        } else {
            tvTitle!!.text = context!!.resources.getString(R.string.movie_play_recom)
            if (args != null)
                // getString with a default returns "" when the key is missing, so the genre list
                // is built from an empty string.
                searchGenres = args.getString("recom", "") ?: searchGenres

            val genres = ArrayUtils
                .listFromStringSeparatedByComma(searchGenres)
            return SearchMoviesByGenresLoader(mContext, genres)
        }
    }

    /**
     * The drag view's width minus two margins, divided by the width of one item with its padding
     * on both sides. For example, with width 1000, margin 8, item 150 and padding 8: 984 / 166 = 5
     * columns.
     */
    private fun calculateColumns(context: Context, itemWidth: Int, padding: Int): Int {
        val hMargin = resources.getDimensionPixelOffset(R.dimen.padding_8dp)
        val widthWithoutMargin = mDragView!!.measuredWidth - hMargin * 2
        return widthWithoutMargin / (itemWidth + padding * 2)
    }

    /**
     * The base class handles the result first, and the adapter then reads mData. A null or empty
     * result hides the row.
     */
    override fun onLoadFinished(loader: Loader<List<MetaContentDomain>>, data: List<MetaContentDomain>?) {
        super.onLoadFinished(loader, data)

        if (isAdded && data != null && !data.isEmpty()) {
            recomMoviesContainer?.visibility = View.VISIBLE
            val itemPoster = resources.getDimensionPixelOffset(
                R.dimen.content_image_size_movie_width)
            val itemPaddingHorizontal = resources.getDimensionPixelOffset(R.dimen.padding_8dp)
            gvRecomMovies?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Needs mMovieScreenFetcher, which onActivityCreated sets.
            val adapter = MoviesAdapter(mContext, mData as List<MetaContentDomain>, mMovieScreenFetcher!!,
                object : MoviesAdapter.OnItemClickCallback {
                    // A click resets the progress and the continue-watching flag, marks series by
                    // seriesId > 0, and posts the selection, which onSelectRecomMovie here
                    // subscribes to.
                    override fun onClick(movieDomain: MetaContentDomain) {
                        fromContinueWatching = false
                        mMovieProgress = 0
                        val metaContent = movieDomain.metaContent
                        BusProvider.getInstanceBus().post(
                            SelectedMovieEvent(metaContent.id!!,
                                movieDomain.metaContent.seriesId > 0,
                                metaContent.name,
                                movieDomain.filmUrl,
                                movieDomain.trailerUrl,
                                movieDomain.genresIds,
                                movieDomain.isPurchased,
                                movieDomain.logo,
                                true,
                                mMovieProgress,
                                fromContinueWatching))
                        slidingLayout!!.scrollTo(0, 0)
                    }
                }, this@MovieItemPlayFragment)

            gvRecomMovies?.setAdapter(adapter)
            gvRecomMovies?.setNestedScrollingEnabled(false)
        } else {
            recomMoviesContainer?.visibility = View.GONE
        }
    }

    /**
     * Unlike the adapter callback, this keeps the current mMovieProgress and fromContinueWatching
     * values and sends no series flag.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        slidingLayout?.scrollTo(0, 0)
        // Items in the list behind this view must be MetaContentDomain, or the cast throws.
        val movieDomain = parent.getItemAtPosition(position) as MetaContentDomain
        val metaContent = movieDomain.metaContent
        BusProvider.getInstanceBus().post(
            SelectedMovieEvent(metaContent.id!!,
                metaContent.name,
                movieDomain.filmUrl,
                movieDomain.trailerUrl,
                movieDomain.genresIds,
                movieDomain.isPurchased,
                movieDomain.logo,
                true,
                mMovieProgress,
                fromContinueWatching))
    }

    /**
     * Only the first token and its first license server are used. An empty server list gives "", a
     * null first token clears the parameters, and an empty token list leaves the controller's
     * earlier parameters in place.
     */
    private fun setDrmParams(data: MetaContentState) {

        if (data.drmToken != null && data.getDrmToken().size > 0) {
            val drmToken = data.getDrmToken().get(0)
            if (drmToken != null) {
                var widevinelicenseServers = ""
                if (drmToken.licenseServers != null && drmToken.licenseServers.size > 0) {
                    widevinelicenseServers = drmToken.licenseServers[0]
                }

                controlLimeMoviePlayer?.setDrmParams(DRMParams(drmToken.token, widevinelicenseServers))
            } else {
                controlLimeMoviePlayer?.setDrmParams(null)
            }
        }
    }

    /**
     * Fills the screen from the loaded state, then applies DRM and restarts the recommendations
     * loader. A null state or a detached fragment stops it before any of this.
     */
    private fun setMovieParams(data: MetaContentState?) {
        if (data == null || !isAdded) {
            return
        }

        if (data.content != null) {
            Log.i(TAG, "setDrmParams")
            hideLoadingBlock()
            val item = data.content
            // The purchased flag is only ever raised here: an argument value of true is never
            // lowered by the loaded content.
            if (!mMoviePurchased!!) {
                mMoviePurchased = item.isPurchased
            }
            mMovieUrlTr = item.trailerUrl
            // The screenshots row appears only for films (season 0) with at least one screenshot.
            if (mSeasonId == 0L && item.metaContent.images != null && !item.metaContent.images.screenshots.isEmpty()) {
                screenshotsMoviesContainer?.visibility = View.VISIBLE
                val screenshots = item.metaContent.images.screenshots
                val itemPoster = resources.getDimensionPixelOffset(
                    R.dimen.main_content_image_width)

                gvScreenshotsMovies?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // A new image fetcher is built on each call.
                gvScreenshotsMovies?.setAdapter(ScreenshotsAdapter(mContext, screenshots, initScreenshotParams()))
                gvScreenshotsMovies?.setNestedScrollingEnabled(false)
            } else {
                screenshotsMoviesContainer!!.visibility = View.GONE
            }
        }

        setDrmParams(data)

        val args = Bundle()
        args.putString("recom", data.content.genresIds)
        // getLong gives 0 when the key is missing, so for films seasonId is stored as 0 and
        // onCreateLoader takes the genre path.
        val seasonId = arguments?.getLong(ARGS_SEASON)
        if (seasonId != null) {
            args.putLong("seasonId", seasonId)
        }

        // Passing this makes the class's own onCreateLoader and onLoadFinished serve the
        // recommendations.
        mContext.supportLoaderManager.restartLoader(
            mCustomRandomIdLoader,
            args,
            this)
    }

    /**
     * Switches playback to the selected film. Position reporting is unlocked only for a purchased
     * film that did not come from the recommendations: purchased and recommended gives a locked
     * sender, and purchased and not recommended gives an unlocked one.
     */
    @Subscribe
    fun onSelectRecomMovie(movieEvent: SelectedMovieEvent) {
        controlLimeMoviePlayer!!.removeLogo()
        // Here mMoviePurchased still holds the previous film's value, because the fields are
        // overwritten just below.
        if (mMoviePurchased!! && movieEvent.fromRecommended) {
            introStarted = false
        }
        val unlockMediaSendToServer = movieEvent.moviePurchased && !movieEvent.fromRecommended

        mMovieId = movieEvent.movieId
        mMovieName = movieEvent.movieName
        mMovieUrl = movieEvent.movieUrl
        mMovieUrlTr = movieEvent.movieUrlTr
        mMovieGenres = movieEvent.movieGenres
        mMoviePurchased = movieEvent.moviePurchased
        mMovieLogo = movieEvent.movieLogo
        // Captured now, so a later change to mMovieProgress does not affect this start.
        val progress = movieEvent.movieProgress
        // The current playback stops before the new film is loaded.
        controlLimeMoviePlayer!!.stop()

        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {

                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                if (!isAdded) {
                    return
                }

                setMovieParams(data)
                // For purchased films the sender is unlocked while the start is issued and
                // relocked afterwards if reporting is not allowed. For other films it is set
                // before the start.
                if (mMoviePurchased!!) {
                    controlLimeMoviePlayer!!.unlockMediaPositionsSender()

                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        progress,
                        mMoviePurchased!!,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId,
                        startUrlCallback)

                    if (!unlockMediaSendToServer) {
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                    }
                } else {
                    if (unlockMediaSendToServer) {
                        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    } else {
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                    }
                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        progress,
                        mMoviePurchased!!,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId,
                        startUrlCallback)
                }
                slidingLayout!!.scrollTo(0, 0)
            }
        }
        // Reusing this id replaces the callbacks of any pending restartMovieLoader load.
        mContext.supportLoaderManager.restartLoader(
            ID_LOADER_MOVIE_WITH_DRM, null, movieLoaderListener)
        // The title changes at once, before the film data arrives.
        updateMovieNameInToolbar(mMovieName)
    }

    /**
     * Runs after each start. It records whether the player is shown, scrolls to the top, and stops
     * a visible player when an external display or the device limit forbids playback. If both
     * apply, both messages are shown.
     */
    private val startUrlCallback = object : ControlZalaMoviePlayer.StartUrlCallback {
        override fun onStartUrl() {
            playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown

            slidingLayout!!.scrollTo(0, 0)
            if (playerShow) {
                if (mDisablePlayerOnExternalDisplay) {
                    LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                    mContext!!.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
                }

                if (banPlaying) {
                    LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                    mContext!!.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_reached_limit_connected_devices))
                }
            }
        }
    }

    /**
     * Updates the stored title and refreshes the toolbar.
     */
    private fun updateMovieNameInToolbar(newMovieName: String?) {
        mResStringTitle = newMovieName
        updateToolbarTitle()
    }

    /**
     * A bus request to stop playback, forwarded to the controller.
     */
    @Subscribe
    fun onStopPlayerEvent(event: StopPlayerEvent) {
        controlLimeMoviePlayer!!.stop()
    }

    /**
     * After a purchase, reporting and seeking are allowed again. A running intro resumes the same
     * stream, otherwise the film restarts at 0, and the countdown is stopped.
     */
    @Subscribe
    fun onBuySuccessPlayerResume(event: BuySuccessPlayerResume) {
        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
        if (introStarted) {
            controlLimeMoviePlayer!!.resume()
        } else {
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                mMovieUrlTr,
                mMovieId,
                mMovieLogo,
                mMovieName,
                0,
                true,
                mMovieDuration,
                mSwitcherOn,
                mProviderId)
        }
        controlLimeMoviePlayer!!.setCanSeek(true)
        stopThread()
        introIsFinished = true
    }

    /**
     * Tries the local database first. If the film is not there, MovieByIdLoader fetches it, and
     * its result must be a MovieDomain or the cast throws.
     */
    override fun sendBuy() {
        val movieDomain = MovieDomain.load(mContext.contentResolver, mMovieId)
        if (movieDomain != null) {
            buyContent(movieDomain)
        } else {
            movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentDomain> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentDomain> {
                    return MovieByIdLoader(mContext, mMovieId)
                }

                override fun onLoaderReset(loader: Loader<MetaContentDomain>) {}

                override fun onLoadFinished(loader: Loader<MetaContentDomain>, movie: MetaContentDomain) {
                    buyContent(movie as MovieDomain)
                    mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
                }
            }
            mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE, null,
                movieLoaderListener!!)
        }
    }

    /**
     * Marks the intro finished even when there is nothing to buy, then posts the purchase request
     * on the UI thread.
     */
    private fun buyContent(movieDomain: MovieDomain?) {
        introIsFinished = true
        if (movieDomain != null) {
            mContext.runOnUiThread(Runnable {
                // The last flag of the request is true only when the film has a non-empty
                // androidId. Without a movie, an empty id and false are sent, with the name taken
                // from metaContent.
                if (movieDomain.movie != null) {
                    BusProvider.getInstanceBus().post(
                        BuyContentEvent(0,
                            mMovieId,
                            movieDomain.movie.androidId,
                            movieDomain.contentPackageId,
                            mRuleId,
                            movieDomain.movie.name,
                            !TextUtils.isEmpty(movieDomain.movie.androidId),
                            purchaseOfferId))
                } else {
                    BusProvider.getInstanceBus().post(
                        BuyContentEvent(0, mMovieId, "", movieDomain.contentPackageId, mRuleId, (movieDomain as MetaContentDomain).metaContent.name,
                            false, purchaseOfferId))
                }
            })
        }
    }

    /**
     * Hides the player only when the offset first crosses above 0.3. At 0.3 or below it shows the
     * player on every call while the controller exists. This method uses ZalaMoviePlayer, where
     * most of the class uses LimeMoviePlayer.
     */
    public override fun showPlayer(slideOffset: Float) {
        if (slideOffset > 0.3 && !mSwitcherOn) {
            mSwitcherOn = true
            ZalaMoviePlayer.getInstance(mContext as FragmentActivity).hidePlayer()
        } else if (slideOffset <= 0.3) {
            if (controlLimeMoviePlayer != null) {
                ZalaMoviePlayer.getInstance(mContext as FragmentActivity).showPlayer()
            }
            mSwitcherOn = false
        }

        playerShow = ZalaMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
    }

    /**
     * Builds the image fetcher that the recommendations adapter uses for posters.
     */
    private fun initScreenParams() {
        val resources = resources
        val posterWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val posterHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, posterWidth, posterHeight)
    }

    /**
     * Screenshots use a separate fetcher with the main content image size.
     */
    private fun initScreenshotParams(): IconFetcher {
        val resources = resources
        val posterWidth = resources.getDimensionPixelSize(R.dimen.main_content_image_width)
        val posterHeight = resources.getDimensionPixelSize(R.dimen.main_content_image_height)
        return IconFetcher.buildItemCrop(mContext as FragmentActivity, posterWidth, posterHeight)
    }

    companion object {

        private val ARGS_MOVIE_ITEM = "args_movie_item"
        private val ARGS_MOVIE_ID = "args_movie_id"
        private val ARGS_PROVIDER_ID = "args_prov_id"
        private val ARGS_MOVIE_NAME = "args_movie_name"
        private val ARGS_MOVIE_URL = "args_movie_url"
        private val ARGS_MOVIE_URL_TR = "args_movie_url_tr"
        private val ARGS_MOVIE_GENRES_IDS = "args_movie_genres_ids"
        private val ARGS_MOVIE_PURCHASED = "args_movie_purchased"
        private val ARGS_MOVIE_DURATION = "args_movie_duration"
        private val ARGS_MOVIE_PROGRESS = "args_movie_progress"
        private val ARGS_MOVIE_LOGO = "args_movie_logo"
        private val ARGS_START_PLAY_CONTENT = "args_play_content"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private val ARGS_SEASON = "args_season"

        /**
         * Shared by every instance of this class. In this class it is only ever set to true.
         */
        private var banPlaying = false

        /**
         * Используйте этот метод для создания нового экземпляра фрагмента.
         *
         * @return Новый экземпляр фрагмента BaseFragment.
         */
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?, movieUrl: String?,
                        movieUrlTr: String?, genresIds: String?, purchased: Boolean?, duration: Long?, logo: String?, startPlayContent: Boolean?,
                        progress: Int?, seasonID: Long?, fromContinueWatching: Boolean = false): BaseFragment {
            // Null optional values are not stored, so onCreate reads defaults. For example, a null
            // progress becomes 0, which triggers the saved-position lookup for films, and a null
            // purchased flag becomes false.
            val fragment = MovieItemPlayFragment()
            val args = Bundle()

            args.putLong(ARGS_MOVIE_ID, movieId)
            seasonID?.let { args.putLong(ARGS_SEASON, it) }
            mProviderId?.let { args.putLong(ARGS_PROVIDER_ID, it) }
            args.putString(ARGS_MOVIE_NAME, movieName)
            args.putString(ARGS_MOVIE_URL, movieUrl)
            args.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            args.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            purchased?.let { args.putBoolean(ARGS_MOVIE_PURCHASED, it) }
            duration?.let { args.putLong(ARGS_MOVIE_DURATION, it) }
            progress?.let { args.putInt(ARGS_MOVIE_PROGRESS, it) }
            args.putString(ARGS_MOVIE_LOGO, logo)
            startPlayContent?.let { args.putBoolean(ARGS_START_PLAY_CONTENT, it) }
            args.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * When connectivity returns and the player is not playing, it scrolls to the top and restarts
     * the film at the position carried in the broadcast, which defaults to 0 and overwrites
     * mMovieProgress.
     */
    private val restartPlayerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                    if ((LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer).isPlaying) {
                        return
                    }
                    slidingLayout!!.smoothScrollTo(0, 0)
                    mMovieProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0)
                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        mMovieProgress,
                        true,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId)
                }
                else -> {
                }
            }
        }
    }
}
