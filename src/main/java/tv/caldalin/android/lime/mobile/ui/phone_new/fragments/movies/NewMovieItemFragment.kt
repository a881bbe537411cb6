/*
 * Shows the detail screen for one movie: it loads the movie by the id stored in its arguments,
 * fills the text fields, and fills two horizontal lists with recommendations and bookmarks.
 * onCreateView builds the views, the image fetcher and both adapters, and sizes the player
 * backdrop. onViewCreated then observes the view model's three LiveData streams and starts the
 * load. A loaded movie starts the recommendation and bookmark loads, and their results replace the
 * adapters' content. The player is shown when the view is created, and showPlayer(slideOffset)
 * later hides or reshows it as a slide offset changes.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ctrlplusz.anytextview.AnyTextView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ZalaMoviePlayer
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.movies.NewMovieItemViewModel
import tv.caldalin.android.lime.mobile.utils.IconFetcher

class NewMovieItemFragment : BaseFragment(IFrame.NO_ACTIONS) {

    /**
     * Both adapters receive this lifecycle-bound scope, so any work they launch in it is cancelled
     * when the fragment is destroyed.
     */
    val uiScope = lifecycleScope

    private lateinit var viewModelNew: NewMovieItemViewModel

    private var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    /**
     * Records that a slide past the threshold has already hidden the player, so hidePlayer runs
     * once per crossing rather than on every offset update.
     */
    private var mSwitcherOn: Boolean = false
    /**
     * Set only by showPlayer(); until then, slide offsets are ignored.
     */
    private var playerShow: Boolean = false

    private lateinit var bgPlayer: LinearLayout

    private lateinit var tvTitle: AnyTextView
    private lateinit var tvYearAndGenre: AnyTextView
    private lateinit var tvDirector: AnyTextView
    private lateinit var tvActors: AnyTextView
    private lateinit var tvDescription: AnyTextView
    private lateinit var listRecomends: RecyclerView
    private lateinit var listBookmarks: RecyclerView

    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var bookmarksAdapter: MoviesAdapter

    private lateinit var movieScreenFetcher: IconFetcher

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_phone_movie_item, container, false)
        bgPlayer = view.findViewById(mv.medianet.app.android.R.id.bgPlayer)!!

        tvTitle = view.findViewById(mv.medianet.app.android.R.id.tvTitle)!!
        tvYearAndGenre = view.findViewById(R.id.tvYearAndGenre)!!
        tvDirector = view.findViewById(R.id.tvDirector)!!
        tvActors = view.findViewById(R.id.tvActors)!!
        tvDescription = view.findViewById(R.id.tvDescription)!!
        listRecomends = view.findViewById(R.id.listRecomends)!!
        listBookmarks = view.findViewById(R.id.listBookmarks)!!

        // Must run before both list setups, because each adapter is built with movieScreenFetcher,
        // which is lateinit and would throw if read first.
        initScreenParams()
        iniListRecomends()
        initListBookmarks()

        // Resets the horizontal offset of the shared media player view, if the host has one, so it
        // sits at its normal position on this screen.
        mContextCaster.castTablet().findViewById<View>(R.id.media_player)?.translationX = 0F
        val activity = activity
        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        val limeMoviePlayer = LimeMoviePlayer.getInstance(mContext as FragmentActivity)
        val previewHeight = limeMoviePlayer.playerScreenUtils.getPreviewHeight(1)
        // Gives the backdrop the full width and the player's preview height, so the layout leaves
        // room for the player above the text.
        bgPlayer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight)
        showPlayer()

        return view
    }

    private fun initListBookmarks() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        listBookmarks.layoutManager = layoutManager

        bookmarksAdapter = MoviesAdapter(activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)

        listBookmarks.adapter = bookmarksAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModelNew = prepareViewModel()

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed even
        // though the view model is kept. A null movie leaves the previous text in place.
        viewModelNew.movieLiveData.observe(viewLifecycleOwner, Observer {movie ->
            if (movie == null) return@Observer
            tvTitle.text = movie.metaContent.name //title
            // Joins three values with slashes, e.g. year "2010", country "France" and genres
            // "Drama" give "2010 / France / Drama".
            tvYearAndGenre.text = movie.metaContent.year + " / " + movie.country + " / " + movie.genresNames
            tvDirector.text = movie.director
            tvActors.text = movie.actors
            tvDescription.text = movie.description

            // The two lists depend on the loaded movie, so they are requested only here. Their
            // results arrive through the two observers below.
            viewModelNew.loadRecomends(movie)
            viewModelNew.loadBookmarks(movie)
        })

        // A null result is shown as an empty list, which clears the old recommendations instead of
        // keeping them.
        viewModelNew.recomendsLiveData.observe(viewLifecycleOwner, Observer {recomends ->
            moviesAdapter.setContent(recomends ?: listOf())
        })

        viewModelNew.bookmarksLiveData.observe(viewLifecycleOwner, Observer { bookmarks ->
            bookmarksAdapter.setContent(bookmarks ?: listOf())
        })

        // Throws if the fragment has no arguments. newInstance always sets them, and a missing key
        // loads id 0.
        viewModelNew.loadMovieById(arguments!!.getLong("movieId", 0L))
    }

    private fun initScreenParams() {
        val width = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        movieScreenFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, width, height)
    }

    private fun iniListRecomends() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        listRecomends.layoutManager = layoutManager

        moviesAdapter = MoviesAdapter(activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)

        listRecomends.adapter = moviesAdapter
    }

    fun showPlayer() {
        val limeMoviePlayer = ZalaMoviePlayer.getInstance(mContext as FragmentActivity)
        limeMoviePlayer.showPlayer()
        playerShow = true
    }

    /**
     * Applies a 0.3 threshold. For example, offset 0.5 hides the player and sets mSwitcherOn, 0.6
     * then does nothing, and 0.2 shows it again and clears the flag. Each offset at or below 0.3
     * calls showPlayer again.
     */
    fun showPlayer(slideOffset: Float) {
        if (!playerShow) return
        if (slideOffset > 0.3 && !mSwitcherOn) {
            mSwitcherOn = true
            val limeMoviePlayer = ZalaMoviePlayer.getInstance(mContext as FragmentActivity)
            limeMoviePlayer.hidePlayer()
        } else if (slideOffset <= 0.3) {
            if (controlLimeMoviePlayer != null) {
                val limeMoviePlayer = ZalaMoviePlayer.getInstance(mContext as FragmentActivity)
                limeMoviePlayer.showPlayer()
            }
            mSwitcherOn = false
        }
    }

    companion object {

        fun newInstance(movieId: Long): NewMovieItemFragment {

            val args = Bundle()
            args.putLong("movieId", movieId)

            val fragment = NewMovieItemFragment()
            fragment.arguments = args

            return fragment
        }
    }

    private fun prepareViewModel(): NewMovieItemViewModel {
        // Scopes the view model to this fragment, so the same instance is returned after a
        // configuration change and any loaded data is kept.
        return ViewModelProviders.of(this)[NewMovieItemViewModel::class.java]
    }

    fun onMovieItemClicked(movieDomain: MetaContentDomain) {
    }
}
