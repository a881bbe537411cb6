/*
 * Renders one titled, horizontally scrolling row of content cards for a main page, such as movies,
 * series, channels, programs or a continue-watching list. A host calls setCategoryId first, which
 * inflates the row and leaves it hidden, then one of the show methods, which attaches or refreshes
 * a RecyclerView adapter and reveals the row only when the data is non-empty. The nested adapters
 * pick a card layout and an IconFetcher image size, then hand each card to the top-level bind
 * functions at the end of the file. Those functions fill text, badges and images and wire the
 * click. Every card click goes through the view's debounced onItemClicked to the listener from
 * setItemClickListener, and the click time lives in the companion, so the debounce is shared by
 * all rows.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.text.SimpleDateFormat
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.EpisodeSeasonDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.managers.ContentDescriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant
import android.text.TextUtils
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain

/**
 * Every public method except the constructors and setItemClickListener reads the lateinit
 * categoryList or categoryName. setCategoryId must therefore run first, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class MainPageCategoryView : LinearLayout {

    /**
     * Passed to each adapter as its category, which fixes the card layout, the image size and
     * which fields the bind functions fill for the whole row.
     */
    private var categoryId: Int = 0
    private var itemClickListener: ItemClickListener<Any>? = null
    private lateinit var categoryName: TextView
    private lateinit var categoryList: RecyclerView
    /**
     * Kept so it can be removed before it is re-added in setStartMarginForList and removed in
     * clearData; RecyclerView would otherwise stack a second copy of the same spacing.
     */
    private var paddingItemDecoration: PaddingItemDecoration? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The order matters: inflateLayout assigns the children that initRecyclerView,
     * setStartMarginForList and setCategoryName read. The row stays GONE until a show method
     * receives non-empty data.
     */
    fun setCategoryId(categoryId: Int, categoryNameId: Int) {
        this.categoryId = categoryId
        inflateLayout()
        initRecyclerView()

        setStartMarginForList()
        setCategoryName(categoryNameId)

        this.visibility = View.GONE
    }

    /**
     * The unchecked cast lets a listener of any element type be stored. It is later called with
     * whatever object the clicked card carries, for example a ContentWithProgress wrapper from a
     * movie or program card, so its type argument must accept that object.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener<*>) {
        this.itemClickListener = itemClickListener as MainPageCategoryView.ItemClickListener<Any>
    }

    /**
     * Detaches the listener, adapter and spacing decoration. The !! needs a decoration to be
     * present, so this must follow setCategoryId; a second clearData without a setCategoryId in
     * between throws NullPointerException.
     */
    fun clearData() {
        itemClickListener = null
        categoryList.removeAllViews()

        categoryList.removeItemDecoration(paddingItemDecoration!!)
        categoryList.adapter = null
        paddingItemDecoration = null
    }

    private fun inflateLayout() {
        // Inflating with this as root attaches the views of list_item_category as children of this
        // LinearLayout, which is why the findViewById calls below can find them.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.list_item_category, this)

        categoryName = findViewById(R.id.categoryName)!!
        categoryList = findViewById(R.id.categoryList)!!
    }

    private fun initRecyclerView() {
        // Horizontal and not reversed, so cards run left to right in list order.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        categoryList.layoutManager = layoutManager
    }

    private fun setStartMarginForList() {
        val r = context.resources
        // With COMPLEX_UNIT_DIP, applyDimension scales 32 by the screen density, so the gap keeps
        // the same physical size on every screen density.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            r.displayMetrics
        ).toInt()

        // The first call creates the decoration. A later call removes the attached one before
        // resizing it, so addItemDecoration below leaves exactly one copy attached.
        if (paddingItemDecoration == null) {
            paddingItemDecoration = PaddingItemDecoration(px)
        } else {
            categoryList.removeItemDecoration(paddingItemDecoration!!)
            paddingItemDecoration!!.setSize(px)
        }

        paddingItemDecoration?.let { categoryList.addItemDecoration(it) }
    }

    /**
     * Empty data drops the adapter and hides the row. Otherwise the first call creates the adapter
     * with this row's categoryId and later calls refresh it in place through updateData.
     */
    fun showRecomendedContent(data: List<Any>) {
        if (data.isEmpty()) {
            categoryList.adapter = null
            visibility = View.GONE
        } else {
            // The as-cast accepts null and any RecomArrayAdapter, including
            // ContinueWatchingListAdapter. If a different show method left an adapter of another
            // kind attached, the cast throws ClassCastException.
            val adapter = categoryList.adapter as RecomArrayAdapter?
            if (adapter == null) {
                categoryList.adapter = RecomArrayAdapter(data, context, categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Same flow as showRecomendedContent, but null also counts as empty. Every card is bound as a
     * movie-style card, with size and fields chosen by this row's categoryId.
     */
    fun showMovies(data: List<Any>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            visibility = View.GONE
        } else {
            val adapter = categoryList.adapter as MoviesArrayAdapter?
            if (adapter == null) {
                categoryList.adapter = MoviesArrayAdapter(data, context, categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Program cards. ProgramArrayAdapter always builds a channel-logo fetcher, so each card also
     * gets a date, a start time and a state badge.
     */
    fun showPrograms(data: List<Any>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            visibility = View.GONE
        } else {
            val adapter = categoryList.adapter as ProgramArrayAdapter?
            if (adapter == null) {
                categoryList.adapter = ProgramArrayAdapter(data, context, categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Series cards, typed as MetaSerialContentDomain so the adapter can bind them without casting.
     */
    fun showSeries(data: List<MetaSerialContentDomain>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            visibility = View.GONE
        } else {
            val adapter = categoryList.adapter as SeriesArrayAdapter?
            if (adapter == null) {
                categoryList.adapter = SeriesArrayAdapter(data, context, categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Channel tiles. The adapter's click type is ChannelDomain, and ::onItemClicked, which takes
     * Any, is accepted for it.
     */
    fun showChannels(data: List<ChannelDomain>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            visibility = View.GONE
        } else {
            val adapter = categoryList.adapter as ChannelsArrayAdapter?
            if (adapter == null) {
                categoryList.adapter = ChannelsArrayAdapter(data, context, categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * ContinueWatchingListAdapter extends RecomArrayAdapter, so the RecomArrayAdapter cast below
     * still matches it on refresh and the inherited updateData is used. Position 0 of the data
     * becomes the full-list cover, and the emptiness check guarantees that item exists.
     */
    fun showContinueWatchingList(data: List<Any>?) {
        if (data.isNullOrEmpty()) {
            this.categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            val adapter = this.categoryList.adapter as RecomArrayAdapter?
            if (adapter == null) {
                this.categoryList.adapter = ContinueWatchingListAdapter(data, this.context, this.categoryId, ::onItemClicked)
            } else {
                adapter.updateData(data)
            }
            this.visibility = View.VISIBLE
        }
    }

    /**
     * isAllCaps is turned off in code, overriding any all-caps style in the layout. The same
     * string id goes to ContentDescriptionManager for the accessibility label.
     */
    private fun setCategoryName(categoryStringId: Int) {
        categoryName.isAllCaps = false
        categoryName.text = this.resources.getString(categoryStringId)
        ContentDescriptionManager.setContentDesc(categoryName, categoryStringId, true)
    }

    /**
     * Debounce: a click is forwarded only when more than MAX_CLICK_DELAY ms have passed since the
     * last accepted one. Dropped clicks do not move lastClickTime. With a click accepted at 10000
     * ms, one at 11000 ms (a gap of 1000) is dropped and one at 11600 ms (a gap of 1600) is
     * forwarded. Because lastClickTime is in the companion, a click in one row also blocks the
     * other rows for that time.
     */
    private fun onItemClicked(itemD: Any) {
        val current = System.currentTimeMillis().toDouble()
        if (current - lastClickTime > MAX_CLICK_DELAY) {
            lastClickTime = current
            itemClickListener?.onItemClicked(itemD)
        }
    }

    /**
     * Implemented by the host to receive the clicked card's object; see setItemClickListener for
     * the type it actually receives.
     */
    interface ItemClickListener<T> {
        fun onItemClicked(itemD: T)
    }

    /**
     * Binds lists that mix movies, series, seasons, episodes, channels and programs, choosing a
     * view type, layout and image fetcher for each item. It is open so ContinueWatchingListAdapter
     * can put a cover card in front.
     */
    open class RecomArrayAdapter(
        recomContents: List<Any>?,
        context: Context,
        val categoryId: Int,
        val onItemClicked: (Any) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        private var recomContents: List<Any> = ArrayList()
        /**
         * Taken from the BaseApp singleton once per adapter and passed to programOnBindViewHolder
         * to choose and load program images.
         */
        private var epgImageManager: EpgImageManager = BaseApp.getInstance().getEpgImageManager()
        /**
         * dd.MM.yyyy gives the day, month and year separated by dots; HH:mm below gives 24-hour
         * time such as 19:05.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
        private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")
        /**
         * Glide requests made through this manager follow the lifecycle of the context given at
         * construction.
         */
        private val mRequestManager: RequestManager = Glide.with(context)
        private val mPurchaseIconDataBinder: PurchaseIconDataBinder = PurchaseIconDataBinder(context)
        /**
         * Lateinit: init sets the movie fetcher. mChannelScreenFetcher is set only when a PROGRAM
         * item is bound, and initScreenParams does that right before programOnBindViewHolder reads
         * it.
         */
        private lateinit var mMovieScreenFetcher: IconFetcher
        private lateinit var mChannelScreenFetcher: IconFetcher

        init {
            if (recomContents != null) {
                this.recomContents = recomContents
            }

            // Gives mMovieScreenFetcher a value before any bind; each bind then replaces it to
            // match that item's type.
            this.initScreenParams(context, MOVIE)
        }

        /**
         * Stores the caller's list reference without copying and redraws every card.
         */
        fun updateData(itemsDomains: List<Any>) {
            this.recomContents = itemsDomains
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            var layoutID = 0
            // getItemViewType returns only the seven content constants, so one of these branches
            // always sets layoutID. For content types the layout follows the adapter's categoryId
            // and not the item, so in a PROVIDER row movies and series also use the provider
            // layout.
            if (viewType == PROVIDER || viewType == MOVIE || viewType == SERIES || viewType == SEASON || viewType == EPISODE)
                layoutID = if (this.categoryId != PROVIDER) R.layout.list_item_main_content else R.layout.list_item_provider_content
            else if (viewType == PROGRAM)
                layoutID = R.layout.list_item_program
            else if (viewType == CHANNEL)
                layoutID = R.layout.list_item_channel_content

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            val holder = ItemViewHolder(view, viewType)

            // IMDb visibility is set once per created holder; movieOnBindViewHolder and
            // seriesOnBindViewHolder may hide it again for a single item on LIME.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }

            // On MEDIANET, content cards lose their title and access level, while channel and
            // program cards keep them.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET
                && (viewType == EPISODE || viewType == MOVIE
                        || viewType == SERIES || viewType == SEASON)
            ) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }

            return holder
        }

        /**
         * ContentWithProgress is unwrapped only for the null check and the casts. MOVIE, PROGRAM
         * and PROVIDER pass the original object, so the bind function can read the progress.
         * SERIES, SEASON, EPISODE and CHANNEL pass the unwrapped content, which carries no
         * progress.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val itemD = this.getItem(position)
            val itemViewTypeValue = this.getItemViewType(position)
            val content = if (itemD is ContentWithProgress) itemD.content else itemD
            // A wrapper with null content hides the card. Each branch sets VISIBLE again because a
            // recycled holder may have been hidden earlier.
            if (content != null) {
                // Rebuilt on every bind so the fetcher size fits this item's type. EPISODE has no
                // branch in initScreenParams and uses whichever fetcher is current.
                this.initScreenParams(holder.itemView.context, itemViewTypeValue)

                if (itemViewTypeValue == MOVIE) {
                    holder.itemView.visibility = View.VISIBLE

                    movieOnBindViewHolder(holder, itemD,
                        mMovieScreenFetcher, mRequestManager,
                        mPurchaseIconDataBinder, MOVIE, onItemClicked)
                } else if (itemViewTypeValue == SERIES) {
                    holder.itemView.visibility = View.VISIBLE

                    seriesOnBindViewHolder(holder, (content as MetaSerialContentDomain),
                        mMovieScreenFetcher, mRequestManager,
                        mPurchaseIconDataBinder, SERIES, onItemClicked)
                } else if (itemViewTypeValue == SEASON) {
                    holder.itemView.visibility = View.VISIBLE

                    seasonOnBindViewHolder(holder, (content as SerialSeasonDomain),
                        mMovieScreenFetcher, mRequestManager,
                        SEASON, onItemClicked)
                } else if (itemViewTypeValue == EPISODE) {
                    holder.itemView.visibility = View.VISIBLE

                    // An episode is shown as a movie card built from a MetaContentDomain over its
                    // metaContent, so it gets the SxEy label from movieOnBindViewHolder.
                    movieOnBindViewHolder(holder, MetaContentDomain((content as EpisodeSeasonDomain).metaContent),
                        mMovieScreenFetcher, mRequestManager,
                        mPurchaseIconDataBinder, EPISODE, onItemClicked)
                } else if (itemViewTypeValue == CHANNEL) {
                    holder.itemView.visibility = View.VISIBLE

                    channelOnBindViewHolder(holder, (content as ChannelDomain),
                        mMovieScreenFetcher, mRequestManager, onItemClicked)
                } else if (itemViewTypeValue == PROGRAM) {
                    holder.itemView.visibility = View.VISIBLE

                    programOnBindViewHolder(holder, itemD,
                        mMovieScreenFetcher, mChannelScreenFetcher, mRequestManager,
                        epgImageManager, dateFormat, timeFormat, onItemClicked)
                } else if (itemViewTypeValue == PROVIDER) {
                    holder.itemView.visibility = View.VISIBLE

                    movieOnBindViewHolder(holder, itemD,
                        mMovieScreenFetcher, mRequestManager,
                        mPurchaseIconDataBinder, PROVIDER, onItemClicked)
                }
            } else {
                holder.itemView.visibility = View.GONE
            }
        }

        /**
         * The checks run in this order on the unwrapped item. Anything unmatched, including null
         * content, maps to PROVIDER.
         */
        override fun getItemViewType(position: Int): Int {
            var itemD  = this.getItem(position)
            if (itemD is ContentWithProgress) {
                itemD = itemD.content
            }

            return if (itemD is MovieDomain) {
                MOVIE
            } else if (itemD is SerialDomain) {
                SERIES
            } else if (itemD is SerialSeasonDomain) {
                SEASON
            } else if (itemD is ChannelDomain) {
                CHANNEL
            } else if (itemD is EPGDomain) {
                PROGRAM
            } else if (itemD is EpisodeSeasonDomain) {
                EPISODE
            } else {
                PROVIDER
            }
        }

        override fun getItemCount(): Int {
            return this.recomContents.size
        }

        /**
         * Throws IndexOutOfBoundsException outside 0 until getItemCount; RecyclerView asks only
         * for positions inside that range.
         */
        protected fun getItem(pos: Int): Any? {
            return this.recomContents[pos]
        }

        protected fun getItemWithProgress(pos: Int): ContentWithProgress? {
            val item = recomContents[pos]
            return item as? ContentWithProgress
        }

        protected fun getItemContent(pos: Int): Any? {
            val item = recomContents[pos]
            return if (item is ContentWithProgress) item.content else item
        }

        /**
         * Channel cards use channel-logo dimensions. PROGRAM needs two fetchers, one for the
         * program image and one for the small channel logo. Both helper functions cast the context
         * to FragmentActivity, so the RecyclerView must live in one.
         */
        private fun initScreenParams(context: Context, itemTypeValue: Int) {
            if (itemTypeValue == MOVIE) {
                mMovieScreenFetcher = contentInitScreenParams(context, MOVIE)
            } else if (itemTypeValue == SERIES) {
                mMovieScreenFetcher = contentInitScreenParams(context, SERIES)
            } else if (itemTypeValue == CHANNEL) {
                mMovieScreenFetcher = channelsInitScreenParams(context, CHANNEL)
            } else if (itemTypeValue == PROGRAM) {
                mMovieScreenFetcher = contentInitScreenParams(context, PROGRAM)
                mChannelScreenFetcher = channelsInitScreenParams(context, PROGRAM)
            } else if (itemTypeValue == PROVIDER) {
                mMovieScreenFetcher = contentInitScreenParams(context, PROVIDER)
            } else if (itemTypeValue == SEASON) {
                mMovieScreenFetcher = contentInitScreenParams(context, SEASON)
            }
        }
    }

    /**
     * Single-type adapter: every item is bound as a movie-style card. The row's categoryId serves
     * as the view type and as the category given to movieOnBindViewHolder, so access level and
     * IMDb rating are filled only when it is MOVIE or EPISODE.
     */
    class MoviesArrayAdapter(
        movieDomains: List<Any>?,
        context: Context,
        val categoryId: Int,
        val onItemClicked: (Any) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        private var movieDomains: List<Any> = ArrayList()
        private val mRequestManager: RequestManager = Glide.with(context)
        private val mPurchaseIconDataBinder: PurchaseIconDataBinder = PurchaseIconDataBinder(context)
        /**
         * Set once in init from the row's category, so all cards in the row share one image size.
         */
        private var mMovieScreenFetcher: IconFetcher

        init {
            if (movieDomains != null) {
                this.movieDomains = movieDomains
            }
            mMovieScreenFetcher = contentInitScreenParams(context, categoryId)
        }

        /**
         * Same sizing rule as the top-level contentInitScreenParams. For PROVIDER and PROGRAM the
         * width is the height times a float resource: a 300 px height with a 1.5 coefficient gives
         * 450 px, and toInt truncates any fraction. Other categories use the fixed movie width and
         * height.
         */
        private fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            var width : Int
            val height : Int

            if (categoryId == PROVIDER || categoryId == PROGRAM) {
                height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
                val outValue = TypedValue()
                // With resolveRefs set to true, a dimen that points to another resource is
                // followed, so outValue.float holds the final number.
                resources.getValue(R.dimen.main_content_height_coefficient, outValue, true)
                width = (height * outValue.float).toInt()
            } else {
                width = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
                height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
            }

            return IconFetcher.buildItemCrop(context as FragmentActivity, width, height)
        }

        /**
         * null becomes an empty list, which shows no cards but leaves the row's visibility as it
         * was; only the show methods hide the row.
         */
        fun updateData(itemsDomains: List<Any>?) {
            if (itemsDomains == null) {
                this.movieDomains = emptyList()
            } else {
                this.movieDomains = itemsDomains
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val layoutID = if (categoryId != PROVIDER)
                R.layout.list_item_main_content else R.layout.list_item_provider_content

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            val holder = ItemViewHolder(view, this.categoryId)

            // Unlike RecomArrayAdapter, MEDIANET hides the title and access level here for every
            // card, whatever the category.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }

            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            movieOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher,
                mRequestManager, mPurchaseIconDataBinder, this.categoryId, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return this.categoryId
        }

        override fun getItemCount(): Int {
            return this.movieDomains.size
        }

        private fun getItem(pos: Int): Any {
            return this.movieDomains[pos]
        }
    }

    /**
     * Binds EPG program cards. Each card has a program image sized by programsInitScreenParams and
     * a channel logo sized by channelsInitScreenParams.
     */
    class ProgramArrayAdapter(
        itemsDomains: List<Any>?,
        context: Context,
        private val categoryId: Int,
        private val onItemClicked: (Any) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        private var itemsDomains: List<Any> = ArrayList()
        private var epgImageManager: EpgImageManager = BaseApp.getInstance().getEpgImageManager()
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
        private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")
        private val mRequestManager: RequestManager = Glide.with(context)
        /**
         * Property initializers run in declaration order during construction and use the
         * constructor parameters, so both fetchers exist before the first bind.
         */
        private var mMovieScreenFetcher: IconFetcher = programsInitScreenParams(context)
        private var mChannelScreenFetcher: IconFetcher = channelsInitScreenParams(context, categoryId)

        init {
            if (itemsDomains != null) {
                this.itemsDomains = itemsDomains
            }
        }

        /**
         * CHANNEL rows get the channel-card dimensions. Any other category, such as PROGRAM, gets
         * the search channel-logo dimensions.
         */
        private fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val width = resources.getDimensionPixelSize(if (categoryId == CHANNEL)
                R.dimen.content_image_size_channel_width else R.dimen.search_channel_logo_width)
            val height = resources.getDimensionPixelSize(if (categoryId == CHANNEL)
                R.dimen.content_image_size_channel_height else R.dimen.search_channel_logo_height)

            return IconFetcher.buildItemCrop(context as FragmentActivity, width, height)
        }

        /**
         * The height comes from main_content_image_height, not the movie height that
         * contentInitScreenParams uses. The width is that height times
         * main_content_height_coefficient, truncated to an Int.
         */
        private fun programsInitScreenParams(context: Context): IconFetcher {
            val resources = context.resources
            val height = resources.getDimensionPixelSize(R.dimen.main_content_image_height)
            val outValue = TypedValue()
            resources.getValue(R.dimen.main_content_height_coefficient, outValue, true)
            val width = (height * outValue.float).toInt()

            return IconFetcher.buildItemCrop(context as FragmentActivity, width, height)
        }

        fun updateData(itemsDomains: List<Any>?) {
            if (itemsDomains == null) {
                this.itemsDomains = emptyList()
            } else {
                this.itemsDomains = itemsDomains
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val layoutID = R.layout.list_item_program

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            val holder = ItemViewHolder(view, this.categoryId)

            return holder
        }

        /**
         * mChannelScreenFetcher is never null here, so programOnBindViewHolder fills the date,
         * time and state badges on every card.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            programOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher,
                mChannelScreenFetcher, mRequestManager, epgImageManager,
                dateFormat, timeFormat, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return this.categoryId
        }

        override fun getItemCount(): Int {
            return this.itemsDomains.size
        }

        private fun getItem(pos: Int): Any {
            return this.itemsDomains[pos]
        }
    }

    /**
     * Channel tiles: all cards share one fetcher, sized once for the row's category.
     */
    class ChannelsArrayAdapter(
        itemsDomains: List<ChannelDomain>?,
        private val context: Context,
        private val categoryId: Int,
        private val onItemClicked: (ChannelDomain) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        private var itemsDomains: List<ChannelDomain> = ArrayList()
        private val mRequestManager: RequestManager = Glide.with(context)
        /**
         * With categoryId CHANNEL this uses the channel-card dimensions, otherwise the search-logo
         * dimensions.
         */
        private var mMovieScreenFetcher: IconFetcher = channelsInitScreenParams(context, categoryId)

        init {
            if (itemsDomains != null) {
                this.itemsDomains = itemsDomains
            }
        }

        private fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val width = resources.getDimensionPixelSize(if (categoryId == CHANNEL)
                R.dimen.content_image_size_channel_width else R.dimen.search_channel_logo_width)
            val height = resources.getDimensionPixelSize(if (categoryId == CHANNEL)
                R.dimen.content_image_size_channel_height else R.dimen.search_channel_logo_height)

            return IconFetcher.buildItemCrop(context as FragmentActivity, width, height)
        }

        fun updateData(itemsDomains: List<ChannelDomain>?) {
            if (itemsDomains == null) {
                this.itemsDomains = emptyList()
            } else {
                this.itemsDomains = itemsDomains
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val layoutID = R.layout.list_item_channel_content

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            val holder = ItemViewHolder(view, this.categoryId)

            return holder
        }

        /**
         * getItem is already typed ChannelDomain, so no cast happens on bind.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            channelOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher,
                mRequestManager, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return this.categoryId
        }

        override fun getItemCount(): Int {
            return this.itemsDomains.size
        }

        private fun getItem(pos: Int): ChannelDomain {
            return this.itemsDomains[pos]
        }
    }

    /**
     * Series cards, bound with seriesOnBindViewHolder, which fills access level and IMDb rating
     * only when the row's category is SERIES.
     */
    class SeriesArrayAdapter(
        itemsDomains: List<MetaSerialContentDomain>?,
        context: Context,
        val categoryId: Int,
        val onItemClicked: (MetaSerialContentDomain) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        private var itemsDomains: List<MetaSerialContentDomain> = ArrayList()
        private val mRequestManager: RequestManager = Glide.with(context)
        private val mPurchaseIconDataBinder: PurchaseIconDataBinder = PurchaseIconDataBinder(context)
        private var mMovieScreenFetcher: IconFetcher

        init {
            if (itemsDomains != null) {
                this.itemsDomains = itemsDomains
            }
            mMovieScreenFetcher = contentInitScreenParams(context, categoryId)
        }

        /**
         * Same rule as in MoviesArrayAdapter: PROVIDER and PROGRAM derive the width from the
         * height and the coefficient, and every other category uses the fixed movie size.
         */
        private fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            var width : Int
            val height : Int

            if (categoryId == PROVIDER || categoryId == PROGRAM) {
                height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
                val outValue = TypedValue()
                resources.getValue(R.dimen.main_content_height_coefficient, outValue, true)
                width = (height * outValue.float).toInt()
            } else {
                width = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
                height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
            }

            return IconFetcher.buildItemCrop(context as FragmentActivity, width, height)
        }

        fun updateData(itemsDomains: List<MetaSerialContentDomain>?) {
            if (itemsDomains == null) {
                this.itemsDomains = emptyList()
            } else {
                this.itemsDomains = itemsDomains
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val layoutID = if (categoryId != PROVIDER)
                R.layout.list_item_main_content else R.layout.list_item_provider_content

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            val holder = ItemViewHolder(view, this.categoryId)

            // MEDIANET hides the title and access level on every series card;
            // seriesOnBindViewHolder hides the access level again on bind for SERIES rows.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }

            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            seriesOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher, mRequestManager,
                mPurchaseIconDataBinder, this.categoryId, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return this.categoryId
        }

        override fun getItemCount(): Int {
            return this.itemsDomains.size
        }

        private fun getItem(pos: Int): MetaSerialContentDomain {
            return this.itemsDomains[pos]
        }
    }

    /**
     * Continue-watching row: every position but the first uses the inherited mixed-type binding,
     * and the first becomes a cover card.
     */
    class ContinueWatchingListAdapter(
        data: List<Any>?,
        context: Context, categoryId: Int,
        onItemClicked: (Any) -> Unit
    ) : RecomArrayAdapter(data, context, categoryId, onItemClicked) {

        // The first position is always shown as the full list cover
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                FULL_LIST_COVER
            } else {
                super.getItemViewType(position)
            }
        }

        /**
         * The cover card uses its own layout. Every other view type goes through the parent's
         * layout choice and its variant tweaks.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val holder: ItemViewHolder

            if (viewType == FULL_LIST_COVER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_full_list_cover, parent, false)
                holder = ItemViewHolder(view, viewType)
            } else {
                holder = super.onCreateViewHolder(parent, viewType)
            }

            return holder
        }

        /**
         * The cover card gets no content, only a click handler that passes item 0, wrapper
         * included, to the parent's debounced click path. Item 0 is therefore never drawn as a
         * normal card.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (this.getItemViewType(position) == FULL_LIST_COVER) {
                holder.itemView.setOnClickListener {
                    onItemClicked(this.getItem(position)!!)
                }
            } else {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * These values serve both as row categories and as adapter view types, so a new constant must
     * not reuse an existing number.
     */
    companion object {
        val MOVIE = 0
        val SERIES = 1
        val CHANNEL = 2
        val PROGRAM = 3
        val PROVIDER = 4
        val SEASON = 5
        val EPISODE = 6
        val RECOMMENDATION = 7
        val TOP_PROGRAMS = 8
        val RECORDED_PROGRAMS = 9
        val CONTINUE_WATCHING = 10
        val FULL_LIST_COVER = 11

        /**
         * In milliseconds, compared with differences of System.currentTimeMillis in onItemClicked.
         */
        val MAX_CLICK_DELAY = 1500

        /**
         * Shared by all MainPageCategoryView instances in the process; onItemClicked reads and
         * writes it on every accepted click.
         */
        var lastClickTime: Double = 0.toDouble()
    }
}

/**
 * Sizes the logo and its overlay to the fetcher. The channel name is set and then hidden, so only
 * the logo shows.
 */
fun channelOnBindViewHolder(holder: ItemViewHolder, itemD: ChannelDomain, mMovieScreenFetcher: IconFetcher,
                            mRequestManager: RequestManager, onItemClicked: (ChannelDomain) -> Unit) {

    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth,
            mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params
    holder.name?.text = itemD.channel.name
    holder.name?.visibility = View.GONE

    // Glide loads the URL built by the fetcher, keeps both the source and the transformed image in
    // the disk cache (DiskCacheStrategy.ALL), and shows the channel placeholder drawable if the
    // load fails.
    holder.image?.let {
        mRequestManager.load(mMovieScreenFetcher.fullUrl(itemD.channel.logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder_chanel)
                .into(it) }
    // Unavailable channels get an overlay image. setImageBitmap(null) clears it for available
    // ones, so a recycled holder does not keep the previous channel's overlay.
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

/**
 * Season card: a title with a fallback, an optional access-level badge, a logo and a click that
 * passes the season itself.
 */
fun seasonOnBindViewHolder(holder: ItemViewHolder, itemD: SerialSeasonDomain,
                           mMovieScreenFetcher: IconFetcher, mRequestManager: RequestManager,
                           categoryId: Int, onItemClicked: (SerialSeasonDomain) -> Unit) {
    val params = RelativeLayout.LayoutParams(
            mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)

    holder.image?.layoutParams = params

    // A null or empty bundle name falls back to the standard season string with the number
    // appended directly. Season 3 gives that string followed by 3, with no separator added here.
    var name: String? = (itemD.bundle.name)
    if (TextUtils.isEmpty(name)) {
        name = holder.itemView.resources.getString(R.string.season_name_standard) + itemD.seasonNumber
    }

    holder.name?.text = name

    // The badge shows only when the content has an access-level id, the dictionary lookup through
    // the content resolver returns an entry with a level, and that level's name is non-empty.
    // Every other path hides it.
    if (itemD.metaContent.accessLevel != null) {
        val accessLevel = AccessLevelDictionaryDomain.load(
                holder.itemView.context.contentResolver, itemD.metaContent.accessLevel!!)
        if (accessLevel != null && accessLevel.accessLevel != null) {
            val accessLevelName = accessLevel.accessLevel.name

            if (!TextUtils.isEmpty(accessLevelName)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = accessLevelName
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        } else {
            holder.accessLevelItem?.visibility = View.GONE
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

/**
 * Fills a movie-style card: a movie, an episode or a provider item. contentObject may be a
 * ContentWithProgress that supplies the progress; otherwise progress stays -1 and the bar is
 * hidden. The cast to MetaContentDomain throws ClassCastException for any other type.
 */
fun movieOnBindViewHolder(holder: ItemViewHolder,
                          contentObject: Any?,
                          mMovieScreenFetcher: IconFetcher,
                          mRequestManager: RequestManager,
                          purchaseIconDataBinder: PurchaseIconDataBinder,
                          categoryId: Int,
                          onItemClicked: (Any) -> Unit) {
    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    var progress = -1f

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
            // The SxEy label appears only for a positive episode number: season 2, episode 5 gives
            // "S2E5". A null or 0 episode number hides it.
            if (itemD.metaContent.episodeNumber != null && itemD.metaContent.episodeNumber > 0) {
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

    // Progress is a fraction scaled by 100 and truncated: 0.42 becomes 42 and 1.0 becomes 100. The
    // -1 kept when there is no wrapper fails the >= 0 check.
    if (holder.progressBar != null && progress >= 0) {
        holder.progressBar?.progress = (progress * 100).toInt()
        holder.progressBar?.visibility = View.VISIBLE
    } else {
        holder.progressBar?.visibility = View.GONE
    }

    // Access level and IMDb are handled only for MOVIE and EPISODE. PROVIDER cards keep the
    // visibility onCreateViewHolder gave them.
    if (categoryId == MainPageCategoryView.MOVIE || categoryId == MainPageCategoryView.EPISODE) {
        val accessLevel = itemD.metaContent.accessLevel?.let {
            AccessLevelDictionaryDomain.load(holder.itemView.context.contentResolver, it) }
        if (accessLevel != null && accessLevel.accessLevel != null) {
            val accessLevelName = accessLevel.accessLevel.name
            if (!TextUtils.isEmpty(accessLevelName)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = accessLevelName
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        } else {
            holder.accessLevelItem?.visibility = View.GONE
        }
        // On MEDIANET the access badge is hidden even when a level was found above.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            holder.accessLevelItem?.visibility = View.GONE
        }
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME){
            // Ratings below 0.000001, including 0, count as missing: 7.3 shows "7.3" and 0.0 hides
            // the block.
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
    // The click passes the original object, so the listener receives the ContentWithProgress
    // wrapper when there is one.
    holder.setContentDescription()
    holder.itemView.setOnClickListener {
        onItemClicked(contentObject!!)
    }

    // On BALTCOM the card layout must contain purchaseTypeIcon, or the !! throws
    // NullPointerException.
    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM){
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, itemD)
    }
}

/**
 * Program card: the image comes through EpgImageManager, then date, time and status badges are
 * added when a channel-logo fetcher is given. contentObject is an EPGDomain or a
 * ContentWithProgress that wraps one.
 */
fun programOnBindViewHolder(holder: ItemViewHolder,
                            contentObject: Any?,
                            mMovieScreenFetcher: IconFetcher,
                            mChannelScreenFetcher: IconFetcher?,
                            mRequestManager: RequestManager,
                            epgImageManager: EpgImageManager,
                            dateFormat: SimpleDateFormat,
                            timeFormat: SimpleDateFormat,
                            onItemClicked: (Any) -> Unit) {
    var progress = -1f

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
            // The closure runs after the live or past badge is set, so for a recorded program
            // badge_04 replaces badge_03 or badge_02. Upcoming programs never reach it.
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_04)
        }
    }

    // The program image and its placeholder both take the program fetcher's width and height.
    val params = ConstraintLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params
    holder.name?.text = itemD.epg.name

    // The manager picks the image and reports back. onSetChannelImage hides the small channel logo
    // and the live indicator. onSetEpgImage loads the logo with the channel fetcher and shows
    // both, but only when that fetcher is non-null.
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
        onItemClicked(contentObject!!)
    }

    // Date, time and badges appear only with a channel-logo fetcher; RecomArrayAdapter and
    // ProgramArrayAdapter both pass one.
    if (mChannelScreenFetcher != null) {
        holder.dateEpg?.visibility = View.VISIBLE
        holder.timeEpg?.visibility = View.VISIBLE
        holder.ivIndicatorPlay?.visibility = View.VISIBLE

        val currentDate = DateTime.now()
        val epgTime = itemD.epg.startDate.time
        holder.dateEpg?.text = dateFormat.format(epgTime)
        holder.timeEpg?.text = timeFormat.format(epgTime)
        // Cleared first so a recycled holder does not keep a previous card's live badge.
        holder.ivIndicatorState?.setImageDrawable(null)
        // For a program from 20:00 to 21:00: at 20:30 it is live, at 19:00 it gets badge_01 and at
        // 21:30 it gets badge_02. At exactly 20:00 or 21:00 no branch matches, because isAfter and
        // isBefore are strict, and the play indicator keeps its earlier image.
        if (currentDate.isAfter(itemD.epg.startDate.time) &&
                currentDate.isBefore(itemD.epg.endDate.time)) {
            holder.ivIndicatorState?.setImageResource(R.drawable.badge_live)
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_03)
            closure(holder, itemD)
        } else if (currentDate.isBefore(itemD.epg.startDate.time)) {
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_01)
        } else if (currentDate.isAfter(itemD.epg.endDate.time)) {
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_02)
            closure(holder, itemD)
        }
    }
}

/**
 * Series card: a title on every card, access level and IMDb only in SERIES rows, then the logo,
 * the click and, on BALTCOM, the purchase icon.
 */
fun seriesOnBindViewHolder(holder: ItemViewHolder,
                           itemD: MetaSerialContentDomain,
                           mMovieScreenFetcher: IconFetcher,
                           mRequestManager: RequestManager,
                           purchaseIconDataBinder: PurchaseIconDataBinder,
                           categoryId: Int,
                           onItemClicked: (MetaSerialContentDomain) -> Unit) {

    val params = RelativeLayout.LayoutParams(mMovieScreenFetcher.imageWidth, mMovieScreenFetcher.imageHeight)
    holder.image?.layoutParams = params

    // The let only names the item's context for the access-level lookup below.
    holder.itemView.context.let {context ->
        holder.name?.text = itemD.metaContent.name
        if (categoryId == MainPageCategoryView.SERIES) {
            val accessLevel = itemD.metaContent.accessLevel?.let {
                AccessLevelDictionaryDomain.load(context.contentResolver, it) }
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
                // Here any positive rating is shown, and 0 or null hides the block. Movie cards
                // use a 0.000001 floor instead.
                if (itemD.imdbRating != null && itemD.imdbRating > 0){
                    holder.imdbContainer?.visibility = View.VISIBLE
                    holder.tvMovieRatImdb?.text = itemD.imdbRating.toString()
                } else holder.imdbContainer?.visibility = View.GONE
            }

        }
    }

    // An image is loaded only when the series has a logo path and the layout has an image view.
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
        // On BALTCOM the series layout must contain purchaseTypeIcon, or the !! throws.
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, itemD)
    }

}

/**
 * Used by RecomArrayAdapter. CHANNEL gets the channel-card size, and any other category, such as
 * PROGRAM for the logo on program cards, gets the search-logo size. The cast throws
 * ClassCastException unless the context is a FragmentActivity.
 */
fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    val resources = context.resources
    val imageWidth = resources
            .getDimensionPixelSize(if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_width
            else R.dimen.search_channel_logo_width )
    val imageHeight = resources
            .getDimensionPixelSize( if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_height
            else R.dimen.search_channel_logo_height )
    return IconFetcher.buildItemCrop(context as FragmentActivity,
            imageWidth,
            imageHeight)
}

/**
 * Image size for content cards. PROVIDER and PROGRAM use the movie height with width equal to
 * height times main_content_height_coefficient, so 300 px times 1.5 gives 450 px. Other categories
 * use the fixed movie width and height. The bind functions read the resulting fetcher's imageWidth
 * and imageHeight for their layout params.
 */
fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    var imageHeight: Int
    var imageWidth: Int
    val resources = context.resources
    if (categoryId == MainPageCategoryView.PROVIDER || categoryId == MainPageCategoryView.PROGRAM) {
        imageHeight = resources.getDimensionPixelSize(
                R.dimen.content_image_size_movie_height)
        val value = TypedValue()
        resources.getValue(R.dimen.main_content_height_coefficient, value, true)
        imageWidth = (imageHeight * value.float).toInt()
    } else{
        imageWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        imageHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
    }

    return IconFetcher.buildItemCrop(context as FragmentActivity,
            imageWidth,
            imageHeight)
}
