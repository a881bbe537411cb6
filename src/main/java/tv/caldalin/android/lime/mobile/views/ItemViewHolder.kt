/*
 * Caches the child views of one list row so binding code can fill them without repeated lookups.
 * The constructor uses categoryId to decide which views to find. Titles get the access-level
 * badge, programme rows get the date, time, live and channel views, and series and movies also get
 * the IMDb rating and purchase icon. Views that are not looked up for a category stay null.
 * setContentDescription reads the bound name text, so it belongs after binding.
 */
package tv.caldalin.android.lime.mobile.views

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ctrlplusz.anytextview.AnyTextView

import tv.caldalin.android.lime.mobile.R

/**
 * categoryId should match the layout that was inflated; any other value gets only the common views
 * looked up below.
 */
class ItemViewHolder(itemView: View, val categoryId: Int) : RecyclerView.ViewHolder(itemView) {

    var dateEpg: TextView? = null
    var timeEpg: TextView? = null
    var liveIndicator: ImageView? = null
    var channelLogo: ImageView? = null
    var ivIndicatorPlay: ImageView? = null
    var ivIndicatorState: ImageView? = null

    var accessLevel: TextView? = null
    var accessLevelItem: FrameLayout? = null

    var name: TextView? = null
    var tvEpisodeName: TextView? = null
    var image: ImageView? = null
    var placeHolder: ImageView? = null
    var progressBar: ProgressBar? = null

    var imdbContainer : FrameLayout? = null
    var tvMovieRatImdb: AnyTextView? = null
    var purchaseTypeIcon: ImageView? = null

    init {
        if (categoryId == MainPageCategoryView.SERIES
            || categoryId == MainPageCategoryView.MOVIE
            || categoryId == MainPageCategoryView.SEASON
            || categoryId == MainPageCategoryView.EPISODE
            || categoryId == MainPageCategoryView.PROVIDER
        ) {
            accessLevel = itemView.findViewById(R.id.accessLevel)
            accessLevelItem = itemView.findViewById(R.id.accessLevelContainer)
        } else if (categoryId == MainPageCategoryView.PROGRAM || categoryId == MainPageCategoryView.TOP_PROGRAMS || categoryId == MainPageCategoryView.RECORDED_PROGRAMS) {
            dateEpg = itemView.findViewById(R.id.dateEpg)
            timeEpg = itemView.findViewById(R.id.timeEpg)
            liveIndicator = itemView.findViewById(R.id.liveIndicator)
            channelLogo = itemView.findViewById(R.id.channelLogo)
            ivIndicatorPlay = itemView.findViewById(R.id.ivIndicatorPlay)
            ivIndicatorState = itemView.findViewById(R.id.ivIndicatorState)
        }
        // These lookups run for every category, and findViewById yields null where the layout
        // lacks the id.
        name = itemView.findViewById(R.id.tvMovieName)
        tvEpisodeName = itemView.findViewById(R.id.tvEpisodeName)
        image = itemView.findViewById(R.id.tvMovieScreen)
        placeHolder = itemView.findViewById(R.id.placeholder)
        progressBar = itemView.findViewById(R.id.progressBar)

        if(categoryId == MainPageCategoryView.SERIES || categoryId == MainPageCategoryView.MOVIE){
            // These casts are to non-null types, unlike the other lookups, so series and movie
            // layouts must contain both views.
            imdbContainer = itemView.findViewById<View>(R.id.imdbContainer) as FrameLayout
            tvMovieRatImdb = itemView.findViewById<View>(R.id.tvMovieRatImdb) as AnyTextView
            purchaseTypeIcon = itemView.findViewById(R.id.purchaseTypeIcon)
        }
    }

    fun setContentDescription() {
        // The prefix joins the name view's resource name and its current text with a slash; a null
        // name view or text appears as the word null in the template.
        val namePrefix = "${name?.id?.let { itemView.resources.getResourceName(it) }}/${name?.text}"

        name?.contentDescription = "$namePrefix/name"

        // Only series and movies label the badge, although SEASON, EPISODE and PROVIDER rows also
        // look it up in init.
        if (categoryId == MainPageCategoryView.SERIES || categoryId == MainPageCategoryView.MOVIE) {
            accessLevel?.contentDescription = "$namePrefix/name"
        }

        image?.contentDescription = "$namePrefix/image"
    }
}
