/*
 * Shows a scrolling grid of movies or series, filtered by genre and content type, and loads it
 * page by page through MovieViewModel into MoviesAdapter. onCreate reads the arguments built by
 * initArgs. onViewCreated binds the views, observes the view model's list and starts the first
 * load. onActivityCreated then builds the image fetcher, the grid and the scroll-to-top button, in
 * that order. Scrolling near the end asks for the next page. A completion broadcast, registered in
 * onResume and unregistered in onPause, restarts loading from the top. Item clicks pass an access
 * check before the subclass's insertFragment hooks show the detail screen.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.services.MovieLoaderService
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue
import tv.caldalin.android.lime.mobile.ui.adapter.MetaContentFilter
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies3Fragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

/**
 * Subclasses decide how detail fragments are inserted. Coroutines launched in this scope run on
 * the main thread and are cancelled together through parentJob in onDestroyView.
 */
abstract class BaseMoviesFragment(iFrame: IFrame) : BaseFragment(iFrame), CoroutineScope {
    lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Position that last triggered a page request. It is reset to 0 whenever loading restarts,
     * compared in the scroll listener so the same position never requests twice, and used as the
     * scroll target after each load.
     */
    var lastVisibleItemPosition = 0
    private var mAdapter: MoviesAdapter? = null
    private var mGenresIds: LongArray? = null
    private lateinit var mMovieScreenFetcher: IconFetcher
    private var metaContentFilter: MetaContentFilter? = null
    private lateinit var movieViewModel: MovieViewModel
    /**
     * When the loader service's completion broadcast arrives, sets sortByName to false and reloads
     * from position 0 as a new filter.
     */
    private var mLoaderCompleteReceiver: BroadcastReceiver? =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                sortByName = false
                restartLoader()
            }
        }
    private var sortByName = true
    val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob
    var filterValue =
        FilterValue()
    var metaContentType = MetaContentType.video.toString()
    private var toolbarDescription = "mMoviesPage"
    /**
     * Example: a 1080 px measured grid with a 24 px padding_8dp gives 1080 - 48 = 1032, and with a
     * 300 px poster width that is 1032 / 300 = 3 columns.
     */
    private fun calculateSpanCount(): Int {
        val filmWidth =
            resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        return calculateColumns(
            context,
            filmWidth,
            0
        )
    }

    /**
     * Returns how many items of itemWidth (plus padding on both sides) fit across the grid's
     * measured width, less horizontal padding. When the grid is null or not yet measured, integer
     * division yields 0, which the caller turns into 1.
     */
    private fun calculateColumns(
        context: Context?,
        itemWidth: Int,
        padding: Int
    ): Int {
        var itemWidth = itemWidth
        var padding = padding
        val horizontalPadding =
            resources.getDimensionPixelOffset(R.dimen.padding_8dp)
        var containerWidth = if (gvCurMovies != null) gvCurMovies!!.measuredWidth else 0
        containerWidth -= horizontalPadding * 2
        itemWidth += padding * 2
        // padding is reused here to hold the computed column count.
        padding = containerWidth / itemWidth
        return padding
    }

    /**
     * arguments!! requires a bundle from initArgs; a fragment created without arguments throws
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.title_movies
        mGenresIds =
            arguments!!.getLongArray(ARGS_GENRES_IDS)
        // Falls back to video when the content-type key is absent.
        metaContentType = arguments!!.getString(
            ARGS_METACONTENT_TYPE,
            MetaContentType.video.toString()
        )
        // The class literal is always BaseMoviesFragment, so every subclass instance gets the same
        // loader id.
        mCustomRandomIdLoader = BaseMoviesFragment::class.java.simpleName.hashCode()
        // Each instance keeps its own toolbarDescription, set from its content type.
        toolbarDescription =
            if (metaContentType == MetaContentType.video.toString()) "mMoviesPage" else "mSerialsPage"
    }

    internal var gvCurMovies: RecyclerView? = null
    internal var fabReturnToUpPage: FloatingActionButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mResIdLayout comes from the base class. It must contain gvCurMovies and
        // fab_return_to_up_page, while a missing btnMoviesFilter is skipped by the safe call.
        return inflater.inflate(
            mResIdLayout,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        sortByName = true
        gvCurMovies = view.findViewById(R.id.gvCurMovies)
        fabReturnToUpPage = view.findViewById(R.id.fab_return_to_up_page)
        view.findViewById<View>(R.id.btnMoviesFilter)?.setOnClickListener {
            MoviesFilterDialog.show(this, metaContentType, filterValue.getmGenresIds())
        }
        movieViewModel = prepareViewModel()
        movieViewModel.metaContentType = metaContentType
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed, and null lists
        // are ignored. LiveData delivers only once the owner is started, which comes after
        // onActivityCreated has built the adapter.
        movieViewModel.filmsLiveData.observe(
            viewLifecycleOwner,
            Observer { contents -> contents?.let { onLoaded(it) } }
        )
        restartLoader()
    }

    /**
     * Scoped to the fragment rather than its view, so the view model, with its paging state,
     * outlives view recreation.
     */
    private fun prepareViewModel(): MovieViewModel {
        return ViewModelProviders.of(this).get(MovieViewModel::class.java)
    }

    abstract fun insertFragment(metaContentD: MetaContentDomain)
    abstract fun insertFragment(fragment: BaseFragment)
    abstract fun getMovieInfoFragment(
        id: Long,
        provider: Long,
        purchased: Boolean?
    ): BaseFragment

    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        updateToolbarContentDescription(
            toolbarDescription
        )
    }

    /**
     * Must run before initGridView, because the adapter constructor reads the lateinit
     * mMovieScreenFetcher.
     */
    private fun initScreenParams() {
        val width =
            resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height =
            resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher =
            IconFetcher.buildItemCrop(
                mContext as FragmentActivity?,
                width,
                height
            )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbarContentDescription(
            toolbarDescription
        )
        initScreenParams()
        initGridView()
        initFab()
    }

    private fun initFab() {
        // Only scrolls while the fragment is attached to an activity.
        fabReturnToUpPage?.setOnClickListener { if (activity != null && isAdded) gvCurMovies?.smoothScrollToPosition(0) }
    }

    private fun initGridView() {
        mAdapter =
            MoviesAdapter(mContext, null, mMovieScreenFetcher, clickCallback, this)
        gvCurMovies?.adapter = mAdapter
        // Three columns is a placeholder until the first layout gives the grid a measured width.
        gridLayoutManager = GridLayoutManager(activity, 3)
        // Runs once per view: the listener removes itself on the first layout, then sets the real
        // span count and requests a relayout so it takes effect.
        gvCurMovies?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if(isAdded) {
                    if (gvCurMovies != null && gvCurMovies!!.viewTreeObserver != null) {
                        gvCurMovies!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    val spanCount = calculateSpanCount()
                    gridLayoutManager.spanCount = if (spanCount != 0) spanCount else 1
                    gridLayoutManager.requestLayout()
                }
            }
        })
        gvCurMovies?.setLayoutManager(gridLayoutManager)
        gvCurMovies?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var scrollDown = false
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDown = dy > 0
                // Ignores upward and horizontal scrolls, and stops paging once the view model
                // reports there is nothing more to load.
                if (!scrollDown || !movieViewModel.shouldLoadNewData) return
                Log.d(mTag, "reloadData on scrollDown")
                val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                // Example: with 40 items and last visible 36, 40 - 36 = 4 ≤ 5, so the next page is
                // requested from 36. Further scroll events while 36 is still the last visible item
                // are skipped.
                if ((mAdapter?.itemCount ?: 0) - lastVisibleItem <= 5) { //current load data condition
                    if (lastVisibleItemPosition != lastVisibleItem) {
                        lastVisibleItemPosition = lastVisibleItem
                        loadNewMovies(lastVisibleItem)
                    }
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        updateToolbarContentDescription(
            toolbarDescription
        )
        // Only video and series register a receiver, each on its own action; other content types
        // register none.
        when {
            metaContentType == MetaContentType.video.toString() -> { // movie loading
                mContext!!.registerReceiver(
                    mLoaderCompleteReceiver,
                    IntentFilter(MovieLoaderService.EVENT_MOVIE_LOADER_RECEIVER)
                )
            }
            metaContentType == MetaContentType.series.toString() -> { // series loading
                mContext!!.registerReceiver(
                    mLoaderCompleteReceiver,
                    IntentFilter("event_serial_loader_receiver")
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (mLoaderCompleteReceiver != null) {
            mContext!!.unregisterReceiver(mLoaderCompleteReceiver)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the adapter makes later onLoaded calls skip setContent.
        parentJob.cancel()
        mAdapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoaderCompleteReceiver = null
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Hands every activity result to the web-form authorization manager.
        AuthorizationWithWebFormManager.onActivityResult(
            requestCode,
            resultCode,
            data,
            mContext
        )
    }

    /**
     * Replaces the adapter's whole list with the loaded content. It then scrolls back to the
     * position that triggered the load and re-arms the scroll-to-top animation.
     */
    private fun onLoaded(content: List<MetaContentDomain>) {
        hideLoadingBlock()
        mAdapter?.setContent(content)
        gvCurMovies?.smoothScrollToPosition(lastVisibleItemPosition)
        if (gvCurMovies != null) {
            initAnimation()
        }
    }

    private var lastScale = 0f

    /**
     * Resets the remembered scale to hidden and removes the listener before adding it, so repeated
     * loads never stack duplicate listeners.
     */
    fun initAnimation() {
        lastScale = 0f
        gvCurMovies?.removeOnScrollListener(buttonAnimationListener)
        gvCurMovies?.addOnScrollListener(buttonAnimationListener)
    }

    /**
     * Starts again from position 0 with isNewFilter true.
     */
    protected fun restartLoader() {
        lastVisibleItemPosition = 0
        loadFilmsByFilter(
            0,
            true
        )
    }

    override fun showLoadingBlock() {
        super.showLoadingBlock()
    }

    fun loadNewMovies(lastVisibleItemPosition: Int) {
        loadFilmsByFilter(
            lastVisibleItemPosition,
            false
        )
    }

    fun loadFilmsByFilter(
        lastVisibleItemPosition: Int,
        isNewFilter: Boolean
    ) {
        // Shows the loading block, which onLoaded hides when data arrives, and passes the current
        // filterValue to the view model.
        showLoadingBlock()
        movieViewModel.loadFilmsByFilter(
            lastVisibleItemPosition,
            filterValue,
            isNewFilter
        )
    }

    fun setAdapterFilter(filter: FilterValue?) {
        // A null filter throws here. Before the fragment is added, the filter is only stored, and
        // the load in onViewCreated picks it up.
        this.filterValue = filter!!
        if (isAdded) { // проверка на случай если фильтр был применен до инициалиации layout
            lastVisibleItemPosition = 0
            loadFilmsByFilter(
                lastVisibleItemPosition,
                true
            )
        }
    }

    val clickCallback: MoviesAdapter.OnItemClickCallback =
        object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMetaClick(movieDomain)
            }
        }

    /**
     * Decides the button's visibility whenever the scroll state changes, not on every scrolled
     * pixel.
     */
    val buttonAnimationListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
        ) {
            super.onScrollStateChanged(recyclerView, newState)
            // Threshold is three rows. For example, with spanCount 3 the target is 9, so first
            // visible 8 hides the button and 9 shows it.
            val targetPoint = gridLayoutManager.spanCount * 3
            if (gridLayoutManager.findFirstVisibleItemPosition() < targetPoint) {
                animationHomeButton(0f)
            } else {
                animationHomeButton(1f)
            }
        }
    }

    /**
     * Does nothing when the target scale is already the last one set. Otherwise it scales both
     * axes from lastScale to newScale over 250 ms. lastScale is updated before the animation
     * starts, so a quick second call compares against the new target.
     */
    private fun animationHomeButton(newScale: Float) {
        if (newScale == lastScale) return
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(
            fabReturnToUpPage,
            "scaleX",
            lastScale,
            newScale
        )
        val scaleY = ObjectAnimator.ofFloat(
            fabReturnToUpPage,
            "scaleY",
            lastScale,
            newScale
        )
        lastScale = newScale
        animatorSet.playTogether(
            scaleX,
            scaleY
        )
        animatorSet.duration = 250
        animatorSet.start()
    }

    private fun onMetaClick(metaContentD: MetaContentDomain) {
        // Navigation happens only inside the listener's onOkPin callback, after the access manager
        // evaluates this content's access.
        val accessToContent = AccessToContentManager.getAccessToContentForMetaContent(mContext, metaContentD.metaContent)
        AccessToContentManager.onAccessDeniedForMovie(mContext, accessToContent, object : APinListener {
            override fun onOkPin() {
                val metaContent = metaContentD.metaContent
                // Video opens the movie screen; every other type goes to the series path.
                if (metaContent!!.type === MetaContentType.video) {
                    insertMovieFragment(metaContentD)
                } else {
                    insertSeriesFragment(metaContentD)
                }
            }
        })
    }

    /**
     * In tablet mode, shows the subclass's info fragment, where a null film id or providerId
     * throws. Otherwise it clears the shared MovieItemPlayFragment.mSeasonId, builds a play
     * fragment with missing trailer and logo as "" and missing ratings as 0f, and inserts it
     * wrapped in ParentMovies3Fragment.
     */
    private fun insertMovieFragment(metaContentD: MetaContentDomain) {
        val film = metaContentD.metaContent
        val application = BaseApp.getInstance()
        if (application.appMode === EAppMode.TABLET_MODE) {
            val movieInfoFragment = getMovieInfoFragment(
                film!!.id!!,
                metaContentD.providerId!!,
                metaContentD.isPurchased
            )
            insertFragment(movieInfoFragment)
        } else {
            MovieItemPlayFragment.mSeasonId = 0L
            val movieItemPlayFragment = MovieItemPlayFragment.newInstance(
                film!!.id!!,
                metaContentD.providerId,
                film.name,
                metaContentD.filmUrl,
                metaContentD.trailerUrl ?: "",
                metaContentD.genresIds,
                metaContentD.isPurchased,
                metaContentD.filmDuration.toLong(),
                metaContentD.logo ?: "",
                metaContentD.kinopoiskRating?.toFloat() ?: 0f,
                metaContentD.imdbRating?.toFloat() ?: 0f,
                metaContentD.rating?.toFloat() ?: 0f
            )
            val myMoviesFragment = ParentMovies3Fragment.newInstance(movieItemPlayFragment)
            insertFragment(myMoviesFragment)
        }
    }

    private fun insertSeriesFragment(metaContentD: MetaContentDomain) {
        insertFragment(metaContentD)
    }

    /**
     * initArgs writes the genre ids and content type under the same keys onCreate reads back.
     */
    companion object {
        private var ARGS_GENRES_IDS = "args_genres_ids"
        private var ARGS_METACONTENT_TYPE = "args_metacontent_type"
        fun initArgs(
            categoryIds: LongArray,
            metaContentType: String
        ): Bundle {
            val bundle = Bundle()
            bundle.putLongArray(
                ARGS_GENRES_IDS,
                categoryIds
            )
            bundle.putString(
                ARGS_METACONTENT_TYPE,
                metaContentType
            )
            return bundle
        }
    }
}
