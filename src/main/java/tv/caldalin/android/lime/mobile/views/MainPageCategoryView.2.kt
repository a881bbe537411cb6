package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

fun channelOnBindViewHolder(holder: ItemViewHolder, itemD: ChannelDomain, mMovieScreenFetcher: IconFetcher,
                            mRequestManager: RequestManager, onItemClicked: (ChannelDomain) -> Unit) {

    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth,
            mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params
    holder.name?.text = itemD.channel.name
    // The name is still set, but the logo alone is shown in this row.
    holder.name?.visibility = View.GONE

    holder.image?.let {
        mRequestManager.load(mMovieScreenFetcher.fullUrl(itemD.channel.logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder_chanel)
                .into(it) }
    // Views are recycled, so the overlay is cleared for available channels. Otherwise a reused
    // holder would keep the unavailable-channel image.
    if (!itemD.isAvailable) {
        holder.placeHolder?.setImageResource(R.drawable.unsigned_channel)
    } else {
        holder.placeHolder?.setImageBitmap(null)
    }

    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(itemD)
    }
}

fun seasonOnBindViewHolder(holder: ItemViewHolder, itemD: SerialSeasonDomain,
                           mMovieScreenFetcher: IconFetcher, mRequestManager: RequestManager,
                           categoryId: Int, onItemClicked: (SerialSeasonDomain) -> Unit) {
    val params = RelativeLayout.LayoutParams(
            mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)

    holder.image?.layoutParams = params

    var name: String? = (itemD.bundle.name)
    // With no bundle name, the standard season label gets the number appended, e.g. the label
    // followed by 3 for season 3.
    if (TextUtils.isEmpty(name)) {
        name = holder.itemView.resources.getString(R.string.season_name_standard) + itemD.seasonNumber
    }

    holder.name?.text = name

    // The lookup only runs when the content has an access level. An empty level name hides the
    // badge.
    if (itemD.metaContent.accessLevel != null) {
        val accessLevel = AccessLevelDictionaryDomain.load(
                holder.itemView.context.contentResolver, itemD.metaContent.accessLevel!!)
        if (accessLevel != null && accessLevel.accessLevel != null) {
            val name1 = accessLevel.accessLevel.name

            if (!TextUtils.isEmpty(name1)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = name1
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        }
    } else {
        holder.accessLevelItem?.visibility = View.GONE
    }

    val logoUrl = itemD.bundle.logo
    if (logoUrl != null) {
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(logoUrl))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(it) }
    }
    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(itemD)
    }
}

fun movieOnBindViewHolder(holder: ItemViewHolder,
                          contentObject: Any?,
                          mMovieScreenFetcher: IconFetcher,
                          mRequestManager: RequestManager,
                          purchaseIconDataBinder: PurchaseIconDataBinder,
                          categoryId: Int,
                          onItemClicked: (Any?) -> Unit) {
    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    // -1 means "no progress known" and keeps the progress bar hidden below.
    var progress = -1f

    // A ContentWithProgress is unwrapped and its progress kept; anything else must itself be a
    // MetaContentDomain, or the cast throws. A null contentObject throws as well.
    val itemD = when(contentObject){
        is ContentWithProgress -> {
            progress = contentObject.progress
            contentObject.content as MetaContentDomain
        }
        else -> {
            contentObject as MetaContentDomain
        }
    }

    val name = itemD.metaContent.name
    when (categoryId) {
        MainPageCategoryView.EPISODE, MainPageCategoryView.MOVIE -> {
            if (itemD.metaContent.episodeNumber != null && itemD.metaContent.episodeNumber > 0) {
                // Built from the season and episode numbers, so season 2, episode 5 shows as
                // "S2E5". Episode numbers of zero or less hide the label.
                val episodeTitle = "S" + itemD.metaContent.seasonNumber.toString() +
                        "E" + itemD.metaContent.episodeNumber
                holder.tvEpisodeName?.text = episodeTitle
                holder.tvEpisodeName?.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeName?.visibility = View.GONE
            }
        }
    }
    holder.name?.text = name

    if (holder.progressBar != null && progress >= 0) {
        // Progress is taken as a fraction and scaled, so 0.42 sets the bar to 42.
        holder.progressBar?.progress = (progress * 100).toInt()
        holder.progressBar?.visibility = View.VISIBLE
    } else {
        holder.progressBar?.visibility = View.GONE
    }

    if (categoryId == MainPageCategoryView.MOVIE || categoryId == MainPageCategoryView.EPISODE) {
        val accessLevel = AccessLevelDictionaryDomain.load(
                holder.itemView.context.contentResolver, itemD.metaContent.accessLevel!!)
        if (accessLevel != null && accessLevel.accessLevel != null) {
            val name1 = accessLevel.accessLevel.name
            if (!TextUtils.isEmpty(name1)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = name1
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        } else {
            holder.accessLevelItem?.visibility = View.GONE
        }
        // Runs after the access-level branch on purpose, so this variant always hides the badge
        // whatever the lookup returned.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            holder.accessLevelItem?.visibility = View.GONE
        }
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME){
            // A rating below 0.000001, including 0, counts as no rating and hides the IMDb block.
            if (itemD.imdbRating != null && itemD.imdbRating >= 0.000001){
                holder.imdbContainer?.visibility = View.VISIBLE
                holder.tvMovieRatImdb?.text = itemD.imdbRating.toString()
            } else holder.imdbContainer?.visibility = View.GONE
        }
    }

    val logoUrl = itemD.logo
    if (logoUrl != null) {
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(logoUrl))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
        }
    }
    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(contentObject)
    }

    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM){
        // For this variant the layout must provide purchaseTypeIcon, or `!!` throws.
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, itemD)
    }
}

