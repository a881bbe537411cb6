/*
 * Shows a series card: it loads a series, its seasons, episodes, recommendations and bookmarks
 * through NewSerialViewModel LiveData, lets the user pick a season and an episode, and plays the
 * chosen episode or the series trailer in the shared movie player. onViewCreated reads the
 * arguments built by initArgs and starts a chain in which each observer triggers the next load:
 * serial, then seasons, then the episodes of the matching season, then the selected episode. The
 * pay-or-play button follows the offer list: a purchased offer leads to a saved-position check and
 * playback, otherwise the payment settings rule chooses between a web portal, a notice and the
 * PIN-checked purchase flow. Lifecycle callbacks register a reconnect receiver and an external
 * display checker, save and restore the playback position, and stop or restart intro-view message
 * threads.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ctrlplusz.anytextview.AnyButton
import com.ctrlplusz.anytextview.AnyTextView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

import kotlinx.coroutines.launch

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.BuyContentEvent
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.model.CostAndDescription
import tv.caldalin.android.lime.mobile.model.MetaContentState
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ZalaMoviePlayer
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.lime.mobile.utils.MoneyUtils
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.lime.mobile.ui.base.serials.processPayOnMedianetWebPortal as processPayOnMedianetWebPortalSteps
import tv.caldalin.android.sdk.internal.utils.DateUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * Subclasses must set resLayoutId to a layout containing every view id looked up in onCreateView
 * before the view is created. The fragment also forwards key events to the player controller,
 * starts purchases through sendBuy, and reacts to external display checks.
 */
