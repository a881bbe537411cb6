/*
 * Shows one film or serial episode in the activity's shared player, with an info child fragment,
 * screenshots and genre-based recommendations below it. Loading starts in onActivityCreated. A
 * media-position loader or a movie-with-DRM loader leads to setMovieParams, which builds the page,
 * sets DRM and restarts the recommendations loader. Playback then starts either directly or
 * through onSelectRecomMovie. Otto bus events and dialogs run the intro-view and purchase flow,
 * and lifecycle callbacks pause, resume and restart the player from saved position and URL fields.
 * Every start reads the same shared fields (mMovieUrl, mMovieId, mMovieDuration, mSwitcherOn,
 * mProviderId), so whichever path last wrote them decides what plays.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.ctrlplusz.anytextview.AnyTextView
import com.squareup.otto.Subscribe

import java.text.SimpleDateFormat

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import kotlin.coroutines.CoroutineContext

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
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
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * Fragment for one playable title, also acting as the external-display checker, key listener, buy
 * sender and move-and-resize callback for the player, and as a coroutine scope. Recommendation
 * results arrive through the base list loader as a List of MetaContentDomain.
 */
class MovieItemPlayFragment : BaseListLoaderFragment<List<MetaContentDomain>>(IFrame.TABLET_CONTENT),
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker, View.OnKeyListener,
    IntroViewVodUtils.ISendBuyEvent, OnMoveAndResizeCallback, CoroutineScope {

    /**
     * Parent of every coroutine started in this scope; onDestroyView cancels it, which ends those
     * coroutines together with the view.
     */
    private val parentJob: CompletableJob = Job()
    /**
     * Coroutines launched here run on the main thread and are children of parentJob.
     */
    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    /**
     * Title pushed to the toolbar by updateMovieNameInToolbar; filled from each
     * SelectedMovieEvent.
     */
    private var mMovieName: String? = null
    /**
     * Last intro state received from StartIntroViewEvent; null until the first such event.
     * onResume returns early for STATE_PURCHASED and otherwise may restart the intro message
     * thread.
     */
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    /**
     * Offer id from the last StartIntroViewEvent, forwarded unchanged into BuyContentEvent.
     */
    private var purchaseOfferId: Long = 0
    /**
     * Callbacks of the fallback movie loader that sendBuy starts when the movie is not found
     * through the content resolver; cleared in onDestroyView.
     */
    private var movieLoaderListener: LoaderManager.LoaderCallbacks<MetaContentDomain>? = null
    /**
     * Film URL passed to every startNewUrl call; replaced by each SelectedMovieEvent.
     */
    private var mMovieUrl: String? = null
    /**
     * Trailer URL; written by SelectedMovieEvent and again by setMovieParams from the loaded
     * content.
     */
    private var mMovieUrlTr: String? = null
    /**
     * Created in onCreate; must exist before onResume registers this fragment as its periodic
     * checker.
     */
    private lateinit var externalDisplayManager: ExternalDisplayManager
    private var mDragView: LinearLayout? = null
    /**
     * Scroll container whose scrollY drives showPlayer and the show/hide check in onResume; most
     * play paths scroll it back to the top.
     */
    internal var slidingLayout: NestedScrollView? = null
    /**
     * Snapshot of the player's isPlayerShown, refreshed after each URL start and after every
     * forced stop. showPlayer ignores scrolling while it is false, and onPause saves the position
     * only when it is true.
     */
    private var playerShow: Boolean = false
    private var playerStop: Boolean = false    // Плеер был показан при паузе; воспроизведение перезапускается в onResume.
    /**
     * Butter Knife binding made in onCreateView and released in onDestroyView.
     */
    private var unbinder: Unbinder? = null
    private var screenshotsMoviesContainer: LinearLayout? = null
    private var gvScreenshotsMovies: RecyclerView? = null

    /**
     * Duration passed to startNewUrl; this class passes it on but never assigns it, so it keeps
     * its initial 0.
     */
    private var mMovieDuration: Long = 0
    private var mMovieLogo: String? = null
    /**
     * Copied from the intro thread's isLastEtap in onPause; onResume then picks the startThread
     * overload that takes the last-stage flag.
     */
    private var needRestartIntroThreadOnLastEtap: Boolean = false
    /**
     * Set once the intro no longer applies (free title, buy requested, purchase succeeded); while
     * true, onResume does not restart the intro thread.
     */
    private var introIsFinished: Boolean = false

    /**
     * Nullable but always read with !!, so it must never be set to null. setMovieParams only
     * raises it from false to true, while onSelectRecomMovie overwrites it from the event.
     */
    internal var mMoviePurchased: Boolean? = false
    /**
     * From ARGS_START_PLAY_CONTENT, defaulting to true when the key is absent. When true, the
     * first movie load is routed through onSelectRecomMovie instead of startFirstUrl.
     */
    internal var mStartPlayContentFromRecome: Boolean? = true
    /**
     * True when opened from continue-watching; sends the first load straight to the movie loader
     * and is copied into the routed SelectedMovieEvent. A click on a recommendation resets it.
     */
    private var fromContinueWatching: Boolean = false

    /**
     * Provider id from the arguments, or 0 when the key is missing; passed to every start call and
     * to the info fragment.
     */
    private var mProviderId: Long = 0

    /**
     * Id the DRM movie loader reads when it is created. Starts from the arguments and is replaced
     * by each SelectedMovieEvent, so the next restartLoader fetches the new title.
     */
    internal var mMovieId: Long = 0
    private var mMovieGenres: String? = null
    private var bgPlayer: LinearLayout? = null
    /**
     * Cover loader for recommendation items, built in initScreenParams; the recommendations
     * adapter reads it with !!.
     */
    private var mMovieScreenFetcher: IconFetcher? = null
    /**
     * True while the page is scrolled past the 0.3 offset and the player has been hidden; also
     * handed to startNewUrl.
     */
    private var mSwitcherOn: Boolean = false

    private var recomMoviesContainer: LinearLayout? = null
    private var gvRecomMovies: RecyclerView? = null

    /**
     * Created in onActivityCreated. Lifecycle, bus and dialog callbacks use it with !!, so none of
     * them may run before that point.
     */
    internal var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    /**
     * Start position taken from the arguments. Used for the first start and for the choice of
     * loader in onActivityCreated.
     */
    internal var mMovieProgress: Int = 0
    /**
     * Player seek position saved in onPause when the player was shown; onResume restarts the
     * stream from it.
     */
    private var progressMovie: Int = 0
    /**
     * Current intro countdown thread, created by startThread. stopThread halts it but keeps the
     * reference, so onPause can still read its isLastEtap.
     */
    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null

    /**
     * Set in showPlayFragment from ARGS_MOVIE_IS_SERIAL. It controls the screenshot section, the
     * recommendations loader and the episode params sent to the player.
     */
    private var isSerial: Boolean = false

    /**
     * Rule id from the last StartIntroViewEvent, forwarded into BuyContentEvent.
     */
    private var mRuleId: Long = 0
    /**
     * Set while an external display is reported as connected; startUrlCallback stops any playback
     * that starts during that time.
     */
    private var mDisablePlayerOnExternalDisplay: Boolean = false
    /**
     * Tracks whether playerReceiver is registered, so onResume does not register it twice and
     * onDestroy knows whether it still has to unregister.
     */
    private var receiverRegistered = false
    /**
     * Log tag, also passed as the source name to the time-metrics manager.
     */
    internal val TAG = "ControlPlayerData"
    /**
     * Formats wall-clock time with milliseconds for the first-frame log line in initViews.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    /**
     * True after the user accepts the intro dialog. onBuySuccessPlayerResume then resumes the
     * intro stream instead of restarting from 0, and onResume restarts the intro thread only when
     * it is set.
     */
    private var introStarted: Boolean = false
    /**
     * Runs after the player starts a URL. It refreshes playerShow and scrolls to the top, then, if
     * the player is visible, stops and hides it when an external display is connected or playing
     * is banned. The two checks run one after the other, so both messages can appear.
     */
    private val startUrlCallback = object : ControlZalaMoviePlayer.StartUrlCallback {
        override fun onStartUrl() {
            this@MovieItemPlayFragment.playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
            slidingLayout!!.scrollTo(0, 0)

            if (playerShow) {
                if (mDisablePlayerOnExternalDisplay) {
                    LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    this@MovieItemPlayFragment.playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
                }
                if (banPlaying) {
                    LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    this@MovieItemPlayFragment.playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_reached_limit_connected_devices))
                }
            }
        }
    }

    /**
     * Created once in initViews and handed to the player's loading block; its onResult logs when
     * the first image appears.
     */
    private var callback: Player.Callback? = null

    /**
     * Registered in onResume for the reconnect-to-internet and play-new-content broadcasts, and
     * unregistered in onPause or onDestroy.
     */
    private val playerReceiver: BroadcastReceiver = PlayerReceiver(this)

    private var tvTitle: TextView? = null

    /**
     * Built in onCreate, enabled in onStart and disabled in onStop; maps device rotation to
     * entering or leaving fullscreen.
     */
    private var orientationEventListener: OrientationEventListener? = null

    /**
     * Reads the launch values; Bundle returns 0 for a missing id, provider or progress. The start
     * flag defaults to true and the continue-watching flag to false. The serial factories put no
     * progress, start or continue-watching key, so a serial screen gets 0, true and false.
     */
    internal fun getParamsFromBundle(arguments: Bundle) {
        mMovieId = arguments.getLong(ARGS_MOVIE_ID)
        mProviderId = arguments.getLong(ARGS_PROVIDER_ID)
        mMovieProgress = arguments.getInt(ARGS_MOVIE_PROGRESS)
        mStartPlayContentFromRecome = arguments.getBoolean(ARGS_START_PLAY_CONTENT, true)
        fromContinueWatching = arguments.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListensToBus = true
        val arguments = this.arguments!!
        getParamsFromBundle(arguments)

        orientationEventListener = object : OrientationEventListener(context,
            SensorManager.SENSOR_DELAY_NORMAL) {

            // Degrees 0–15, 345–360 and 170–190 count as portrait, and 80–100 and 260–280 as
            // landscape. Angles in between, such as 40, do nothing, so small tilts do not flip the
            // mode. ORIENTATION_UNKNOWN (-1, device flat) matches no range. For example, 350 leads
            // to toggleRotation(1) when orientation changes are allowed.
            override fun onOrientationChanged(orientation: Int) {
                // Портретная ориентация
                if (orientation >= 0 && orientation <= 15 || orientation >= 345 && orientation <= 360 || orientation >= 170 && orientation <= 190) {
                    if (!MetaDataManager.isAccessToChangeOrientation(mContext as Context)) {
                        return
                    }
                    toggleRotation(1)
                // Альбомная ориентация
                } else if (orientation >= 80 && orientation <= 100 || orientation >= 260 && orientation <= 280) {
                    // Landscape goes ahead when orientation changes are allowed or the player is
                    // already fullscreen. The listener is enabled only from onStart, after
                    // onActivityCreated has created the player control, so the !! holds.
                    if (!MetaDataManager.isAccessToChangeOrientation(mContext as Context) && !controlLimeMoviePlayer!!.isFullScreen) {
                        return
                    }
                    toggleRotation(2)
                }
            }
        }
        // Gives the base toolbar title an initial value; getParamsFromBundle does not read a name,
        // so the real title arrives with the first SelectedMovieEvent.
        mResStringTitle = mMovieName
        externalDisplayManager = ExternalDisplayManager(mContext as Context)
    }

    /**
     * Inflates the layout and looks up the views that the loaders and the scroll listener use
     * later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_phone_content_movie_item_play, container, false)

        unbinder = ButterKnife.bind(this@MovieItemPlayFragment, v)
        this@MovieItemPlayFragment.slidingLayout = v.findViewById(R.id.slidingUpPanelLayout)
        this@MovieItemPlayFragment.screenshotsMoviesContainer = v.findViewById(R.id.screenshotsMoviesContainer)
        this@MovieItemPlayFragment.gvScreenshotsMovies = v.findViewById(R.id.gvScreenshotsMovies)

        this@MovieItemPlayFragment.gvRecomMovies = v.findViewById(R.id.gvRecomMovies)

        this@MovieItemPlayFragment.mDragView = v.findViewById(R.id.dragView)
        this@MovieItemPlayFragment.tvTitle = v.findViewById<AnyTextView>(R.id.tvTitle)
        this@MovieItemPlayFragment.bgPlayer = v.findViewById(R.id.bgPlayer)
        this@MovieItemPlayFragment.recomMoviesContainer = v.findViewById(R.id.recomMoviesContainer)

        // The player view belongs to the activity, not to this layout; its horizontal offset is
        // reset to 0 each time this view is created.
        val mediaPlayer = mContextCaster.castTablet().findViewById<View>(R.id.media_player)
        if (mediaPlayer != null) {
            mediaPlayer.translationX = 0f
        }
        return v
    }

    /**
     * Order matters here. The cover fetcher must exist before recommendation results arrive, and
     * the player control must exist before any loader result or lifecycle callback uses it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initScreenParams()

        // The scroll offset is scaled by 100 px per unit: scrollY 30 gives 0.3 and keeps the
        // player, while scrollY 31 gives 0.31 and hides it.
        slidingLayout!!.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> this@MovieItemPlayFragment.showPlayer(scrollY / 100f) }

        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        // Media positions stay locked until free access or a purchase is known.
        controlLimeMoviePlayer!!.lockMediaPositionsSender()

        // With a known start position or a continue-watching launch, the movie loads at once. A
        // non-serial title without progress loads its media positions first, and a serial always
        // loads the movie directly.
        if (mMovieProgress > 0 || fromContinueWatching) {
            restartMovieLoader()
        } else {
            if (!arguments!!.getBoolean(ARGS_MOVIE_IS_SERIAL)) {
                restartMediaPositionLoader()
            } else {
                restartMovieLoader()
            }
        }

        // Observed with the view lifecycle, so it stops with the view. On a disable-content
        // notification it stops and hides the player at once and shows the device-limit message.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner, Observer {
            // banPlaying lives in the companion object, so every later instance of this fragment
            // also sees it; startUrlCallback checks it after each start.
            banPlaying = true
            LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
            controlLimeMoviePlayer!!.hidePlayer()
            this@MovieItemPlayFragment.playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                getString(R.string.error_playback_reached_limit_connected_devices))
        })

    }

    /**
     * Loader ids in the activity's loader manager; each id must be unique there, because
     * restartLoader on an id drops the loader and callbacks registered under it.
     */
    internal val ID_LOADER_MEDIA_POSITION = 87663
    /**
     * Callbacks for the media-position loader; restartMediaPositionLoader hands them to the
     * activity's loader manager.
     */
    val loaderMediaPosition: LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> = LoaderMediaPositionCallbacks(this)
    private val ID_LOADER_MOVIE = 81257
    private val ID_LOADER_MOVIE_WITH_DRM = 87662

    private fun restartMediaPositionLoader() {
        mContext.supportLoaderManager
            .restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
    }

    /**
     * Loads the title with its DRM data under ID_LOADER_MOVIE_WITH_DRM. onSelectRecomMovie uses
     * the same id, so the newest request replaces the callbacks of an earlier one. The loader
     * lives in the activity's manager, so its result can arrive after this fragment is detached.
     */
    internal fun restartMovieLoader() {
        mContext.supportLoaderManager
            .restartLoader(ID_LOADER_MOVIE_WITH_DRM, null,
                object : LoaderManager.LoaderCallbacks<MetaContentState> {

                    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<MetaContentState> {
                        return MovieByIdWithDrmLoader(mContext as Context, mMovieId)
                    }

                    override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                        // Results delivered after the fragment is detached are dropped.
                        if (!isAdded) {
                            return
                        }

                        setMovieParams(data)
                        val content = data.content
                        val metaContent = content.metaContent

                        // Companion flag shared by all instances; set on every load so that
                        // onResume and onSelectRecomMovie may start playback.
                        mStartPlayOnShow = true

                        // With the start flag set, playback is routed through onSelectRecomMovie
                        // with fromRecommended false. That method restarts the same loader with
                        // its own callbacks, so the title is loaded a second time before
                        // startNewUrl runs. Otherwise startFirstUrl starts it at once from
                        // mMovieProgress.
                        if (mStartPlayContentFromRecome!!) {
                            onSelectRecomMovie(SelectedMovieEvent(metaContent.id!!,
                                metaContent.name, content.filmUrl,
                                content.trailerUrl,
                                content.genresIds, content.isPurchased,
                                content.logo,
                                false, mMovieProgress, fromContinueWatching))
                        } else {
                            controlLimeMoviePlayer!!.startFirstUrl(content.filmUrl,
                                content.trailerUrl,
                                metaContent.id!!,
                                metaContent.name, content.metaContent.description,
                                content.logo, mMovieProgress, content.isPurchased,
                                content.filmDuration.toLong(), mProviderId, startUrlCallback)
                        }

                        // Sizes the placeholder under the player to the player's preview height,
                        // so the page content starts below the player.
                        if (bgPlayer != null) {
                            val playerHeight = LimeMoviePlayer.getInstance(mContext as FragmentActivity).playerScreenUtils.getPreviewHeight(1)
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                playerHeight)
                            bgPlayer!!.layoutParams = params
                        }
                        if (slidingLayout != null) {
                            slidingLayout!!.scrollTo(0, 0)
                        }
                    }

                    override fun onLoaderReset(loader: Loader<MetaContentState>) {}
                })
    }

    /**
     * Called by the external display manager while it is registered. Connecting sets the flag and
     * stops visible playback. Disconnecting only clears the flag and does not restart anything.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val limePlayer = LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (limePlayer.isPlayerShown) {
                limePlayer.stop()
                controlLimeMoviePlayer!!.hidePlayer()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    /**
     * Re-registers what onPause released. It matches the player to the scroll position, restarts a
     * stream that was visible at pause, and resumes the intro countdown when one was running.
     */
    override fun onResume() {
        super.onResume()

        val filter = IntentFilter()
        filter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        filter.addAction(BaseSerialSeasonsAndSeriesFragment.EVENT_PLAY_NEW_CONTENT_RECEIVER)
        // Registered in onResume and unregistered in onPause, or at destroy after
        // picture-in-picture, where onPause returned early and left it registered.
        if (!receiverRegistered) context!!.registerReceiver(this.playerReceiver, filter)
        // Set on every resume, so after a picture-in-picture pause that skipped unregistering it
        // stays true and onDestroy unregisters the receiver.
        receiverRegistered = true

        externalDisplayManager.registerPeriodicallyChecker(this)
        controlLimeMoviePlayer!!.onResume()

        // Only when this screen owns a visible player: it is shown if the page is scrolled at most
        // 4 px, and hidden if scrolled further and still showing.
        if (playerShow) {
            val playerManager = LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer
            if (!playerManager.isPlayerShown && this.slidingLayout!!.scrollY <= 4) {
                playerManager.showPlayer()
            } else if (playerManager.isPlayerShown && this.slidingLayout!!.scrollY > 4) {
                playerManager.hidePlayer()
            }
        }

        // playerStop is set only by onPause while the player was shown. The stream restarts at the
        // seek position saved there, and only if the companion start flag allows it.
        if (playerStop) {
            playerStop = false
            if (mStartPlayOnShow) {
                controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr,
                    mMovieId, mMovieLogo, mMovieName, this.progressMovie, this.mMovieDuration,
                    this.mSwitcherOn, this.mProviderId)
            }
        }

        // No intro handling before the first StartIntroViewEvent or once the title is purchased.
        // When the last stage was running at pause, the thread restarts in last-stage mode; a
        // finished intro is never restarted.
        if (this.mIntroState != null) {
            if (this.mIntroState == IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) {
                return
            }
            if (introStarted) {
                if (this.needRestartIntroThreadOnLastEtap && !this.introIsFinished) {
                    startThread(this.mIntroState!!, true)
                } else if (!this.introIsFinished) {
                    startThread(this.mIntroState!!)
                }
            }
        }
    }

    /**
     * In picture-in-picture the activity keeps playing, so everything stays registered and
     * running. Otherwise it releases the receiver and display checker, pauses the player control
     * and saves the position and intro stage for onResume.
     */
    override fun onPause() {
        super.onPause()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ((mContext as FragmentActivity).isInPictureInPictureMode) {
                return
            }
        }

        context!!.unregisterReceiver(this.playerReceiver)
        receiverRegistered = false

        externalDisplayManager.unregisterPeriodicallyChecker()

        controlLimeMoviePlayer!!.onPause()

        if (playerShow) {
            // Marks the stream for restart and stores the seek position that onResume passes back
            // to startNewUrl.
            playerStop = true
            progressMovie = LimeMoviePlayer.getInstance(mContext as FragmentActivity).seek
        }

        // Saved before stopThread, because stopThread halts the thread whose stage is read here.
        if (introMessageThread != null) {
            needRestartIntroThreadOnLastEtap = this.introMessageThread!!.isLastEtap
        }

        stopThread()
    }

    override fun onFragmentBack() {
        super.onFragmentBack()
    }

    /**
     * Rotation code 1 means portrait and 2 means landscape. Fullscreen is toggled only while the
     * player is playing and the fragment is attached, and only when the current mode does not
     * match. Fullscreen with code 1 leaves fullscreen, and windowed with code 2 enters it. Nothing
     * happens in picture-in-picture.
     */
    private fun toggleRotation(rotation: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ((mContext as FragmentActivity).isInPictureInPictureMode) {
                return
            }
        }

        val limeMoviePlayer = LimeMoviePlayer.getInstance(mContext as FragmentActivity)
        if (limeMoviePlayer.isPlaying && isAdded) {
            if (controlLimeMoviePlayer!!.isFullScreen && rotation == 1) {
                controlLimeMoviePlayer!!.onFullScreen()
            } else if (!controlLimeMoviePlayer!!.isFullScreen && rotation == 2) {
                controlLimeMoviePlayer!!.onFullScreen()
            }
        }
    }

    /**
     * The orientation listener runs only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        addOrientationListener()
    }

    /**
     * Pauses the player and leaves fullscreen when stopped, so the screen does not come back in
     * fullscreen.
     */
    override fun onStop() {
        super.onStop()
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.onStop()

        removeOrientationListener()
        if (controlLimeMoviePlayer!!.isFullScreen) {
            controlLimeMoviePlayer!!.onFullScreen()
        }
    }

    /**
     * Cancels this scope's coroutines, releases the bindings and stops the player. It drops one
     * child back-stack entry and destroys the fallback buy loader so its callbacks cannot reach a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        parentJob.cancel()
        unbinder!!.unbind()

        controlLimeMoviePlayer!!.removeLogo()
        controlLimeMoviePlayer!!.stop()
        // The player is the activity's view: it leaves the screen with the film's screen.
        controlLimeMoviePlayer!!.hidePlayer()

        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        }

        mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
        movieLoaderListener = null
    }

    /**
     * Finishes the player control and, if onPause skipped unregistering because of
     * picture-in-picture, also removes the receiver and stops the external display checks.
     */
    override fun onDestroy() {
        super.onDestroy()
        controlLimeMoviePlayer?.onDestroy()
        if (receiverRegistered) {
            context!!.unregisterReceiver(this.playerReceiver)
            receiverRegistered = false
            externalDisplayManager.unregisterPeriodicallyChecker()
        }
    }

    /**
     * Whole columns that fit across the screen width; integer division rounds down. For example,
     * 1080 px with 300 px items and no padding gives 1080 / 300 = 3.
     */
    private fun calculateColumns(context: Context, itemWidth: Int, padding: Int): Int {
        return context.resources.displayMetrics.widthPixels / (itemWidth + padding * 2)
    }

    /**
     * Key events go to the player control, which decides whether they are consumed.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    /**
     * When another fragment covers this one, the player is paused and hidden; onFragmentUpdateData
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
     * Handles the intro-view state for the current title. A free title starts from 0 with
     * positions unlocked. A title without an intro either buys at once or asks first. The 1-, 3-
     * and 5-minute states fill the minutes into the purchase message and go on to the intro
     * dialog. Other states leave the message null and still pause and show the dialog.
     */
    @Subscribe
    fun onStartIntroViewEvent(event: StartIntroViewEvent) {
        mIntroState = event.mIntroViewVodState
        mRuleId = event.mRuleId
        purchaseOfferId = event.purchaseOfferId

        var message: String? = null
        if (event.mIntroViewVodState != null) {
            when (event.mIntroViewVodState) {
                // Free titles need no intro: the intro counts as finished and playback starts from
                // position 0.
                IntroViewVodUtils.IntroViewVodState.STATE_FREE -> {
                    this.introIsFinished = true
                    controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo,
                        mMovieName, 0, mMovieDuration, mSwitcherOn, mProviderId)
                    return
                }
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW -> {
                    // For the MEDIANET app variant the purchase starts at once with no dialog.
                    if (BaseBuildConfigConstants.APP_VARIANT === EAppVariant.MEDIANET) {
                        sendBuy()
                        return
                    }

                    // The pause is delayed by half a second, then the user chooses to buy, or
                    // cancels and resumes. Cancel and close both post CancelIntroViewEvent.
                    stopPlayAsPossible()
                    mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                        getString(R.string.message_purchase_no_intro_view), object : ADialog.ABtnListener() {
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
                    return
                }
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW -> {
                    // The number of allowed intro minutes is formatted into the same string
                    // resource for each of the three timed states.
                    message = java.lang.String.format(getString(R.string.message_purchase_intro_view), 1)
                }
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW -> {
                    message = java.lang.String.format(getString(R.string.message_purchase_intro_view), 3)
                }
                IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW -> {
                    message = java.lang.String.format(getString(R.string.message_purchase_intro_view), 5)
                }
                else -> {
                }
            }
        }

        // Playback waits while the intro dialog is open or the purchase starts.
        controlLimeMoviePlayer!!.pause()

        if (BaseBuildConfigConstants.APP_VARIANT === EAppVariant.MEDIANET) {
            sendBuy()
            return
        }

        startIntroLogic(message, event)
    }

    /**
     * Posts the pause half a second later on a Handler of the calling thread's looper instead of
     * pausing at once.
     */
    private fun stopPlayAsPossible() {
        Handler().postDelayed({ controlLimeMoviePlayer!!.pause() }, 500)
    }

    /**
     * Shows the intro offer. OK restarts the title from 0 with positions locked and seeking
     * disabled, then starts the countdown thread. Cancel and close resume the current playback and
     * post CancelIntroViewEvent.
     */
    private fun startIntroLogic(message: String?, event: StartIntroViewEvent) {
        mContext.showDialog(
            AlertDialogFragment.newInstanceOkCancel(
                getString(R.string.dialog_title_alert),
                message,
                object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        introStarted = true

                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                        controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr,
                            mMovieId, mMovieLogo,
                            mMovieName, 0, mMovieDuration, mSwitcherOn, mProviderId)
                        controlLimeMoviePlayer!!.setCanSeek(false)
                        // The event's state is forced with !!; it is non-null for the timed states
                        // that put a message in this dialog.
                        startMessageThread(event.mIntroViewVodState!!)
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
                }
            )
        )
    }

    /**
     * Stops any running countdown first, so a new intro does not run next to an old one.
     */
    private fun startMessageThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        stopThread()
        startThread(introViewVodState)
    }

    /**
     * Halts the countdown but keeps the reference, which onPause reads for isLastEtap.
     */
    private fun stopThread() {
        if (introMessageThread != null) {
            introMessageThread!!.stopHandler()
        }
    }

    /**
     * Restart form used by onResume; lastEtap continues the countdown in its last stage. The
     * player control is cast to ControlZalaMoviePlayer for the thread.
     */
    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState, lastEtap: Boolean) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState,
            this, controlLimeMoviePlayer as ControlZalaMoviePlayer,
            lastEtap)
        introMessageThread!!.start()
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState,
            this, controlLimeMoviePlayer as ControlZalaMoviePlayer)
        introMessageThread!!.start()
    }

    /**
     * Recommendations loader. It sets the section title, then searches by the comma-separated
     * genre ids under the "recom" key; without args the id string is empty. isSerial selects the
     * kind of content searched.
     */
    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<MetaContentDomain>> {
        tvTitle!!.text = context!!.resources.getString(R.string.movie_play_recom)
        val genresIds = if (args != null) args.getString("recom", "") else ""

        return SearchMoviesByGenresLoader(mContext as Context, ArrayUtils.listFromStringSeparatedByComma(genresIds), isSerial)
    }

    /**
     * Recommendation click. The new title is posted on the bus as purchased and from the
     * recommendations, starting at 0 with continue-watching cleared, and the page scrolls back to
     * the player.
     */
    val clickCallback: MoviesAdapter.OnItemClickCallback = object : MoviesAdapter.OnItemClickCallback {

            override fun onClick(movieDomain: MetaContentDomain) {
                this@MovieItemPlayFragment.fromContinueWatching = false

                val metaContent = movieDomain.metaContent
                BusProvider.getInstanceBus().post(
                    SelectedMovieEvent(metaContent.id!!, metaContent.name,
                        movieDomain.filmUrl, movieDomain.trailerUrl,
                        movieDomain.genresIds, true, movieDomain.logo,
                        true, 0, this@MovieItemPlayFragment.fromContinueWatching)
                )

                slidingLayout!!.scrollTo(0, 0)
            }
        }

    /**
     * The player-start callback is created only once, even though each recommendations result
     * calls initViews.
     */
    override fun initViews(idLoader: Int, data: List<MetaContentDomain>) {
        super.initViews(idLoader, data)

        if (callback == null) {
            this.callback = object : Player.Callback {
                override fun onResult(success: Boolean, time: Long?) {
                    Log.d(this@MovieItemPlayFragment.TAG, "Время появления изображения: " + this@MovieItemPlayFragment.dateFormat.format(System.currentTimeMillis()) + " ms")
                    // When the metrics manager reports a finished CLICK_ON_ITEM event, the player
                    // control starts its add-OTT step.
                    if (BaseApp.getInstance().timeMetricsManager
                            .finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                this@MovieItemPlayFragment.TAG, "Время запуска контента: ", success, time)) {
                        controlLimeMoviePlayer!!.startAddOttSpy()
                    }
                }
            }
            controlLimeMoviePlayer!!.isShowLoadingBlock(this.callback)
        }
    }

    /**
     * Picks DRM settings in three cases. A non-empty token list gives the first token with the
     * first license server, or an empty server when the token has none. A null first token clears
     * the DRM params. A null or empty token list falls back to the state's license server and
     * headers.
     */
    private fun setDrmParams(metaContentState: MetaContentState) {
        if (metaContentState.drmToken != null && metaContentState.drmToken.size > 0) {
            val drmToken = metaContentState.drmToken[0] as DRMToken?
            if (drmToken != null) {
                var licenseServer = ""
                if (drmToken.licenseServers != null && drmToken.licenseServers.size > 0) {
                    licenseServer = drmToken.licenseServers[0] as String
                }
                controlLimeMoviePlayer!!.setDrmParams(DRMParams(drmToken.token, licenseServer))
            } else {
                controlLimeMoviePlayer!!.setDrmParams(null)
            }
        } else {
            controlLimeMoviePlayer!!.setDrmParams(DRMParams(metaContentState.licenseServer,
                metaContentState.licenseServerHeaders))
        }
    }

    /**
     * Replaces the info child fragment. A serial shows the serial id, chosen season and this
     * episode's id, and a film shows the movie id with no season or episode. Each old child is
     * removed in its own commit before the add; commits run in the order made.
     */
    private fun showPlayFragment(metaContentDomain: MetaContentDomain) {
        val fm: FragmentManager = childFragmentManager

        // Sets isSerial for the whole screen; setMovieParams calls this before its screenshot
        // check, so that check sees the current value.
        isSerial = arguments!!.getBoolean(ARGS_MOVIE_IS_SERIAL)
        val fragment: Fragment
        if (isSerial) {
            val serialId = arguments!!.getLong(ARGS_SERIAL_ID)
            val mSeason = arguments!!.getInt(ARGS_MOVIE_SEASON_SELECT, 0)
            val episodeId = metaContentDomain.metaContent.id

            fragment = MovieItemInfoFragment.newInstance(serialId, this.mProviderId,
                this.mStartPlayContentFromRecome ?: false, 0, mSeason, episodeId)

        } else {
            fragment = MovieItemInfoFragment.newInstance(this.mMovieId, this.mProviderId,
                this.mStartPlayContentFromRecome ?: false, 0, null, null)
        }

        for (frag in fm.fragments) {
            fm.beginTransaction().remove(frag).commit()
        }
        fm.beginTransaction().add(R.id.movieInfoFragment, fragment).commit()
    }

    /**
     * Applies a loaded state. With content it hides the loading block, rebuilds the info fragment,
     * screenshots and recommendations loader, and keeps the trailer URL. DRM and asset id are set
     * even without content. A null state changes nothing.
     */
    private fun setMovieParams(data: MetaContentState?) {
        if (data == null) {
            return
        }

        if (data.content != null) {
            hideLoadingBlock()

            val content = data.content!!
            showPlayFragment(content)

            // Here the purchase flag only goes from false to true.
            if (!this.mMoviePurchased!!) {
                this.mMoviePurchased = content.isPurchased
            }
            this.mMovieUrlTr = content.trailerUrl

            if (screenshotsMoviesContainer != null) {
                // Screenshots appear only for films with a non-empty screenshot list; serials and
                // titles without images hide the section.
                if (!this.isSerial && content.metaContent.images != null && !content.metaContent.images.screenshots.isEmpty()) {
                    screenshotsMoviesContainer!!.visibility = View.VISIBLE
                    if (content.metaContent.images != null) {
                        val screenshots = content.metaContent.images.screenshots
                        val itemWidth = resources.getDimensionPixelOffset(R.dimen.main_content_image_width)


                        gvScreenshotsMovies!!.layoutManager = GridLayoutManager(getContext(), calculateColumns(context!!, itemWidth, 0))

                        // Each load builds a new fetcher sized for screenshots, and nested
                        // scrolling is off so the outer scroll view scrolls the grid.
                        gvScreenshotsMovies!!.adapter = ScreenshotsAdapter(mContext as Context, screenshots, initScreenshotParams())
                        gvScreenshotsMovies!!.isNestedScrollingEnabled = false
                    }
                } else {
                    screenshotsMoviesContainer!!.visibility = View.GONE
                }
            }

            // Restarts the recommendations loader under the base class id with this title's genre
            // ids and, for episodes, the season id.
            val args = Bundle()
            args.putString("recom", content.genresIds)
            val metaContent = content.metaContent
            if (metaContent.seasonId != null) {
                args.putLong("seasonId", metaContent.seasonId!!.toLong())
            }
            mContext.supportLoaderManager
                .restartLoader(mCustomRandomIdLoader, args, this)
        }

        setDrmParams(data)

        // For serials the player also gets the episode, serial, season, name, logo and
        // description. The serial id and season come from the arguments, not from the loaded data.
        if (isSerial) {
            val serialId = arguments!!.getLong(ARGS_SERIAL_ID)
            val seasonSelect = arguments!!.getInt(ARGS_MOVIE_SEASON_SELECT, 0)

            controlLimeMoviePlayer!!.setEpisodeParams(mMovieId, serialId, seasonSelect, mMovieName, mMovieLogo,
                data.content!!.metaContent.description)
        }
        controlLimeMoviePlayer!!.setAssetId(data.assetId)
    }

    /**
     * Switches playback to another title. It stores the event's fields, stops the current stream
     * and reloads the title with DRM, then starts it once setMovieParams has run. Media positions
     * stay unlocked only for a purchased title not chosen from the recommendations.
     */
    @Subscribe
    fun onSelectRecomMovie(event: SelectedMovieEvent) {
        this.mMoviePurchased!!
        controlLimeMoviePlayer!!.removeLogo()
        // Reads the purchase flag of the title being replaced, before it is overwritten below.
        if (this.mMoviePurchased!! && event.fromRecommended == true) {
            this.introStarted = false
        }
        var unlock = false
        if (event.moviePurchased && !event.fromRecommended) {
            unlock = true
        }

        mMovieId = event.movieId
        mMovieName = event.movieName
        mMovieUrl = event.movieUrl
        mMovieUrlTr = event.movieUrlTr
        mMovieGenres = event.movieGenres
        mMoviePurchased = event.moviePurchased
        mMovieLogo = event.movieLogo

        controlLimeMoviePlayer!!.stop()
        // Fixed copy of the unlock decision for the loader callback.
        val currUnlock = unlock

        mContext.supportLoaderManager
            .restartLoader(ID_LOADER_MOVIE_WITH_DRM, null,
                object : LoaderManager.LoaderCallbacks<MetaContentState> {

                    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<MetaContentState> {
                        return MovieByIdWithDrmLoader(mContext as Context, mMovieId)
                    }

                    override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                        // The load may finish after the view is gone; nothing is applied then.
                        if (this@MovieItemPlayFragment.activity == null || this@MovieItemPlayFragment.view == null) {
                            return
                        }
                        setMovieParams(data)
                        // mMoviePurchased is read when the load finishes, after setMovieParams may
                        // have raised it from false to true.
                        if (mMoviePurchased!!) {
                            controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                            if (mStartPlayOnShow) {
                                controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr,
                                    mMovieId, mMovieLogo, mMovieName,
                                    data.content.metaContent.description,
                                    event.movieProgress,
                                    mMoviePurchased!!,
                                    mMovieDuration, mSwitcherOn, mProviderId, startUrlCallback)
                            }
                            // A purchased title opened from the recommendations (unlock false)
                            // starts with positions unlocked and is locked again right after
                            // startNewUrl. One opened another way stays unlocked.
                            if (!currUnlock) {
                                controlLimeMoviePlayer!!.lockMediaPositionsSender()
                            }
                        } else {
                            // Unpurchased titles always end up locked here, because unlock needs a
                            // purchased event.
                            if (currUnlock) {
                                controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                            } else {
                                controlLimeMoviePlayer!!.lockMediaPositionsSender()
                            }
                            if (mStartPlayOnShow) {
                                controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr,
                                    mMovieId, mMovieLogo, mMovieName,
                                    data.content.metaContent.description, event.movieProgress,
                                    mMoviePurchased!!,
                                    mMovieDuration, mSwitcherOn, mProviderId, startUrlCallback)
                            }
                        }
                        slidingLayout!!.scrollTo(0, 0)
                    }

                    override fun onLoaderReset(loader: Loader<MetaContentState>) {}
                })

        // Runs at once, before the loader result arrives.
        updateMovieNameInToolbar(mMovieName)
    }

    private fun updateMovieNameInToolbar(newMovieName: String?) {
        mResStringTitle = newMovieName
        updateToolbarTitle()
    }

    @Subscribe
    fun onStopPlayerEvent(event: StopPlayerEvent) {
        controlLimeMoviePlayer!!.stop()
    }

    /**
     * After a purchase, positions are unlocked and seeking is allowed. A running intro stream is
     * resumed where it is, and otherwise the title starts from 0. The countdown stops and the
     * intro counts as finished.
     */
    @Subscribe
    fun onBuySuccessPlayerResume(event: BuySuccessPlayerResume) {
        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
        if (introStarted) {
            controlLimeMoviePlayer!!.resume()
        } else {
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr,
                mMovieId, mMovieLogo, mMovieName, 0, mMovieDuration,
                mSwitcherOn, mProviderId)
        }
        controlLimeMoviePlayer!!.setCanSeek(true)

        stopThread()
        this.introIsFinished = true
    }

    /**
     * Buys with the movie read from the content resolver. If it is absent, the movie loads under
     * ID_LOADER_MOVIE, is bought, and the loader is destroyed so it does not fire again.
     */
    override fun sendBuy() {
        val domain = MovieDomain.load(mContext.contentResolver, mMovieId)
        if (domain != null) {
            buyContent(domain)
        } else {
            movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentDomain> {

                override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<MetaContentDomain> {
                    return MovieByIdLoader(mContext as Context, mMovieId)
                }

                override fun onLoadFinished(loader: Loader<MetaContentDomain>, movie: MetaContentDomain) {
                    // The loader result is cast to MovieDomain before buying.
                    buyContent(movie as MovieDomain)
                    mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
                }

                override fun onLoaderReset(loader: Loader<MetaContentDomain>) {}
            }

            mContext.supportLoaderManager
                .restartLoader(ID_LOADER_MOVIE, null, movieLoaderListener!!)
        }
    }

    /**
     * Recommendation results. The section is hidden when detached or when the list is null or
     * empty. Otherwise the grid gets a column count for movie covers and an adapter over the base
     * class's mData rather than the data parameter.
     */
    override fun onLoadFinished(loader: Loader<List<MetaContentDomain>>, data: List<MetaContentDomain>?) {
        super.onLoadFinished(loader, data)

        if (!isAdded || data == null || data.isEmpty()) {
            this.recomMoviesContainer!!.visibility = View.GONE
            return
        } else {
            this.recomMoviesContainer!!.visibility = View.VISIBLE
        }

        val itemWidth = resources.getDimensionPixelOffset(R.dimen.content_image_size_movie_width)


        if (this.gvRecomMovies != null) {
            this.gvRecomMovies!!.layoutManager = GridLayoutManager(getContext(), calculateColumns(getContext()!!, itemWidth, 0))
        }
        if (this.gvRecomMovies != null) {
            // The adapter reads mMovieScreenFetcher with !!, so initScreenParams must have run
            // before.
            this.gvRecomMovies!!.adapter = MoviesAdapter(mContext as Context, mData as List<MetaContentDomain>, mMovieScreenFetcher!!, clickCallback, this)
        }

        gvRecomMovies!!.isNestedScrollingEnabled = false
    }

    /**
     * Marks the intro finished even when no domain is given, then posts BuyContentEvent on the UI
     * thread. With a movie record its androidId is sent, flagged by whether it is non-empty.
     * Without one, an empty id and false are sent with the meta content name.
     */
    private fun buyContent(movieDomain: MovieDomain?) {
        this.introIsFinished = true

        if (movieDomain != null) {
            mContext.runOnUiThread {
                if (movieDomain.movie != null) {
                    BusProvider.getInstanceBus().post(BuyContentEvent(
                        0, mMovieId, movieDomain.movie.androidId,
                        movieDomain.contentPackageId, mRuleId,
                        movieDomain.movie.name, !TextUtils.isEmpty(movieDomain.movie.androidId), purchaseOfferId))
                } else {
                    val metaContentDomain = movieDomain as MetaContentDomain
                    BusProvider.getInstanceBus().post(BuyContentEvent(
                        0, mMovieId, "", metaContentDomain.contentPackageId, mRuleId,
                        metaContentDomain.metaContent.name, false, purchaseOfferId))
                }
            }
        }
    }

    /**
     * Hides the player once when the scroll offset passes 0.3 and shows it on each scroll event at
     * or below 0.3. For example, scrollY 45 gives 0.45 and hides it, and going back to scrollY 20
     * gives 0.2 and shows it. Nothing happens while this screen has no visible player.
     */
    override fun showPlayer(slideOffset: Float) {
        if (!playerShow) {
            return
        }

        if (slideOffset > .3 && !mSwitcherOn) {
            mSwitcherOn = true
            ZalaMoviePlayer.getInstance(mContext as FragmentActivity).hidePlayer()
        } else if (slideOffset <= .3) {
            if (controlLimeMoviePlayer != null) {
                ZalaMoviePlayer.getInstance(mContext as FragmentActivity).showPlayer()
            }
            mSwitcherOn = false
        }
    }

    /**
     * Cover fetcher for recommendation items, sized to the movie cover dimensions.
     */
    private fun initScreenParams() {
        val resources = getResources()
        val coverWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val coverHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, coverWidth, coverHeight)
    }

    /**
     * Screenshot fetcher, sized to the main content image dimensions.
     */
    private fun initScreenshotParams(): IconFetcher {
        val resources = getResources()
        val coverWidth = resources.getDimensionPixelSize(R.dimen.main_content_image_width)
        val coverHeight = resources.getDimensionPixelSize(R.dimen.main_content_image_height)
        return IconFetcher.buildItemCrop(mContext as FragmentActivity, coverWidth, coverHeight)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * orientationEventListener is created in onCreate, so this must run after onCreate.
     */
    fun addOrientationListener() {
        orientationEventListener!!.enable()
    }

    fun removeOrientationListener() {
        orientationEventListener!!.disable()
    }

    /**
     * Keys of the argument bundle written by the factories below and read by getParamsFromBundle,
     * onActivityCreated, showPlayFragment and setMovieParams.
     */
    companion object {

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
        private val ARGS_SERIAL_ID = "args_serial_id"

        private val ARGS_MOVIE_YEAR = "args_movie_year"
        private val ARGS_MOVIE_COUNTRY = "args_movie_country"
        private val ARGS_MOVIE_DIRECTOR = "args_movie_director"
        private val ARGS_MOVIE_ACTORS = "args_movie_actors"
        private val ARGS_MOVIE_DESCRIPTION = "args_movie_description"
        private val ARGS_MOVIE_KINOPOISK_RATING = "args_movie_kinopoisk_rating"
        private val ARGS_MOVIE_IMDB_RATING = "args_movie_imdb_rating"
        private val ARGS_MOVIE_RATING = "args_movie_rating"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"

        private val ARGS_MOVIE_SEASON_SELECT = "args_movie_season_select"
        private val ARGS_MOVIE_IS_SERIAL = "args_movie_is_serial"
        val ARGS_BUNDLE_FOR_SERIAL = "args_bundle_for_serial"

        /**
         * Process-wide flag, shared by every instance of this fragment; set by the disable-content
         * notification and checked by startUrlCallback.
         */
        private var banPlaying = false

        var mSeasonId: Long = 0

        /**
         * Process-wide start flag, set to true on every movie load; gates the restart in onResume
         * and the starts in onSelectRecomMovie.
         */
        var mStartPlayOnShow = true

        /**
         * Film factory without progress: starts playing (start flag true) from position 0, not
         * from continue-watching.
         */
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?,
                        movieUrl: String?, movieUrlTr: String?, genresIds: String?,
                        purchased: Boolean?, duration: Long, logo: String?,
                        kinopoiskRating: Float, imdbRating: Float, rating: Float): BaseFragment {
            return newInstance(movieId, mProviderId, movieName, movieUrl, movieUrlTr, genresIds, purchased, duration, logo,
                true, 0, kinopoiskRating, imdbRating, rating, false)
        }

        /**
         * Film factory with a start position and the continue-watching flag; the start flag is
         * true.
         */
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?,
                        movieUrl: String?, movieUrlTr: String?, genresIds: String?,
                        purchased: Boolean?, duration: Long, logo: String?,
                        kinopoiskRating: Float, imdbRating: Float, rating: Float,
                        progress: Int, fromContinueWatching: Boolean): BaseFragment {
            return newInstance(movieId, mProviderId, movieName, movieUrl, movieUrlTr, genresIds, purchased, duration, logo,
                true, progress, kinopoiskRating, imdbRating, rating, fromContinueWatching)
        }

        /**
         * Writes the film arguments. A null purchased throws, and null duration and progress
         * become 0. A null startPlayContent is stored as false; the default true in
         * getParamsFromBundle applies only when the key is absent.
         */
        @JvmOverloads
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?,
                        movieUrl: String?, movieUrlTr: String?, genresIds: String?,
                        purchased: Boolean?, duration: Long?, logo: String?,
                        startPlayContent: Boolean? = true, progress: Int? = 0,
                        kinopoiskRating: Float? = 0f, imdbRating: Float? = 0f, rating: Float? = 0f,
                        fromContinueWatching: Boolean): BaseFragment {
            val fragment = MovieItemPlayFragment()
            val arguments = Bundle()
            arguments.putLong(ARGS_MOVIE_ID, movieId)
            arguments.putLong(ARGS_PROVIDER_ID, mProviderId ?: 0)
            arguments.putString(ARGS_MOVIE_NAME, movieName)
            arguments.putString(ARGS_MOVIE_URL, movieUrl)
            arguments.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            arguments.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            arguments.putBoolean(ARGS_MOVIE_PURCHASED, purchased!!)
            arguments.putLong(ARGS_MOVIE_DURATION, duration ?: 0)
            arguments.putInt(ARGS_MOVIE_PROGRESS, progress ?: 0)
            arguments.putString(ARGS_MOVIE_LOGO, logo)
            arguments.putBoolean(ARGS_START_PLAY_CONTENT, startPlayContent ?: false)

            arguments.putFloat(ARGS_MOVIE_KINOPOISK_RATING, kinopoiskRating ?: 0f)
            arguments.putFloat(ARGS_MOVIE_IMDB_RATING, imdbRating ?: 0f)
            arguments.putFloat(ARGS_MOVIE_RATING, rating ?: 0f)

            arguments.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)

            fragment.arguments = arguments
            return fragment
        }

        /**
         * Serial factory; the bundle comes from getBundle with the given episode id.
         */
        fun newInstance(serialId: Long, episodeId: Long?, serialName: String?, genresIds: String?, logo: String?, year: String?,
                        country: String?, director: String?, actors: String?, description: String?,
                        kinopoiskRating: Float?, imdbRating: Float?, rating: Float?,
                        seasonSelect: Int?, isSerial: Boolean?,
                        purchased: Boolean?, mProviderId: Long?, movieUrl: String?, movieUrlTr: String?,
                        duration: Long?): BaseFragment {
            val fragment = MovieItemPlayFragment()
            fragment.arguments = getBundle(serialId, episodeId, serialName, genresIds, logo, year, country, director, actors,
                description, kinopoiskRating, imdbRating, rating, seasonSelect, isSerial, purchased, mProviderId, movieUrl, movieUrlTr,
                duration)
            return fragment
        }

        /**
         * Serial factory without an episode: getBundle receives 0 as the episode id, which becomes
         * the movie id.
         */
        fun newInstanceBySerial(serialId: Long, serialName: String, genresIds: String, logo: String?, year: String,
                                country: String, director: String, actors: String, description: String,
                                kinopoiskRating: Float, imdbRating: Float, rating: Float,
                                seasonSelect: Int, isSerial: Boolean,
                                purchased: Boolean?, mProviderId: Long, movieUrl: String?, movieUrlTr: String?,
                                duration: Long): BaseFragment {
            val fragment = MovieItemPlayFragment()
            fragment.arguments = getBundle(serialId, 0, serialName, genresIds, logo, year, country, director, actors,
                description, kinopoiskRating, imdbRating, rating, seasonSelect, isSerial, purchased, mProviderId, movieUrl,
                movieUrlTr, duration)
            return fragment
        }

        /**
         * Builds the serial arguments. The episode id, or 0 for null, is stored as the movie id
         * and the serial id under its own key. No progress, start or continue-watching key is
         * written, so getParamsFromBundle reads 0, true and false.
         */
        fun getBundle(serialId: Long, episodeId: Long?, serialName: String?, genresIds: String?, logo: String?,
                      year: String?, country: String?, director: String?, actors: String?, description: String?,
                      kinopoiskRating: Float?, imdbRating: Float?, rating: Float?,
                      seasonSelect: Int?, isSerial: Boolean?,
                      purchased: Boolean?, mProviderId: Long?, movieUrl: String?, movieUrlTr: String?,
                      duration: Long?): Bundle {

            val args = Bundle()
            args.putLong(ARGS_MOVIE_ID, episodeId ?: 0)
            args.putString(ARGS_MOVIE_NAME, serialName)
            args.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            args.putBoolean(ARGS_MOVIE_PURCHASED, true)
            args.putString(ARGS_MOVIE_LOGO, logo)
            args.putLong(ARGS_SERIAL_ID, serialId)

            args.putString(ARGS_MOVIE_YEAR, year)
            args.putString(ARGS_MOVIE_COUNTRY, country)
            args.putString(ARGS_MOVIE_DIRECTOR, director)
            args.putString(ARGS_MOVIE_ACTORS, actors)
            args.putString(ARGS_MOVIE_DESCRIPTION, description)
            args.putFloat(ARGS_MOVIE_KINOPOISK_RATING, kinopoiskRating ?: 0f)
            args.putFloat(ARGS_MOVIE_IMDB_RATING, imdbRating ?: 0f)
            args.putFloat(ARGS_MOVIE_RATING, rating ?: 0f)

            args.putInt(ARGS_MOVIE_SEASON_SELECT, seasonSelect ?: 0)
            args.putBoolean(ARGS_MOVIE_IS_SERIAL, isSerial ?: false)
            // Replaces the true written earlier under the same key; a null purchased throws here.
            args.putBoolean(ARGS_MOVIE_PURCHASED, purchased!!)

            args.putLong(ARGS_PROVIDER_ID, mProviderId ?: 0)
            args.putString(ARGS_MOVIE_URL, movieUrl)
            args.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            args.putLong(ARGS_MOVIE_DURATION, duration ?: 0)
            return args
        }
    }

}