fun programOnBindViewHolder(holder: ItemViewHolder,
                            contentObject: Any?,
                            mMovieScreenFetcher: IconFetcher,
                            mChannelScreenFetcher: IconFetcher?,
                            mRequestManager: RequestManager,
                            epgImageManager: EpgImageManager,
                            dateFormat: SimpleDateFormat,
                            timeFormat: SimpleDateFormat,
                            onItemClicked: (Any?) -> Unit) {
    var progress = -1f

    // Same unwrapping as for movies, but the content must be an EPGDomain.
    val itemD = when(contentObject){
        is ContentWithProgress -> {
            progress = contentObject.progress
            contentObject.content as EPGDomain
        }
        else -> {
            contentObject as EPGDomain
        }
    }

    if (holder.progressBar != null && progress >= 0) {
        holder.progressBar?.progress = (progress * 100).toInt()
        holder.progressBar?.visibility = View.VISIBLE
    } else {
        holder.progressBar?.visibility = View.GONE
    }

    // Shows the recorded badge for programs that have a recording
    val closure = { holder: ItemViewHolder, epg: EPGDomain ->
        if (epg.recordedProgram != null) {
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_04)
        }
    }

    // LayoutParams must match the parent ViewGroup's type. Program items use ConstraintLayout
    // here, while the other binders use RelativeLayout.
    val params = ConstraintLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params
    holder.name?.text = itemD.epg.name

    epgImageManager.setImageForView(holder.itemView.context,
            itemD,
            mMovieScreenFetcher,
            mRequestManager,
            holder.image,
            holder.placeHolder,
            object : EpgImageManager.ImageManagerCallback {
                override fun onSetChannelImage() {
                    holder.channelLogo?.visibility = View.GONE
                    holder.liveIndicator?.visibility = View.GONE
                }

                // Only when a channel fetcher is given does an EPG image get the channel logo and
                // live marker on top. Without one, both are left as they were.
                override fun onSetEpgImage() {
                    mChannelScreenFetcher?.let {
                        epgImageManager.setChannelLogoForView(holder.itemView.context,
                                itemD,
                                it,
                                mRequestManager,
                                holder.channelLogo)
                        holder.channelLogo?.visibility = View.VISIBLE
                        holder.liveIndicator?.visibility = View.VISIBLE
                    }
                }
            })

    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(contentObject)
    }

    // Without a channel fetcher, date, time and state badges are not touched at all.
    if (mChannelScreenFetcher != null) {
        holder.dateEpg?.visibility = View.VISIBLE
        holder.timeEpg?.visibility = View.VISIBLE
        holder.ivIndicatorPlay?.visibility = View.VISIBLE

        val currentDate = DateTime.now()
        val epgTime = itemD.epg.startDate.time
        holder.dateEpg?.text = dateFormat.format(epgTime)
        holder.timeEpg?.text = timeFormat.format(epgTime)
        // Both comparisons are strict: live means strictly between start and end. Each branch
        // picks the play badge for live, upcoming and finished programs.
        if (currentDate.isAfter(itemD.epg.startDate.time) &&
                currentDate.isBefore(itemD.epg.endDate.time)) {
            holder.ivIndicatorState?.setImageResource(R.drawable.badge_live)
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_03)
            // Called after the live badge is set, so a recorded program shows the recorded badge
            // instead.
            closure(holder, itemD)
        } else if (currentDate.isBefore(itemD.epg.startDate.time)) {
            // Upcoming programs cannot have a recording, so the recorded badge is not applied.
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_01)
        } else if (currentDate.isAfter(itemD.epg.endDate.time)) {
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_02)
            // Runs after badge_02 so the recorded badge wins for finished programs that were
            // recorded.
            closure(holder, itemD)
        }
    }
}