abstract class BaseNewSerialFragment : BaseFragment(IFrame.NO_ACTIONS), View.OnKeyListener, IntroViewVodUtils.ISendBuyEvent, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    /**
     * Zero means the subclass has not chosen a layout, and onCreateView throws in that case.
     */
    protected var resLayoutId: Int = 0
    protected lateinit var bgPlayer: LinearLayout
    /**
     * Created anew in preparePlayer on every onCreateView. Most methods dereference it with !!, so
     * they may only run once the view exists; onDestroy is the only shown caller that tolerates
     * null.
     */
    internal var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    private lateinit var orientationEventListener: OrientationEventListener
    /**
     * Built only once per fragment instance, because preparePlayer skips creating and registering
     * it while it is non-null.
     */
    private var callback: Player.Callback? = null

    /**
     * Whether the player was showing at the last check; onPause saves the seek position only when
     * it is true.
     */
    private var playerShow: Boolean = false
    private var playerStop: Boolean = false
    /**
     * True while an accepted intro view is running; onResume restarts its message thread and
     * onBuySuccessPlayerResume resumes instead of restarting playback.
     */
    private var introStarted: Boolean = false
    /**
     * Set once the intro is over, either because a purchase started or succeeded; onResume then
     * stops restarting the intro message thread.
     */
    private var introIsFinished: Boolean = false
    /**
     * True after the trailer starts; it keeps onEpisodeSelected from opening playback or the
     * purchase dialog over it, and user picks clear it.
     */
    private var isTrailerStarted : Boolean = false
    /**
     * Copied from the message thread in onPause; when true, onResume starts the thread again in
     * its last-stage mode.
     */
    private var needRestartIntroThreadOnLastEtap: Boolean = false

    /**
     * Stays null until startPaidMovie runs, and onResume skips all intro handling while it is
     * null.
     */
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null

    private lateinit var tvTitle: AnyTextView
    private lateinit var tvYearAndEpisodeName: AnyTextView
    private lateinit var tvCountryGenres: AnyTextView
    private lateinit var tvDirector: AnyTextView
    private lateinit var tvActors: AnyTextView
    private lateinit var tvDescription: AnyTextView
    private lateinit var scrollableContainer: NestedScrollView

    private lateinit var recomendsContainer: LinearLayout
    private lateinit var bookmarksContainer: LinearLayout
    internal lateinit var btnMoviePayOrPlay: AnyButton
    private lateinit var listRecomends: RecyclerView
    private lateinit var listBookmarks: RecyclerView
    internal lateinit var listSeasons: RecyclerView
    internal lateinit var listEpisodes: RecyclerView
    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var bookmarksAdapter: MoviesAdapter
    internal lateinit var seasonAdapter: SeasonAdapter
    internal lateinit var episodesAdapter: EpisodesAdapter

    protected lateinit var seasonScreenFetcher: IconFetcher
    protected lateinit var movieScreenFetcher: IconFetcher
    private lateinit var costAndDescriptionList: List<CostAndDescription>
    private lateinit var externalDisplayManager: ExternalDisplayManager
    internal lateinit var viewModel: NewSerialViewModel

    /**
     * Read by startPaidMovie and startIntroLogic, so it must be assigned before a paid start or a
     * lateinit exception is thrown.
     */
    internal lateinit var mIntroViewVodState: IntroViewVodUtils.IntroViewVodState
    /**
     * Copied from costData in startPaidMovie and sent with the BuyContentEvent in buyContent.
     */
    private var mRuleId: Long = 0
    private var purchaseOfferId: Long = 0

    /**
     * Playback position in milliseconds: taken from the player in onPause or from a saved
     * position, and pushed back to the player with setSeek in onResume.
     */
    var progress = 0

    /**
     * Starts at -1; onViewCreated sets it from the arguments converted from seconds to
     * milliseconds, and user picks reset it to 0.
     */
    private var argMediaPosition: Long = -1

    /**
     * Bound to the fragment lifecycle rather than the view lifecycle, so its coroutines are
     * cancelled only when the fragment is destroyed.
     */
    val uiScope = lifecycleScope

    /**
     * @param mediaPosition in seconds!!!
     */
    companion object {
        /**
         * Maps any series, season or episode to the three ids the card needs. For an episode with
         * id 42, parent 7 and seriesId 3 it gives serialId 3, seasonId 7 and episodeId 42; a
         * season fills serialId and seasonId; a series fills only serialId; any other type gives
         * -1 for all three.
         */
        fun initArgs(metaContent: MetaContent, mediaPosition: Long = 0L, fromContinueWatching: Boolean = false): Bundle {

            val serialId = if (metaContent.type == MetaContentType.series) {
                metaContent.id
            } else if (metaContent.type == MetaContentType.season) {
                metaContent.seriesId
            } else if (metaContent.type == MetaContentType.episode) {
                metaContent.seriesId
            } else -1L
            val selectedSeasonId =
                if (metaContent.type == MetaContentType.season) {
                    metaContent.id
                } else if (metaContent.type == MetaContentType.episode) {
                    metaContent.parent
                } else -1L
            val selectedEpisodeId =
                if (metaContent.type == MetaContentType.episode) {
                    metaContent.id;
                } else
                    -1L

            // These keys must match the ones read in onViewCreated; mediaPosition stays in seconds
            // here and is converted to milliseconds there.
            return Bundle().apply {
                putLong("serialId", serialId)
                putLong("seasonId", selectedSeasonId)
                putLong("episodeId", selectedEpisodeId)
                putLong("mediaPosition", mediaPosition);
                putBoolean("fromContinueWatching", fromContinueWatching);
            }
        }
    }

    /**
     * Lets only the first seasons delivery after a serial load pick a season automatically;
     * onMovieItemClicked sets it back to true for a new serial.
     */
    var isEpisodesLoadedFirstTime = true

    /**
     * The season and episode to select after loading, taken from the arguments and updated by user
     * clicks; -1 means none.
     */
    var selectedSeasonId = -1L
    var selectedEpisodeId = -1L

    /**
     * When true the trailer is not played, and a purchased episode starts at argMediaPosition
     * without asking about the saved position.
     */
    private var fromContinueWatching = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListensToBus = true
        // Angles within 15 degrees of 0 or 360, or between 170 and 190, count as portrait; 80 to
        // 100 and 260 to 280 count as landscape. Angles in between, and the -1 reported when the
        // device lies flat, change nothing. For example, 92 asks for landscape and 45 is ignored.
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation >= 0 && 15 >= orientation || 345 <= orientation && 360 >= orientation || 170 <= orientation && 190 >= orientation) {
                    // Portrait is applied only when the orientation access check allows it.
                    if (!MetaDataManager.isAccessToChangeOrientation(mContext)) return
                    toggleRotation(Configuration.ORIENTATION_PORTRAIT)
                } else if (80 <= orientation && 100 >= orientation || 260 <= orientation && 280 >= orientation) {
                    // Without orientation access, landscape still goes on only if the player is
                    // already full screen, where toggleRotation then leaves the mode as it is.
                    if (!MetaDataManager.isAccessToChangeOrientation(mContext))
                        if (!controlLimeMoviePlayer!!.isFullScreen) return
                    toggleRotation(Configuration.ORIENTATION_LANDSCAPE)
                }
            }
        }

        // Built once per fragment; onResume registers this fragment as its periodic checker and
        // onPause or onStop unregisters it.
        externalDisplayManager = ExternalDisplayManager(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (resLayoutId == 0)
            throw RuntimeException("Invalid layout resource id");

        // Inflate the layout for this fragment
        val v = inflater.inflate(resLayoutId, container, false)

        bgPlayer = v.findViewById(mv.medianet.app.android.R.id.bgPlayer)!!

        tvTitle = v.findViewById(mv.medianet.app.android.R.id.tvTitle)!!;
        tvYearAndEpisodeName = v.findViewById(R.id.tvYearAndEpisodeName)!!;
        tvCountryGenres = v.findViewById(R.id.tvCountryGenres)!!;
        tvDirector = v.findViewById(R.id.tvDirector)!!;
        tvActors = v.findViewById(R.id.tvActors)!!;
        tvDescription = v.findViewById(R.id.tvDescription)!!;
        scrollableContainer = v.findViewById(R.id.scrollableContainer)!!

        bookmarksContainer = v.findViewById(R.id.bookmarksContainer)!!;
        recomendsContainer = v.findViewById(R.id.recomendsContainer)!!;
        btnMoviePayOrPlay = v.findViewById(R.id.btnMoviePayOrPlay)!!;
        // Hidden until an offer list arrives; updatePayButton shows it again or keeps it hidden.
        btnMoviePayOrPlay.visibility = View.GONE;
        btnMoviePayOrPlay.setOnClickListener { view -> onPayOrPlayButtonClicked() };
        listRecomends = v.findViewById(R.id.listRecomends)!!
        listBookmarks = v.findViewById(R.id.listBookmarks)!!
        listSeasons = v.findViewById(R.id.listSeasons)!!
        listEpisodes = v.findViewById(R.id.listEpisodes)!!

        // Order matters: initScreenParams builds the icon fetchers that the list adapters use, and
        // preparePlayer creates the controller that later callbacks dereference.
        initScreenParams()
        iniListRecomends()
        initListBookmarks()
        initListSeasons()
        initEpisodes()
        preparePlayer()

        // Once content is disabled, banPlaying stays true for the life of this fragment because
        // only this private code sets it, and startUrlCallback then stops every later start at
        // once.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner, Observer {
            banPlaying = true
            LimeMoviePlayer.getInstance(mContext).stop()
            controlLimeMoviePlayer!!.hidePlayer()
            playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
        })

        return v
    }

    private var banPlaying = false

    /**
     * Called periodically while registered. A connected display sets the flag and stops a showing
     * player with a message; a disconnect only clears the flag and does not restart playback.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val limeMoviePlayer = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (limeMoviePlayer.isPlayerShown) {
                limeMoviePlayer.stop()
                controlLimeMoviePlayer!!.hidePlayer()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    private fun scrollToUp() {
        scrollableContainer.smoothScrollTo(0, 0)
    }

    /**
     * Resets the horizontal offset of the host's media_player view, makes a new controller for
     * this view, and sizes the player background to the player's preview height.
     */
    protected open fun preparePlayer() {

        val llMain = mContextCaster.castTablet().findViewById<View>(R.id.media_player)

        llMain?.setTranslationX(0f)

        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        bgPlayer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(1))


        if (callback == null) {
            // Used only to time-stamp the first-frame log line.
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss, SSS")

            callback = object : Player.Callback {
                override fun onResult(isTimeToFirstFrameValid: Boolean, timeToFirstFrame: Long?) {
                    Log.d(mTag, "Время появления изображения: " + simpleDateFormat.format(System.currentTimeMillis()) + " ms")
                    val finishEvent = BaseApp.getInstance().timeMetricsManager.finishEvent(
                            TimeMetricsManager.Event.CLICK_ON_ITEM,
                            mTag,
                            "Время запуска контента: ",
                            isTimeToFirstFrameValid,
                            timeToFirstFrame
                    )
                    // The ad tracking starts only when the metrics manager reports that the
                    // click-to-first-frame event was finished.
                    if (finishEvent) {
                        controlLimeMoviePlayer!!.startAddOttSpy()
                    }
                }
            }

            // The callback is handed to the controller only the first time, together with its
            // creation.
            controlLimeMoviePlayer!!.isShowLoadingBlock(callback)
        }
    }

    private var receiverRegistered = false

    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter()
        intentFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        // Registered on resume unless it is still registered. onPause unregisters it, except in
        // picture-in-picture mode, where onPause returns before that step and onStop releases it.
        if (!receiverRegistered) {
            context!!.registerReceiver(playerReceiver, intentFilter)
            externalDisplayManager.registerPeriodicallyChecker(this)
            receiverRegistered = true
        }

        // Restores the position saved in onPause or chosen in the resume dialog before the
        // controller resumes.
        LimeMoviePlayer.getInstance(mContext).setSeek(progress)
        controlLimeMoviePlayer!!.onResume();

        // Intro handling applies only after startPaidMovie has set mIntroState, and not for
        // purchased content.
        if (mIntroState == null) return;

        // если контент куплен, Intro не запускаем
        if (mIntroState == IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) {
            return;
        }

        // If the last intro stage was showing when the screen was left, the thread starts again in
        // last-stage mode; otherwise an unfinished intro simply restarts its messages. A finished
        // intro starts nothing.
        if (introStarted) {
            if (needRestartIntroThreadOnLastEtap && !introIsFinished)
            //если сообщение с последним этапом ознакомительного просмотра было запущено, то запускаем все сначала,
            //иначе возобновляем показ сообщений ознакомительного просмотра
            {
                startThread(mIntroState!!, true)
            } else if (!introIsFinished) {
                startThread(mIntroState!!);
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // In picture-in-picture mode playback continues, so nothing is released, saved or stopped
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) {
            return
        }

        context!!.unregisterReceiver(playerReceiver)
        externalDisplayManager.unregisterPeriodicallyChecker()
        receiverRegistered = false
        controlLimeMoviePlayer!!.onPause()
        // The position is saved only while the player is shown, so a hidden player keeps the
        // previous value.
        if (playerShow) progress = LimeMoviePlayer.getInstance(mContext).seek

        if (introMessageThread != null)
        // запоминаем, запущено ли сообщение с последним этапом ознакомительного просмотра,
        // чтобы при возврате на экран запустить все сначала
        {
            needRestartIntroThreadOnLastEtap = introMessageThread!!.isLastEtap
        }

        // Stops intro messages while the screen is away; onResume starts a new thread if the intro
        // is still running.
        stopThread()
    }

    override fun onStart() {
        super.onStart()
        // The orientation listener runs only in phone mode, between onStart and onStop.
        if (BaseApp.getInstance().appMode === EAppMode.PHONE_MODE) addOrientationListener()

    }

    override fun onStop() {
        super.onStop()

        if (receiverRegistered) {
            context?.unregisterReceiver(playerReceiver)
            externalDisplayManager.unregisterPeriodicallyChecker()
            receiverRegistered = false
        }

        // The player is paused and the controller notified on every stop, including after
        // picture-in-picture.
        controlLimeMoviePlayer!!.pause();
        controlLimeMoviePlayer!!.onStop();

        if (BaseApp.getInstance().appMode === EAppMode.PHONE_MODE) removeOrientationListener()

        // onFullScreen switches between modes, as toggleRotation also relies on, so calling it
        // here returns to the card layout before the screen is left.
        if (controlLimeMoviePlayer!!.isFullScreen) {
            controlLimeMoviePlayer!!.onFullScreen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view's controller state is cleared here, and the controller itself is released in
        // onDestroy.
        controlLimeMoviePlayer!!.removeLogo()
        controlLimeMoviePlayer!!.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        controlLimeMoviePlayer?.onDestroy()
    }

    /**
     * Key events are handled entirely by the player controller, which decides whether they are
     * consumed.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    /**
     * Does nothing in picture-in-picture mode, or unless the player is playing and the fragment is
     * attached. Portrait leaves full screen and landscape enters it; a rotation that matches the
     * current mode changes nothing.
     */
    private fun toggleRotation(rotation: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) {
            return
        }

        if (LimeMoviePlayer.getInstance(mContext).isPlaying && isAdded) {
            if (controlLimeMoviePlayer!!.isFullScreen && rotation == Configuration.ORIENTATION_PORTRAIT) {
                controlLimeMoviePlayer!!.onFullScreen()
            } else if (!controlLimeMoviePlayer!!.isFullScreen && rotation == Configuration.ORIENTATION_LANDSCAPE) {
                controlLimeMoviePlayer!!.onFullScreen()
            }
        }
    }

    fun addOrientationListener() {
        orientationEventListener.enable()
    }

    fun removeOrientationListener() {
        orientationEventListener.disable()
    }

    /**
     * Keeps a single selected season by index, starting at 0, so selectedSeason returns the first
     * season until another is chosen. A click updates the index, rebinds the old and new rows, and
     * then runs onItemClicked.
     */
    inner class SeasonAdapter(val context: Context, data: List<SerialSeasonDomain>?, val onItemClicked: (Int) -> Unit)
        : BaseRecyclerArrayAdapter<SerialSeasonDomain, SeasonAdapter.SeasonViewHolder>(context, 0, data) {

        var selectedItemIdx : Int = 0

        /**
         * A color resource id, resolved with ContextCompat.getColor when bound, while
         * unselectedColor is already a color value and is applied directly.
         */
        val selectedColor : Int = R.color.white;
        val unselectedColor : Int = Color.parseColor("#AAAAAA");

        /**
         * Both typefaces are loaded once per adapter, not on each bind.
         */
        val typefaceBold = Typeface.createFromAsset(context.assets, "fonts/Roboto-Bold.ttf");
        val typefaceRegular = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf");

        fun selectedSeason(): SerialSeasonDomain {
            return getItem(selectedItemIdx)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
            val view = mInflater.inflate(R.layout.season_item, parent, false)
            return SeasonViewHolder(view);
        }

        override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
            val serialSeasonDomain = getItem(position)
            holder.tvSeasonName.text = "Season ${serialSeasonDomain.seasonNumber}"

            if (selectedItemIdx == position) {
                holder.viewSelectedSign.visibility = View.VISIBLE
                holder.tvSeasonName.setTextColor(ContextCompat.getColor(context, selectedColor));
                holder.tvSeasonName.setTypeface(typefaceBold);
            } else {
                holder.viewSelectedSign.visibility = View.INVISIBLE
                holder.tvSeasonName.setTextColor(unselectedColor);
                holder.tvSeasonName.setTypeface(typefaceRegular);
            }

            // The listener captures the position from the time of binding.
            holder.itemView.setOnClickListener {
                val oldSelectedItemIdx = selectedItemIdx;
                selectedItemIdx = position;

                notifyItemChanged(position)
                notifyItemChanged(oldSelectedItemIdx)

                onItemClicked(position)
            }
        }

        /**
         * In tablet mode the season label grows to 25sp and the selection marker is widened to
         * 90dp converted to pixels.
         */
        inner class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var data: String
            lateinit var tvSeasonName: AnyTextView
            lateinit var viewSelectedSign: View

            init {
                tvSeasonName = itemView.findViewById(R.id.tvSeasonName)!!
                viewSelectedSign = itemView.findViewById(R.id.selectedSign)!!

                if (BaseApp.getInstance().appMode === EAppMode.TABLET_MODE) {
                    tvSeasonName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
                    val layoutParams = viewSelectedSign.layoutParams
                    layoutParams.width = DpPxUtils.convertDpToPixel(90f, context).toInt()
                    viewSelectedSign.layoutParams = layoutParams
                }
            }

        }
    }

    /**
     * A horizontal bookmark row with no items yet; clicks go to onMovieItemClicked like the
     * recommendations.
     */
    private fun initListBookmarks() {
        listBookmarks.layoutManager = LinearLayoutManager(this.activity).apply { this.orientation = LinearLayoutManager.HORIZONTAL };


        bookmarksAdapter = MoviesAdapter(this.activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)

        listBookmarks.adapter = bookmarksAdapter;
    }

    private fun initListSeasons() {
        listSeasons.layoutManager = LinearLayoutManager(this.activity).apply { this.orientation = LinearLayoutManager.HORIZONTAL };

        // Season clicks go to onSeasonClicked, which also sets the index and asks for that
        // season's episodes.
        seasonAdapter = SeasonAdapter(this.activity!!, null, this::onSeasonClicked);
        listSeasons.adapter = seasonAdapter;
    }

    /**
     * Starts empty with no selected episode; the episodes observer fills it and marks the selected
     * one.
     */
    fun initEpisodes() {
        listEpisodes.layoutManager = LinearLayoutManager(this.activity).apply { this.orientation = LinearLayoutManager.HORIZONTAL };

        episodesAdapter = EpisodesAdapter(this.activity!!, emptyList(), 0, this::onEpisodeClicked);
        listEpisodes.adapter = episodesAdapter;
    }

    /**
     * Clears the trailer and continue-watching state so that the resulting onEpisodeSelected may
     * start playback or ask to buy. loadEpisode leads back here through episodeLoadedLiveData.
     */
    fun onEpisodeClicked(position: Int) {
        Log.d(mTag, "Episode number $position clicked");
        isTrailerStarted = false;
        argMediaPosition = 0;
        fromContinueWatching = false

        val episodeDomain = episodesAdapter.getItem(position)
        selectedEpisodeId = episodeDomain!!.metaContent.id;
        // The clicked episode is the one Watch plays.
        episodesAdapter.selectedEpisodeIdx = position

        viewModel.loadEpisode(episodeDomain);
    }

    /**
     * Builds the label as year, season and episode: year 2019, season 2, episode 5 and name Pilot
     * give "2019 / S2E5. Pilot". With no year the prefix is left out, and with no name there is no
     * ". name" part.
     */
    fun onEpisodeSelected(episode: MetaContentDomain?) {
        if (episode == null) return

        val year = viewModel.serialLiveData.value!!.year

        val seasonNumber = seasonAdapter.selectedSeason().metaContent.seasonNumber;
        val episodeNumber = episode.metaContent.episodeNumber;
        val epName = "S" + seasonNumber + "E" + episodeNumber;

        tvYearAndEpisodeName.text =
            ((if (year != null) year + " / " else "") + epName + (if (episode.metaContent.episodeName == null) "" else ". " + episode.metaContent.episodeName));

        // While the trailer runs only the label changes.
        if (isTrailerStarted) return;

        val purchased = viewModel.isPurchased(episode.metaContent.id);
        // Only an explicit true opens playback; false or an unknown state leaves the user to press
        // the button.
        if (purchased == true) {
            playOrShowPurchaseDialog();
        }
    }

    /**
     * Records the season, redraws the whole list and asks for its episodes, which arrive through
     * episodesLiveData.
     */
    fun onSeasonClicked(position: Int) {
        Log.d(mTag, "Season number $position clicked");

        val season = seasonAdapter.getItem(position) as SerialSeasonDomain;

        selectedSeasonId = season.metaContent.id;
        seasonAdapter.selectedItemIdx = position
        seasonAdapter.notifyDataSetChanged()

        viewModel.loadEpisodes(selectedSeasonId);
    }

    /**
     * Observers are bound to the view lifecycle and registered before the arguments are read and
     * the first load starts, so no delivery of this chain is missed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = prepareViewModel()

        val lifecycleOwner = viewLifecycleOwner;

        viewModel.serialLiveData.observe(lifecycleOwner, Observer {
            if (it == null) {
                // A null serial becomes an error message, shown as a toast by the error observer.
                viewModel.errorLiveData.value = "Error while loading serial";
                return@Observer
            }
            tvTitle.text = it.metaContent.name;

            tvDirector.text = it.director;
            tvActors.text = it.actors;
            setDescription(it.description);
            // Year and genres joined: 2019 and "Drama" give "2019 / Drama". If both are missing
            // the text is left as it was.
            val countryGenres = (if (it.metaContent.year != null) "${it.metaContent.year} / " else "") + (it.genresNames ?: "");
            if (countryGenres.isNotEmpty())
                tvCountryGenres.text = countryGenres;

            if (!fromContinueWatching)
                playTrailer()

            // The seasons and recommendations loads start only after the serial itself has
            // arrived.
            viewModel.loadSeasons(it.metaContent.id);
            viewModel.loadRecomends(it);
        });


        viewModel.seasonsLiveData.observe(lifecycleOwner, Observer {
            val seasons = it
            val selectedId = selectedSeasonId

            seasonAdapter.setList(it);

            // On the first delivery the season from the arguments is selected, or the first season
            // if it is not found. With seasonId 7 and season ids 5, 7, 9 the index is 1; with -1
            // it is 0.
            if (isEpisodesLoadedFirstTime && seasons.isNotEmpty()) {
                isEpisodesLoadedFirstTime = false
                val idx = seasonAdapter.items.indexOfFirst { season -> season.metaContent.id == selectedId }

                this.onSeasonClicked(if (idx >= 0) idx else 0)
            }
        });


        viewModel.episodesLiveData.observe(lifecycleOwner, Observer {
            val episodes = it
            Log.d(mTag, "Selected season id is " + selectedSeasonId);

            // The episode matching selectedEpisodeId is marked; when none matches, no episode is
            // marked as selected.
            episodesAdapter.updateData(episodes, selectedEpisodeId);
        });

        viewModel.episodeDescriptionLiveData.observe(lifecycleOwner, Observer {
            val descriptionText = it
            setDescription(descriptionText)
        });


        viewModel.episodeLoadedLiveData.observe(lifecycleOwner, Observer {
            onEpisodeSelected(it);
        });



        // The recommendations block is shown only when the list has items.
        viewModel.recomendsLiveData.observe(lifecycleOwner, Observer {
            val list = it

            moviesAdapter.setContent(list);
            if (list.isEmpty()) {
                recomendsContainer.visibility = View.GONE
            } else {
                recomendsContainer.visibility = View.VISIBLE
            }
        });


        viewModel.bookmarksLiveData.observe(lifecycleOwner, Observer {
            val list = it

            bookmarksAdapter.setContent(list);
        });


        // Each offer list for the current content redraws the pay button.
        viewModel.costAndDescriptionListLiveData.observe(lifecycleOwner, Observer {
            updatePayButton(it);
        });

        // Saved positions arrive here after loadMediapositions and decide where playback starts.
        viewModel.mediaPositionListLiveData.observe(lifecycleOwner, Observer {
            onMediaPositionsLoaded(it);
        });


        // Any error also hides the loading block, so a failed load does not leave it spinning.
        viewModel.progressBarLiveData.observe(lifecycleOwner, Observer {
            if (it) showLoadingBlock()
            else hideLoadingBlock()
        });

        viewModel.errorLiveData.observe(lifecycleOwner, Observer {
            hideLoadingBlock()
            Toast.makeText(mContext, it, Toast.LENGTH_LONG).show()
        });

        // The arguments must come from initArgs, since they are read with !! and the ids drive the
        // whole loading chain.
        val serialId = arguments!!.getLong("serialId", 0)

        selectedSeasonId = arguments!!.getLong("seasonId", -1)
        selectedEpisodeId = arguments!!.getLong("episodeId", -1)
        argMediaPosition = arguments!!.getLong("mediaPosition", 0)
        // Seconds become milliseconds: a mediaPosition of 90 becomes 90000.
        argMediaPosition *= 1000
        fromContinueWatching = arguments!!.getBoolean("fromContinueWatching", false)

        viewModel.loadSerialById(serialId)
    }

    /**
     * Only the first saved position counts, converted from seconds to milliseconds. A value of 10
     * gives 10000 - 10000 = 0 and plays from the start; 11 shows the resume dialog. A null or
     * empty list plays with progress unchanged.
     */
    private fun onMediaPositionsLoaded(list: List<MediaPositionDomain>?) {
        if (list != null && list.isNotEmpty() && list[0] != null) {
            val mediaPosition: MediaPositionDomain = list[0]

            val position: Long = mediaPosition.value * 1000


            //если сохраненная позиция 10 сек или меньше,
            //нет смысла запускать с данной позиции
            if (position - 10000 <= 0) {
                progress = 0
                playEposide()
                return
            }

            // The dialog shows the saved seconds formatted as hours, minutes and seconds.
            val timePos = DateUtils.formatHoursMinutesSecondsRelative(mediaPosition.value)

            val dialog: ADialog = AlertDialogFragment.newInstanceTwoButtons(getString(R.string.dialog_title_alert),
                    getString(R.string.dialog_text_play_from_saved_pos, timePos), object : ADialog.ABtnListener() {
                // "Yes" resumes at the saved position, while "No" or closing the dialog starts
                // from the beginning.
                override fun doOkClick() {
                    progress = position.toInt()
                    playEposide()
                }

                override fun doCancelClick() {
                    progress = 0
                    playEposide()
                }

                override fun doCloseClick() {
                    progress = 0
                    playEposide()
                }
            }, getString(R.string.btn_yes), getString(R.string.btn_no_from_beginning))

            mContext.showMessageDialog(dialog)
        } else {
            playEposide();
        }
    }

    /**
     * Sets DRM, the asset id and the toolbar title for any content; episode details go to the
     * controller only for the episode type.
     */
    internal fun setMovieParams(metaContentState: MetaContentState) {
        setDrmParams(metaContentState)

        val seriesId = metaContentState.content.metaContent.seriesId
        val seasonNumber = metaContentState.content.metaContent.seasonNumber
        val isSeries = metaContentState.content.metaContent.type === MetaContentType.episode
        val name = metaContentState.content.metaContent.name

        controlLimeMoviePlayer!!.setAssetId(metaContentState.assetId)
        if (isSeries)
            controlLimeMoviePlayer!!.setEpisodeParams(
                    metaContentState.content.metaContent.id, seriesId, seasonNumber,
                    name,
                    metaContentState.content.logo,
                    metaContentState.content.description)

        updateMovieNameInToolbar(metaContentState.content.metaContent.name)
    }

    private fun updateMovieNameInToolbar(movieName: String) {
        mResStringTitle = movieName
        updateToolbarTitle()
    }

    /**
     * With tokens, the first token is used with its first license server or an empty one, and a
     * null first token clears DRM. Without tokens, the license server and headers are taken from
     * the state itself.
     */
    internal fun setDrmParams(metaContentState: MetaContentState) {

        if (metaContentState.getDrmToken() != null && metaContentState.getDrmToken().size > 0) {

            val drmToken = metaContentState.getDrmToken()[0]
            if (drmToken != null) {
                val licenseServerUrl = if (drmToken.licenseServers != null && drmToken.licenseServers.size > 0) drmToken.licenseServers[0] else ""
                controlLimeMoviePlayer!!.setDrmParams(DRMParams(drmToken.token, licenseServerUrl))
            } else {
                controlLimeMoviePlayer!!.setDrmParams(null)
            }
        } else {
            controlLimeMoviePlayer!!.setDrmParams(DRMParams(metaContentState.licenseServer, metaContentState.licenseServerHeaders))
        }
    }

    /**
     * Plays the episode marked in the episodes adapter; one must be selected, as the id is
     * dereferenced with !!.
     */
    private fun playEposide() {
        val episodeId = episodesAdapter.selectedEpisodeId()!!;

        playContent(episodeId)
    }

    /**
     * Only a series with a positive id and a non-empty trailer URL plays, using the series' own id
     * as trailer content; the flag then holds back automatic episode playback.
     */
    private fun playTrailer() {
        val serial = viewModel.serialLiveData.value
        val id = serial?.metaContent?.id ?: 0L

        if (id > 0) {
            val trailerUrl = viewModel.serialLiveData.value?.trailerUrl
            if (!TextUtils.isEmpty(trailerUrl)) {
                playContent(id, true);

                isTrailerStarted = true;
            }
        }
    }

    /**
     * The load runs in the fragment's lifecycleScope and is cancelled with the fragment.
     */
    private fun playContent(metaContentId: Long, isTrailer: Boolean = false) {

        uiScope.launch { loadAndPlayContent(metaContentId, isTrailer) }
    }

    private fun updatePayButton(costData: CostAndDescription) {
        updatePayButton(listOf(costData));
    }

    /**
     * Set by processPay; startPaidMovie and onSuccessPay read it, so they must run after a
     * processPay call.
     */
    internal lateinit var costData: CostAndDescription


    /**
     * Recomputed by each updatePayButton call and checked by playOrShowPurchaseDialog to choose
     * between playing and buying.
     */
    internal var isContentPurchased = false

    /**
     * An empty or null text hides the description instead of showing a blank block.
     */
    private fun setDescription(text: String) {
        tvDescription.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(text)) {
            tvDescription.text = text
        } else {
            tvDescription.visibility = View.GONE
        }
    }

    internal fun updatePayButton(list: List<CostAndDescription>?) {
        // With no offers, the user sees a message and is sent back when it closes.
        if (list == null || list.isEmpty()) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.message_purchase_options_empty),
                    object : ABaseMessageActivity.MessageCallback {
                        override fun onMessageClose() {
                            mContext.onBackPressed()
                        }
                    })
            return
        }

        val first = list[0]
        // One purchased offer is enough to mark the whole content as purchased; the offers of
        // another episode decide anew.
        isContentPurchased = false
        for (cd in list) {
            if (cd.isPurchased) {
                isContentPurchased = true
                break
            }
        }

        // A purchased offer shows the lock label. A single tvod offer shows its price, a single
        // svod, avod or fvod offer shows a subscribe label, and a single offer of any other type
        // hides the button and returns before the list is stored.
        if (isContentPurchased) {
            btnMoviePayOrPlay.setText(R.string.btn_lock)
        } else if (list.size == 1) {
            val type = if (first.type == null) "" else first.type

            if (type == "tvod") {
                btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, first.cost)
            } else if (type == "svod" || type == "avod" || type == "fvod") {
                btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, R.string.subscribe_for, first.cost)
            } else {
                btnMoviePayOrPlay.visibility = View.GONE
                return
            }
        } else {
            // With several offers the lowest price is shown: costs 300, 150 and 200 show 150.
            var cost = list[0].cost

            for (metaContentOfferItem in list) {
                if (metaContentOfferItem.cost < cost)
                    cost = metaContentOfferItem.cost
            }
            btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, cost)
        }

        // The stored list is what playOrShowPurchaseDialog works from.
        costAndDescriptionList = list

        if (btnMoviePayOrPlay.visibility == View.GONE) {
            btnMoviePayOrPlay.visibility = View.VISIBLE
        }
    }

    protected fun onPayOrPlayButtonClicked() {
        playOrShowPurchaseDialog()
    }

    /**
     * Pauses the player first. Purchased content plays, from argMediaPosition when coming from
     * continue watching, or after a saved-position lookup. Otherwise the payment rule decides:
     * null or 0 uses the normal purchase flow, 2 shows a notice and stops, and 1 in the MEDIANET
     * variant sends subscriptions to the web portal.
     */
    protected fun playOrShowPurchaseDialog() {
        controlLimeMoviePlayer!!.pause()

        if (costAndDescriptionList.size == 0) {
            return
        }

        if (isContentPurchased) {
            if (fromContinueWatching) {
                progress = argMediaPosition.toInt();
                playEposide();
            } else {
                viewModel.loadMediapositions(episodesAdapter.selectedEpisodeId())
            }
            return
        }

        val paymentSettings = PreferenceUtils.getPaymentSettings()

        if (costAndDescriptionList.size > 1) {
            //если есть несколько возможных вариантов покупки
            //Отобразим диалог с выбором типа покупки и после подтверждения обработаем вариант, который выбрал пользователь

            val strCost = arrayOfNulls<String>(costAndDescriptionList.size)
            var hasTvodOffer = false
            val svodServices = ArrayList<Long>()

            for (i in costAndDescriptionList.indices) {
                val costItem = costAndDescriptionList[i]
                if (costItem.type == "tvod") {
                    strCost[i] = MoneyUtils.getString(mContext, costItem.cost)
                    hasTvodOffer = true
                } else {
                    strCost[i] = MoneyUtils.getString(mContext, R.string.subscribe_for, costItem.cost)
                }
                if (costItem.type == "svod") {
                    svodServices.add(costItem.serviceId)
                }
            }

            // Before the choice dialog, the web portal is used only if no offer is tvod and at
            // least one is svod, and then with all svod service ids.
            if (paymentSettings!!.paymentRule == null || paymentSettings!!.paymentRule == 0) {
            } else if (paymentSettings!!.paymentRule == 2) {
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON,
                        paymentSettings!!.paymentText, paymentSettings!!.paymentImage)
                return
            } else if (paymentSettings!!.paymentRule == 1
                    && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && !hasTvodOffer && svodServices.size > 0) {
                processPayOnMedianetWebPortal(svodServices);
                return
            }

            val dialog = AlertDialogFragment.newInstanceList(getString(R.string.dialog_title_pay_option), strCost, object : ADialog.OnSingleChoiceListItemClickListener {
                override fun onSingleChoiceListItemClick(pos: Int) {
                    // The dialog may outlive the fragment, so a choice made after it is detached
                    // is ignored.
                    if (!isAdded) return
                    val metaContentOfferItem = costAndDescriptionList[pos]

                    // The payment rule is applied again to the chosen offer: rule 1 in the
                    // MEDIANET variant sends an svod choice to the portal, and anything else goes
                    // to processPay.
                    if (paymentSettings!!.paymentRule == null || paymentSettings!!.paymentRule == 0) {
                    } else if (paymentSettings!!.paymentRule == 2) {
                        mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON,
                                paymentSettings!!.paymentText, paymentSettings!!.paymentImage)
                        return
                    } else if (paymentSettings!!.paymentRule == 1
                            && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET
                            && metaContentOfferItem.type == "svod") {
                        val serviceDomain = Arrays.asList(metaContentOfferItem.serviceId)
                        processPayOnMedianetWebPortal(serviceDomain)
                        return
                    }
                    processPay(metaContentOfferItem)
                }
            })

            mContext.showDialog(dialog)
        } else {
            //единственный вариант покупки. Так и обработаем.

            val metaContentOfferItem = costAndDescriptionList[0]

            // A single offer follows the same rules without a dialog.
            if (paymentSettings!!.paymentRule == null || paymentSettings!!.paymentRule == 0) {
            } else if (paymentSettings!!.paymentRule == 2) {
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON,
                        paymentSettings!!.paymentText, paymentSettings!!.paymentImage)
                return
            } else if (paymentSettings!!.paymentRule == 1
                    && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET
                    && metaContentOfferItem.type == "svod") {
                processPayOnMedianetWebPortal(Arrays.asList(metaContentOfferItem.serviceId))
                return
            }

            processPay(metaContentOfferItem)
        }
    }

    /**
     * Pauses the player half a second later, on a Handler for the looper of the calling thread.
     */
    private fun stopPlayAsPossible() {
        Handler().postDelayed({
            controlLimeMoviePlayer!!.pause()
        }, 500)
    }

    /**
     * Stops any running intro thread first, so only one posts messages.
     */
    private fun startMessageThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        stopThread()
        startThread(introViewVodState)
    }

    private fun stopThread() {
        introMessageThread?.stopHandler()
    }

    /**
     * The lastEtap flag starts the message thread in its last-stage mode, used when onResume
     * restarts it.
     */
    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState, lastEtap: Boolean) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState, this, controlLimeMoviePlayer as ControlZalaMoviePlayer?, lastEtap)
        introMessageThread!!.start()
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState, this, controlLimeMoviePlayer as ControlZalaMoviePlayer?)
        introMessageThread!!.start()
    }

    /**
     * Copies the offer ids, sets mIntroState so onResume handles the intro, and picks a flow by
     * intro state. Without an intro view the MEDIANET variant buys at once and others ask first;
     * free content plays; the 1, 3 and 5 minute intros build a confirm message with that many
     * minutes.
     */
    fun startPaidMovie() {
        mRuleId = costData.getRuleId()
        purchaseOfferId = costData.getPurchaseOfferId()
        mIntroState = mIntroViewVodState
        var confirmMessage: String? = null

        when (mIntroViewVodState) {
            IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW -> {
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    sendBuy();
                    return;
                }


                //Запрос с вопросом о самой покупке, а не об интро просмотре
                stopPlayAsPossible()

                mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), getString(R.string.message_purchase_no_intro_view), object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        sendBuy()
                    }

                    override fun doCancelClick() {
                        controlLimeMoviePlayer!!.resume()
                        onCancelIntroView()
                    }

                    override fun doCloseClick() {
                        controlLimeMoviePlayer!!.resume()
                        onCancelIntroView()
                    }
                }))
                return
            }
            IntroViewVodUtils.IntroViewVodState.STATE_FREE -> {
                playEposide();
                return;
            }
            IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW -> {
                //Ознакомительный просмотр 1 минуты
                confirmMessage = java.lang.String.format(getString(R.string.message_purchase_intro_view), 1)
            }
            IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW -> {
                //ознакомительный просмотр 3 минут
                confirmMessage = java.lang.String.format(getString(R.string.message_purchase_intro_view), 3)
            }
            IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW -> {
                //ознакомительный просмотр 5 минут
                confirmMessage = java.lang.String.format(getString(R.string.message_purchase_intro_view), 5)
            }
            else -> {
            }
        }

        // Other states fall through with a null message, and the MEDIANET variant buys directly
        // after pausing.
        controlLimeMoviePlayer!!.pause()

        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            sendBuy();
            return;
        }

        startIntroLogic(confirmMessage)
    }

    fun onCancelIntroView() {
        changeVisibilityOfPayButton(true)
    }

    protected open fun changeVisibilityOfPayButton(visible: Boolean) {
        btnMoviePayOrPlay.isEnabled = visible
    }

    /**
     * OK starts the intro: playback with seeking turned off and the message thread. Cancel or
     * close resumes the player and re-enables the pay button.
     */
    private fun startIntroLogic(message: String?) {

        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                message, object : ADialog.ABtnListener() {
            override fun doOkClick() {
                introStarted = true
                playEposide()
                controlLimeMoviePlayer!!.setCanSeek(false)
                startMessageThread(mIntroViewVodState)
            }

            override fun doCancelClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                onCancelIntroView()
            }

            override fun doCloseClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                onCancelIntroView()
            }
        }))
    }

    /**
     * Marks the intro as finished, then posts the buy event on the UI thread. Content with a movie
     * sends its android id and whether it is non-empty; other content is cast to MetaContentDomain
     * and sent with an empty id and false. A null argument posts nothing but still ends the intro.
     */
    internal fun buyContent(movieDomain: MovieDomain?) {
        introIsFinished = true
        val episodeId = episodesAdapter.selectedEpisodeId()!!
        if (movieDomain != null)
            mContext.runOnUiThread {
                if (movieDomain.movie != null) {
                    BusProvider.getInstanceBus().post(BuyContentEvent(0, episodeId,
                            movieDomain.movie!!.androidId,
                            movieDomain.contentPackageId,
                            mRuleId, movieDomain.movie!!.name,
                            !TextUtils.isEmpty(movieDomain.movie!!.androidId),
                            purchaseOfferId))
                } else {
                    val metaContentDomain = movieDomain as MetaContentDomain

                    BusProvider.getInstanceBus().post(BuyContentEvent(0, episodeId,
                            "",
                            metaContentDomain.contentPackageId,
                            mRuleId, metaContentDomain.metaContent.name,
                            false,
                            purchaseOfferId))
                }
            }
    }

    override fun sendBuy() {
        // launchWhenStarted holds the purchase until the fragment is at least started.
        uiScope.launchWhenStarted { this@BaseNewSerialFragment.loadAndBuy() }
    }

    /**
     * A blocked account stops the player and shows a dialog whose OK leaves the screen; the result
     * lets callers stop the purchase.
     */
    internal fun isAccountBlocked(): Boolean {
        val isAccountBlocked = MetaDataManager.serviceAccount!!.serviceAccountState === ServiceAccountState.BLOCKED
        if (isAccountBlocked) {
            controlLimeMoviePlayer!!.stop()

            val message = mContext.getString(R.string.message_account_is_partial_blocked)
            val dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), message,
                    object : ADialog.ABtnListener() {
                        override fun doOkClick() {
                            mContext.onBackPressed()
                        }
                    })
            mContext.showDialog(dialog)
        }

        return isAccountBlocked
    }

    /**
     * After a purchase the pay button is disabled and playback continues or starts.
     */
    open fun onVodBuySuccessEvent(event: ByVodMovieSuccessEvent) {
        mContext.showMessageOnTop(R.string.message_purchase_success)

        changeVisibilityOfPayButton(false)

        onBuySuccessPlayerResume()
    }

    /**
     * During an intro the current playback resumes; otherwise the selected episode starts. Seeking
     * is then allowed again, and the intro messages stop for good.
     */
    fun onBuySuccessPlayerResume() {
        if (introStarted) {
            controlLimeMoviePlayer!!.resume()
        } else {
            playEposide()
        }

        controlLimeMoviePlayer!!.setCanSeek(true)
        stopThread()
        introIsFinished = true
    }

    /**
     * Marks the chosen offer active and redraws the button from that single offer.
     */
    open fun onSuccessPay(event: SuccessPayEvent?) {
        costData.setActive(true)
        updatePayButton(costData)
    }

    /**
     * Rule 2 shows the configured notice; rule 1 in the MEDIANET variant opens the TVOD
     * subscription form only for an insufficient funds error; rule null or 0 does nothing.
     */
    open fun onPurchaseError(event: PurchaseErrorEvent?) {
        val paymentSettings = PreferenceUtils.getPaymentSettings()

        if (paymentSettings!!.paymentRule == null || paymentSettings!!.paymentRule == 0) {
        } else if (paymentSettings!!.paymentRule == 2) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON,
                    paymentSettings!!.paymentText, paymentSettings!!.paymentImage)
            return
        } else if (paymentSettings!!.paymentRule == 1 && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            if (event!!.isNotEnoughMoneyError) {
                MedianetAuthorizationWebFormActivity.showSubscriptionFormTVOD(mContext, null)
            }
        }
    }

    /**
     * A tvod offer is checked as a purchase, and any other or empty type as a subscription. The
     * purchase goes on in ProcessPayCallback once the profile PIN check passes.
     */
    protected fun processPay(data: CostAndDescription) {
        costData = data

        val offerType = costData.getType()

        var opType: CheckProfilePin.OpType? = CheckProfilePin.OpType.Subscribe
        if (!TextUtils.isEmpty(offerType)) {
            if (offerType == "tvod") {
                opType = CheckProfilePin.OpType.Purchase
            }
        }

        CheckProfilePin(mContext, opType!!).checkPin(ProcessPayCallback(this, costData, offerType))
    }

    /**
     * Follows parent links up to services without parents. With A having parent B and B having
     * none, getRootService(map, X, A) recurses to (map, A, B) and returns {B}. An empty or null
     * map, or a parent id missing from it, returns the child id instead.
     */
    internal fun getRootService(mapAllServices: HashMap<Long, ServiceDomain>?, childServiceId: Long, parentServiceId: Long): Set<Long> {

        val resultSet = HashSet<Long>()

        if (mapAllServices == null || mapAllServices.isEmpty()) {
            resultSet.add(childServiceId)
            return resultSet
        }

        val serviceInfo = mapAllServices[parentServiceId]
        if (serviceInfo == null) {
            resultSet.add(childServiceId)
            return resultSet
        }

        val listParents = serviceInfo.parents
        if (listParents == null || listParents.size == 0) {
            resultSet.add(parentServiceId)
        } else
            for (parentID in listParents) {
                val rootServiceSet = getRootService(mapAllServices, parentServiceId, parentID)
                resultSet.addAll(rootServiceSet)
            }

        return resultSet
    }

    private fun processPayOnMedianetWebPortal(serviceIds: List<Long>) {
        uiScope.launchWhenStarted { this@BaseNewSerialFragment.processPayOnMedianetWebPortalSteps(serviceIds) }
    }

    /**
     * The season fetcher gets 80% of the movie image size with height and width passed in swapped
     * order: width 200 and height 300 give 240 and 160, while the movie fetcher gets 200 and 300.
     */
    protected open fun initScreenParams() {
        val r = resources

        val width = r.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height = r.getDimensionPixelSize(R.dimen.content_image_size_movie_height)

        val paddings = 0.8

        seasonScreenFetcher = IconFetcher.buildItemCrop(activity, (height * paddings).toInt(), (width * paddings).toInt())
        movieScreenFetcher = IconFetcher.buildItemCrop(activity, width, height)
    }

    /**
     * A horizontal recommendations row with no items yet; its container is shown or hidden by the
     * recommendations observer.
     */
    private fun iniListRecomends() {
        listRecomends.layoutManager = LinearLayoutManager(this.activity).apply { this.orientation = LinearLayoutManager.HORIZONTAL };


        moviesAdapter = MoviesAdapter(this.activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)

        listRecomends.adapter = moviesAdapter;
    }

    /**
     * Keeps the selected episode as an index, -1 for none. The initial updateData with id 0 marks
     * nothing unless an episode has id 0.
     */
    inner class EpisodesAdapter(val context: Context, data: List<MetaContentDomain>, episodeId: Long, val onItemClicked: (Int) -> Unit) : BaseRecyclerArrayAdapter<MetaContentDomain, EpisodesAdapter.ViewHolder>(context, R.layout.list_item_series_new_phone, data) {
        private val mRequestManager: RequestManager

        var selectedEpisodeIdx = -1;

        init {
            mRequestManager = Glide.with(context)

            selectedEpisodeIdx = -1;
            updateData(data, 0L);
        }

        /**
         * Returns the id of the item at the selected index, or null when there is no such item.
         */
        fun selectedEpisodeId(): Long? {
            return (getItem(selectedEpisodeIdx) as MetaContentDomain?)?.metaContent?.id
        }

        /**
         * Scans the whole list, so with duplicate ids the last match wins: ids 4, 9, 9 and
         * selected id 9 give index 2. An id that is not in the list gives -1.
         */
        fun updateData(data: List<MetaContentDomain>, selectedEpisodeId: Long) {
            selectedEpisodeIdx = -1;

            for (i in 0 until data.size)
                if (data[i].metaContent.id == selectedEpisodeId) {
                    selectedEpisodeIdx = i;
                }

            setList(data);
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = mInflater.inflate(R.layout.list_item_series_new_phone, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // From Lollipop on, the selected episode gets a highlight color and 120 elevation;
            // older versions use a selector background with the selected state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (position == selectedEpisodeIdx) {
                    holder.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_list_item_selected));
                    holder.logoWrap.setTranslationZ(120.toFloat());
                    holder.logoWrap.setElevation(120.toFloat());
                } else {
                    holder.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                    holder.logoWrap.setTranslationZ(0f);
                    holder.logoWrap.setElevation(0f);
                }
            } else {
                holder.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.font_tab_btn_green_selector_inverse))
                holder.logoWrap.setSelected(position == selectedEpisodeIdx)
            }

            val movieFetcher = seasonScreenFetcher

            // Episode images use the season fetcher's size, not the movie fetcher's.
            holder.ivSeriesLogo.layoutParams = FrameLayout.LayoutParams(movieFetcher.imageWidth, movieFetcher.imageHeight)


            val metaContentDomain = getItem(position)
            mRequestManager.load(movieFetcher.fullUrl(metaContentDomain!!.logo))
                    .error(R.drawable.ic_placeholder_programm)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivSeriesLogo)

            // notifyDataSetChanged only asks for a rebind, which happens after onItemClicked has
            // updated selectedEpisodeIdx, so the new selection is drawn.
            holder.itemView.setOnClickListener {
                notifyDataSetChanged();
                onItemClicked(position);
            }

            holder.tvSeriesName.text = metaContentDomain.metaContent.episodeNumber.toString() + ". " + metaContentDomain.metaContent.episodeName;

            // The play mark appears only when the purchase state is exactly true.
            if (viewModel.isPurchased(metaContentDomain.metaContent.id) == true) holder.ivPlay.visibility = View.VISIBLE else holder.ivPlay.visibility = View.GONE
        }

        /**
         * In tablet mode episode names use 20sp text.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var logoWrap: FrameLayout
            lateinit var tvSeriesName: TextView
            lateinit var ivSeriesLogo: ImageView
            lateinit var ivPlay: ImageView

            init {
                logoWrap = itemView.findViewById(R.id.logoWrap)!!;
                tvSeriesName = itemView.findViewById(R.id.tvSeriesName)!!
                ivSeriesLogo = itemView.findViewById(R.id.ivSeriesLogo)!!
                ivPlay = itemView.findViewById(R.id.ivPlay)!!


                if (BaseApp.getInstance().appMode === EAppMode.TABLET_MODE) {
                    tvSeriesName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                }
            }
        }
    }

    /**
     * The view model is scoped to this fragment, so its LiveData outlives view recreation.
     */
    private fun prepareViewModel() : NewSerialViewModel {
       return ViewModelProviders.of(this).get(NewSerialViewModel::class.java);
    }

    /**
     * Runs when playback starts. A shown player is stopped and hidden with a message if an
     * external display is connected or if playback has been banned, and playerShow is updated
     * after each stop.
     */
    val startUrlCallback = object : ControlZalaMoviePlayer.StartUrlCallback {

        override fun onStartUrl() {
            playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown

            if (playerShow) {
                if (mDisablePlayerOnExternalDisplay) {
                    LimeMoviePlayer.getInstance(mContext).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected));
                }

                if (banPlaying) {
                    LimeMoviePlayer.getInstance(mContext).stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
                }
            }
        }
    }

    fun showPlayer() {
        ZalaMoviePlayer.getInstance(mContext).showPlayer()
    }

    /**
     * Pauses and hides the player and clears the episode state. A serial resets the season and
     * episode selection and reloads the card; other content only logs. The card then scrolls to
     * the top.
     */
    fun onMovieItemClicked(movieDomain: MetaContentDomain) {
        isTrailerStarted = false;
        argMediaPosition = 0;
        fromContinueWatching = false

        controlLimeMoviePlayer!!.pause();
        controlLimeMoviePlayer!!.hidePlayer();

        if(movieDomain.isSerial()) {
            isEpisodesLoadedFirstTime = true
            selectedSeasonId = -1;
            selectedEpisodeId = -1;

            viewModel.loadSerialById(movieDomain.metaContent.id);
        } else {
           Log.d(mTag,"Implement me: open Movie Card!")
        }

        scrollToUp();
    }

    /**
     * After a reconnect it replays the selected episode, unless something is already playing or no
     * episode is selected.
     */
    private val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                    if ((LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer).isPlaying) return
                    if (episodesAdapter.selectedEpisodeIdx < 0) return

                    playEposide()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Set and cleared by onExternalDisplayCheckState and read by startUrlCallback to block
     * playback on an external display.
     */
    private var mDisablePlayerOnExternalDisplay = false
}
