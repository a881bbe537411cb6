/*
 * Hosts a tablet movie-details screen as a parent fragment whose menu slot holds a
 * MovieItemInfoFragment and whose content slot stays empty. The companion builds an arguments
 * Bundle from the movie id, provider id, play flag, optional progress and an optional
 * continue-watching flag. onCreate copies these into fields, and getMenuFragment later passes the
 * fields on. A ready menu fragment can be injected instead, in which case no arguments are set and
 * that fragment is returned as is.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.os.Bundle
import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemInfoFragment

class ParentMovies1Fragment : BaseParentFragment() {

    /**
     * Filled from arguments in onCreate. These stay 0 or false when there are no arguments or a
     * key was never put.
     */
    protected var mMovieId: Long = 0
    protected var mProviderId: Long = 0
    protected var mStartPlayContent: Boolean = false
    protected var mMovieProgress: Int = 0
    protected var fromContinueWatching: Boolean = false

    init {
        filterVisibilityMode = View.GONE
        mResIdLayout = R.layout.fragment_base_parent1
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Progress is optional in initArgs, so a missing key reads back as 0 here.
            mMovieProgress = arguments!!.getInt(ARGS_MOVIE_PROGRESS)
            mMovieId = arguments!!.getLong(ARGS_MOVIE_ID)
            mProviderId = arguments!!.getLong(ARGS_PROVIDER_ID)
            mStartPlayContent = arguments!!.getBoolean(ARGS_START_PLAY_CONTENT, false)
            fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        }
    }

    override fun getMenuFragment(): BaseFragment {
        // An injected menu fragment wins; otherwise one is built from the fields, so this must run
        // after onCreate has read the arguments or it gets default values.
        return if (mMenuF != null) mMenuF else MovieItemInfoFragment.newInstance(mMovieId, mProviderId, mStartPlayContent, mMovieProgress, null, fromContinueWatching)
    }

    override fun getContentFragment(): BaseFragment? {
        return null
    }

    override fun getIdViewContent(): Int {
        return R.id.parentFrameContent1
    }

    override fun getIdViewMenu(): Int {
        return R.id.parentFrameMenu1
    }

    companion object {

        private val ARGS_MOVIE_ID = "args_movie_id"
        private val ARGS_PROVIDER_ID = "args_prov_id"
        private val ARGS_START_PLAY_CONTENT = "args_play_content"
        private val ARGS_MOVIE_PROGRESS = "args_movie_progress"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"

        /**
         * Omits the continue-watching key, so onCreate reads it as false.
         */
        fun initArgs(movieId: Long, provider: Long, startPlay: Boolean, progress: Long?): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_MOVIE_ID, movieId)
            bundle.putLong(ARGS_PROVIDER_ID, provider)
            if (progress != null)
                // The Long progress is stored as an Int, and toInt keeps only its low 32 bits.
                bundle.putInt(ARGS_MOVIE_PROGRESS, progress.toInt())
            bundle.putBoolean(ARGS_START_PLAY_CONTENT, startPlay)
            return bundle
        }

        fun initArgs(movieId: Long, provider: Long, startPlay: Boolean, progress: Long?, fromContinueWatching: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_MOVIE_ID, movieId)
            bundle.putLong(ARGS_PROVIDER_ID, provider)
            if (progress != null)
                bundle.putInt(ARGS_MOVIE_PROGRESS, progress.toInt())
            bundle.putBoolean(ARGS_START_PLAY_CONTENT, startPlay)
            bundle.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            return bundle
        }

        fun newInstance(id: Long, provider: Long, startPlay: Boolean, progress: Long?): BaseFragment {
            val fragment = ParentMovies1Fragment()
            fragment.setArguments(ParentMovies1Fragment.initArgs(id, provider, startPlay, progress))
            return fragment
        }

        fun newInstance(id: Long, provider: Long, startPlay: Boolean, progress: Long?, fromContinueWatching: Boolean): BaseFragment {
            val fragment = ParentMovies1Fragment()
            fragment.setArguments(ParentMovies1Fragment.initArgs(id, provider, startPlay, progress, fromContinueWatching))
            return fragment
        }

        /**
         * Sets no arguments, so onCreate leaves every field at its default and getMenuFragment
         * returns this menu.
         */
        fun newInstance(menu: BaseFragment): BaseParentFragment {
            val pf = ParentMovies1Fragment()
            pf.setMenuFragment(menu)
            return pf
        }
    }
}