fun seriesOnBindViewHolder(holder: ItemViewHolder,
                           itemD: MetaSerialContentDomain,
                           mMovieScreenFetcher: IconFetcher,
                           mRequestManager: RequestManager,
                           purchaseIconDataBinder: PurchaseIconDataBinder,
                           categoryId: Int,
                           onItemClicked: (MetaSerialContentDomain) -> Unit) {

    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params

    holder.itemView.context.let {context ->
        holder.name?.text = itemD.metaContent.name
        if (categoryId == MainPageCategoryView.SERIES) {
            val accessLevel = AccessLevelDictionaryDomain.load(
                    context.contentResolver, itemD.metaContent.accessLevel!!)
            if (accessLevel != null && accessLevel.accessLevel != null) {
                val name = accessLevel.accessLevel.name
                if (!TextUtils.isEmpty(name)) {
                    holder.accessLevelItem?.visibility = View.VISIBLE
                    holder.accessLevel?.text = name
                } else {
                    holder.accessLevelItem?.visibility = View.GONE
                }
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                holder.accessLevelItem?.visibility = View.GONE
            }
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME){
                // Any rating above 0 is shown, and 0 or less hides the IMDb block.
                if (itemD.imdbRating != null && itemD.imdbRating > 0){
                    holder.imdbContainer?.visibility = View.VISIBLE
                    holder.tvMovieRatImdb?.text = itemD.imdbRating.toString()
                } else holder.imdbContainer?.visibility = View.GONE
            }

        }
    }

    itemD.logo?.let { imagePath ->
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
        }
    }
    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(itemD)
    }

    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM){
        // As for movies, this variant requires purchaseTypeIcon in the layout.
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, itemD)
    }

}

fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    val resources = context.resources
    val imageWidth = resources
            .getDimensionPixelSize(if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_width
            else R.dimen.search_channel_logo_width )
    val imageHeight = resources
            .getDimensionPixelSize( if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_height
            else R.dimen.search_channel_logo_height )
    // The context must be a FragmentActivity; any other Context makes this cast throw.
    return IconFetcher.buildItemCrop(context as FragmentActivity,
            imageWidth,
            imageHeight)
}

fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    var imageHeight: Int
    var imageWidth: Int
    val resources = context.resources
    // For these categories only the height comes from resources, and the width is derived from it.
    if (categoryId == MainPageCategoryView.PROVIDER || categoryId == MainPageCategoryView.PROGRAM) {
        imageHeight = resources.getDimensionPixelSize(
                R.dimen.content_image_size_movie_height)
        val value = TypedValue()
        // resolveRefs is true, so a referenced dimen resolves to its float value.
        resources.getValue(R.dimen.main_content_height_coefficient, value, true)
        // Width is height times the coefficient, truncated. For example, 300 px at 1.5 gives 450
        // px.
        imageWidth = (imageHeight * value.float).toInt()
    } else{
        imageWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        imageHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
    }

    // As above, the context must be a FragmentActivity.
    return IconFetcher.buildItemCrop(context as FragmentActivity,
            imageWidth,
            imageHeight)
}
