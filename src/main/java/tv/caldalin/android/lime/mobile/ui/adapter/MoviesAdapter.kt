/*
 * Feeds a RecyclerView with movie rows built from a list of MetaContentDomain items, which an
 * AsyncListDiffer diffs in the background; both the constructor data and setContent submit to it.
 * Each bind sets the title and loads the poster through Glide, using the URL built by the icon
 * fetcher. It also starts a coroutine in the supplied scope that reads the access level name off
 * the main thread, and onViewRecycled cancels it through the job kept on the holder. Build-variant
 * checks decide whether a row shows an IMDb rating or a purchase-type icon, or hides its name and
 * access level. Taps go to the click callback with the bound item.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.content.ContentResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.ctrlplusz.anytextview.AnyTextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.LocaleManager
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

class MoviesAdapter(context: Context,
                    data: List<MetaContentDomain>?,
                    private val mMovieScreenFetcher: IconFetcher,
                    private val clickCallback: OnItemClickCallback,
                    private val coroutineScope: CoroutineScope) : RecyclerView.Adapter<MoviesAdapter.MovieHolder>() {

    /**
     * Rows are matched by metaContent id, so a new list that keeps the same ids keeps the existing
     * rows in place instead of removing and reinserting them.
     */
    val itemCallback: DiffUtil.ItemCallback<MetaContentDomain> = object : DiffUtil.ItemCallback<MetaContentDomain>() {
        override fun areItemsTheSame(oldItem: MetaContentDomain, newItem: MetaContentDomain): Boolean {
            return oldItem.metaContent.id == newItem.metaContent.id
        }

        override fun areContentsTheSame(oldItem: MetaContentDomain, newItem: MetaContentDomain): Boolean {
            return true
        }
    }

    /**
     * getItem and getItemCount both read the differ's currentList, which changes only when a
     * submitted diff is dispatched on the main thread.
     */
    private val asyncListDiffer = AsyncListDiffer(this, itemCallback)

    init {
        // A null list leaves the adapter empty until setContent is called.
        data?.let { asyncListDiffer.submitList(it) }
    }

    /**
     * Reassigning this property does not affect the binder, request manager, inflater, resolver or
     * colour below, which are all taken from the constructor context once.
     */
    var context = context
    private val purchaseTypeIconDataBinder = PurchaseIconDataBinder(context)
    private val mRequestManager: RequestManager = Glide.with(context)
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    internal val contentResolver: ContentResolver = context.contentResolver
    private val bgColor: Int = ContextCompat.getColor(context, R.color.bg_placeholder_program)
    private val localeManager: LocaleManager = BaseApp.getInstance().localeManager

    /**
     * Submission is asynchronous: the count and positions update only after diffing finishes, and
     * a newer list submitted meanwhile replaces the pending one.
     */
    fun setContent(data: List<MetaContentDomain>) {
        asyncListDiffer.submitList(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieHolder {
        val view = mInflater.inflate(R.layout.list_item_movie_for_recomended, parent, false)

        return MovieHolder(view)
    }

    override fun onBindViewHolder(holder: MovieHolder, position: Int) {
        val movieD = getItem(position) as MetaContentDomain

        // The access level name is loaded off the main thread; the job is cancelled when the view is recycled
        holder.accessLevel.text = ""
        holder.accessLevelChecker = coroutineScope.launch {
            val accessLevel = withContext(Dispatchers.Default) {
                // An item without an access level loads nothing and leaves the text empty.
                movieD.metaContent.accessLevel?.let { AccessLevelDictionaryDomain.load(contentResolver, it) }
            }
            accessLevel?.accessLevel?.let { holder.accessLevel.text = it.name }
        }
        holder.tvMovieName.text = movieD.metaContent.name
        holder.tvMovieScreen.setBackgroundColor(bgColor)
        // Clearing first stops a reused view from showing, or later receiving, the previous row's
        // poster; with no logo the view keeps only the placeholder background.
        mRequestManager.clear(holder.tvMovieScreen)
        movieD.logo?.also {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(it))
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .error(R.drawable.ic_placeholder_programm)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.tvMovieScreen)
        }

        // The listener captures this bind's item, so each rebind replaces it with the new row's
        // item.
        holder.itemView.setOnClickListener {
            clickCallback.onClick(movieD)
        }

        when {
            // Only LIME and BALTCOM get per-row work here; other variants keep the visibility the
            // holder set in its init.
            BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME -> {
                // The threshold treats zero or negative ratings as absent: a rating of 7.5 shows
                // as 7.5, while 0 hides the container.
                if (movieD.imdbRating != null && movieD.imdbRating.toFloat() >= 0.000001) {
                    holder.imdbContainer.visibility = View.VISIBLE
                    holder.tvMovieRatImdb.text = movieD.imdbRating.toFloat().toString()
                } else {
                    holder.imdbContainer.visibility = View.GONE
                }
            }

            BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM -> {
                purchaseTypeIconDataBinder.bind(holder.purchaseTypeIcon, movieD)
            }
        }

    }

    override fun onViewRecycled(holder: MovieHolder) {
        super.onViewRecycled(holder)
        holder.accessLevelChecker?.cancel()
    }

    /**
     * Every list item must be a MovieDomain; any other MetaContentDomain makes this cast throw
     * ClassCastException.
     */
    private fun getItem(pos: Int): MovieDomain {
        return asyncListDiffer.currentList[pos] as MovieDomain
    }

    override fun getItemCount(): Int {
        return asyncListDiffer.currentList.size
    }

    inner class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Replaced on every bind and cancelled in onViewRecycled, so a slow lookup cannot write an
         * old row's access level into a reused view.
         */
        var accessLevelChecker: Job? = null
        var tvMovieName: TextView = itemView.findViewById(R.id.tvMovieName)!!
        var accessLevel: TextView = itemView.findViewById(R.id.accessLevel)!!
        var tvMovieScreen: ImageView = itemView.findViewById(R.id.tvMovieScreen)!!

        var imdbContainer: FrameLayout = itemView.findViewById(R.id.imdbContainer)!!
        var tvMovieRatImdb: AnyTextView = itemView.findViewById(R.id.tvMovieRatImdb)!!

        var purchaseTypeIcon: ImageView = itemView.findViewById(R.id.purchaseTypeIcon)!!

        init {
            // The tag lets code that holds only the item view get back to its holder.
            itemView.tag = this
            // Visibility that depends only on the variant is set once per holder, not per bind;
            // later binds change imdbContainer only for LIME.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                tvMovieName.visibility = View.GONE
                val accessLevelContainer = itemView.findViewById<ViewGroup>(R.id.accessLevelContainer)!!
                accessLevelContainer.visibility = View.GONE
            }
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                imdbContainer.visibility = View.VISIBLE
            } else {
                imdbContainer.visibility = View.GONE
            }
        }
    }

    interface OnItemClickCallback {
        fun onClick(movieDomain: MetaContentDomain)
    }
}
