/*
 * Shows a scrolling, paged list of catch-up programs whose data comes from the CatchUpViewModel
 * LiveData. onActivityCreated sets things up in a fixed order: icon fetchers, divider, scroll
 * listener, an empty adapter, then the view model, the observer, and finally a first load at index
 * 0. Scrolling down to the last row asks the view model for more and saves that row's index, and
 * each emission then refills the adapter and scrolls back to the saved index. Tapping a row's play
 * button runs a channel access check, and if access is granted the EPG goes to the subclass
 * through playEpgInNewFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.my

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields
import tv.caldalin.android.lime.mobile.db.domen.CatchUpProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.sdk.sdp.objects.EPG

/**
 * Subclasses must implement playEpgInNewFragment, which decides how a granted program is played.
 */
abstract class BaseMyCatchUpFragment(iFrame: IFrame) :
    BaseListFragment<List<CatchUpProgramDomain>>(iFrame) {

    /**
     * Built in initScreenParams and read by the adapter for every bind, so it stays null until
     * onActivityCreated has run.
     */
    private var mChannelIconFetcher: IconFetcher? = null
    private var programIconFetcher: IconFetcher? = null

    private var mAdapter: CatchUpAdapter? = null
    /**
     * Index of the last row that triggered a page load. It stays 0 until the first such load, so
     * the first page never causes an automatic scroll.
     */
    var lastVisibleItemPosition: Int = 0

    /**
     * Assigned in onActivityCreated before subscribeUi and restartLoader, which both read it. The
     * scroll listener reads it only when a scroll event arrives.
     */
    lateinit var mViewModel: CatchUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.my_catch_up
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(mResIdLayout, container, false)
    }

    /**
     * The instance is scoped to this fragment's ViewModelStore, so repeated calls return the same
     * view model.
     */
    fun prepareViewModel(): CatchUpViewModel {
        return ViewModelProviders.of(this).get(CatchUpViewModel::class.java)
    }

    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        // The same toolbar description is also set in onActivityCreated and onResume, so it is
        // restored after each data update and each return to the foreground.
        updateToolbarContentDescription(toolbarDescription)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initScreenParams()
        updateToolbarContentDescription(toolbarDescription)
        recyclerView
            .addItemDecoration(DividerItemDecoration(mContext, 1))
        // Requests the next page when the user scrolls down and the last row becomes visible.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollDown: Boolean = false

            // Loads the next page once the last item becomes visible while scrolling down
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a positive dy counts, so upward scrolls and layout passes with dy of 0
                // never trigger a load.
                scrollDown = dy > 0
                if (scrollDown && mViewModel.shouldLoadNewData) {
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // For example, with 20 rows in the adapter, a load starts only when index 19
                    // is the last visible row. A null adapter counts as 0 rows.
                    if (lastVisibleItemPosition == (mAdapter?.getItemCount()?:0) - 1) {
                        this@BaseMyCatchUpFragment.lastVisibleItemPosition = lastVisibleItemPosition
                        // Passes the row index, while restartLoader passes 0 for the first page.
                        mViewModel.loadCatchUpEpgs(lastVisibleItemPosition)
                    }
                }
            }
        })
        // The adapter starts empty so the RecyclerView has an adapter before any data arrives.
        mAdapter = CatchUpAdapter(context, ArrayList())
        recyclerView.adapter = mAdapter

        mViewModel = prepareViewModel()
        subscribeUi()
        restartLoader()
    }

    fun subscribeUi() {
        // Observing with the view lifecycle removes the observer when the view is destroyed, so a
        // recreated view does not collect duplicate observers.
        val ownerFragment = viewLifecycleOwner
        mViewModel.epgLiveData.observe(ownerFragment, Observer<List<CatchUpProgramDomain>> { list ->
            val data = list ?: emptyList<CatchUpProgramDomain>()
            initViews(data)
        })
    }

    override fun onResume() {
        super.onResume()
        updateToolbarContentDescription(toolbarDescription)
    }

    fun initViews(data: List<CatchUpProgramDomain>) {
        // Ignores emissions that arrive while the fragment is not attached.
        if (isAdded) {
            hideLoadingBlock()
            mAdapter?.setList(data)
            // Scrolls back only after a page load has set a nonzero position, so the newly loaded
            // rows appear below the row the user reached.
            if (!data.isEmpty() && lastVisibleItemPosition > 0) {
                recyclerView.smoothScrollToPosition(lastVisibleItemPosition)
            }
            if (data.isEmpty()) {
                showMessageBlock()
            }
        }
    }

    protected fun restartLoader() {
        mViewModel.loadCatchUpEpgs(0)
    }

    private fun initScreenParams() {
        // Both sides come from the same dimension, so the channel logo crop is square.
        val channelLogoWidth = resources.getDimensionPixelSize(R.dimen.fav_channel_logo_height)
        val channelLogoHeight = resources.getDimensionPixelSize(R.dimen.fav_channel_logo_height)
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity?, channelLogoWidth,
            channelLogoHeight)

        val programScreenWidth = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_width)
        val programScreenHeight = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_height)
        programIconFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity?, programScreenWidth,
            programScreenHeight)
    }

    abstract fun playEpgInNewFragment(epg: EPG)

    /**
     * Binds each CatchUpProgramDomain into a row. It uses the fragment's icon fetchers, and the
     * rows it creates start playback through the fragment.
     */
    private inner class CatchUpAdapter(context: Context?, data: MutableList<CatchUpProgramDomain>?) :
        BaseRecyclerArrayAdapter<CatchUpProgramDomain, BaseMyCatchUpFragment.CatchUpViewHolder>(context, R.layout.list_item_records, data) {

        private val mContext: Context
        private val epgImageManager: EpgImageManager
        private val mRequestManager: RequestManager
        private val csl: ColorStateList
        private val epgDescription: String

        init {
            // A null context fails here, when the adapter is built, rather than later during a
            // bind.
            mContext = context ?: throw NullPointerException()
            epgImageManager = BaseApp.getInstance().epgImageManager
            mRequestManager = Glide.with(mContext)
            // The color selector and the description label are read once here and reused for every
            // row.
            csl = mRes.getColorStateList(R.color.epg_item_text_selector)
            epgDescription = mRes.getString(R.string.epg_description)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMyCatchUpFragment.CatchUpViewHolder {
            val holder: CatchUpViewHolder
            // Tablet mode uses list_item_records and any other mode uses the phone layout. Both
            // layouts must contain every view id that the holder looks up.
            if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode) {
                holder = CatchUpViewHolder(mInflater.inflate(R.layout.list_item_records, parent, false))
            } else {
                holder = CatchUpViewHolder(mInflater.inflate(R.layout.list_item_records_phone, parent, false))
            }
            return holder
        }

        override fun onBindViewHolder(holder: BaseMyCatchUpFragment.CatchUpViewHolder, position: Int) {

            // A missing item or a null startDate throws during binding, so every domain in the
            // list needs an EPG with a start date.
            val domain = getItem(position) ?: throw NullPointerException()
            holder.catchUpEPGDomaInVh = domain
            val epg = domain.epg
            val channelLogo = domain.channelLogo
            holder.tvDate.text = ATransientFields.DATE_FORMATTER.print(domain.epg.startDate!!.time)
            holder.tvTime.text = ATransientFields.TIME_FORMATTER.print(domain.epg.startDate!!.time)
            // Only tablet rows show the channel name, so only those get tvChannelName colored
            // below.
            if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode) {
                holder.tvChannelName.text = domain.getChannelName()
            }
            holder.tvProgrammName.text = epg.name
            holder.tvRecordAvailableStatus
                .text = mContext.getString(R.string.record_available, domain.catchUpDateTimeString)

            if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode)
                updateTextColors(csl, holder.tvDate, holder.tvTime, holder.tvChannelName, holder.tvProgrammName)
            else
                updateTextColors(csl, holder.tvDate, holder.tvTime, holder.tvProgrammName)

            // A null description becomes an empty string, so the row shows the label followed by a
            // single space.
            var description = ""
            if (epg.description != null) {
                description = epg.description
            }
            setEpgDescription(holder, description)

            // If the logo fails to load, the channel placeholder drawable is shown instead.
            mRequestManager
                .load(mChannelIconFetcher?.fullUrl(channelLogo))
                .error(R.drawable.ic_placeholder_chanel)
                .into(holder.ivChannelLogo)

            // programIconFetcher must already be built by initScreenParams, otherwise binding
            // throws.
            epgImageManager
                .setImageForView(
                    mContext,
                    EPGDomain(epg),
                    programIconFetcher ?: throw NullPointerException(),
                    mRequestManager,
                    holder.ivProgrammScreenshot)
            holder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_placeholder_program))
            // The record icon is hidden on every bind, because recycled rows may come from either
            // state.
            holder.ivRecord.visibility = View.GONE
            // Fresh parameters on each bind make every row match the parent's width and wrap its
            // content's height.
            val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.itemView.layoutParams = params

        }

        // Prefixes the description with the bold label. Phone mode hands text layout to
        // tryFlowText together with the screenshot and record views, and other modes build the
        // span here.
        private fun setEpgDescription(holder: BaseMyCatchUpFragment.CatchUpViewHolder, description: String) {
            val span = StyleSpan(Typeface.BOLD)
            if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
                epgImageManager.tryFlowText(
                    "$epgDescription $description",
                    holder.ivProgramScreen,
                    holder.tvDescriptionFull,
                    holder.addRecordLayout,
                    span)
            } else {
                val str = SpannableString("$epgDescription $description")
                // Bolds only the label. For example, if the label is 11 characters long, the span
                // covers indices 0 to 11 and the space and description stay regular.
                str.setSpan(span, 0, epgDescription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.tvDescriptionFull.text = str
            }
        }

        fun updateTextColors(csl: ColorStateList, vararg tvS: TextView) {
            for (tv in tvS) {
                tv.setTextColor(csl)
            }
        }
    }

    /**
     * An inner class, so a click can reach the fragment's context and playEpgInNewFragment.
     */
    inner class CatchUpViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Set on every bind, so a click always acts on the program currently shown in this row.
         */
        var catchUpEPGDomaInVh: CatchUpProgramDomain? = null

        lateinit var tvDate: TextView
        lateinit var tvTime: TextView
        lateinit var tvChannelName: TextView
        lateinit var tvProgrammName: TextView
        lateinit var tvDescriptionFull: TextView
        lateinit var tvRecordAvailableStatus: TextView
        lateinit var ivChannelLogo: ImageView
        lateinit var ivProgrammScreenshot: ImageView
        lateinit var ivProgramScreen: View
        lateinit var play: View
        lateinit var ivRecord: ImageView
        lateinit var addRecordLayout: View

        init {
            // Each lookup is force-unwrapped, so a layout without one of these ids crashes when
            // the holder is created.
            tvDate = itemView.findViewById<TextView>(R.id.tvDate)!!
            tvTime = itemView.findViewById<TextView>(R.id.tvTime)!!
            tvChannelName = itemView.findViewById<TextView>(R.id.tvChannelName)!!
            tvProgrammName = itemView.findViewById<TextView>(R.id.tvProgrammName)!!
            tvDescriptionFull = itemView.findViewById<TextView>(R.id.tvDescriptionFull)!!
            tvRecordAvailableStatus = itemView.findViewById<TextView>(R.id.tvRecordAvailableDate)!!
            ivChannelLogo = itemView.findViewById<ImageView>(R.id.ivChannelLogo)!!
            ivProgrammScreenshot = itemView.findViewById<ImageView>(R.id.ivProgrammScreenshot)!!
            ivProgramScreen = itemView.findViewById<View>(R.id.ivProgramScreen)!!
            play = itemView.findViewById<View>(R.id.play)!!
            ivRecord = itemView.findViewById<ImageView>(R.id.ivRecord)!!
            addRecordLayout = itemView.findViewById<View>(R.id.addRecordLayout)!!
            itemView.setOnClickListener(this)
            play.setOnClickListener(this)
            addRecordLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Only the play button's id starts playback.
            when (v.id) {
                R.id.play -> playEpg(catchUpEPGDomaInVh)
            }
        }

        /**
         * A null EPG does nothing. Otherwise the program is wrapped in an EPGDomain and checked,
         * with null passed as the second argument, and playback goes to the subclass only when
         * access is granted.
         */
        fun checkAccess(epg: EPG?) {
            epg?.let {
                val epgDomain = EPGDomain(it)
                AccessToContentManager.getAccessToContentForChannel(mContext, null, epgDomain, object : AccessToContentManager.IAccessChannelResult {
                    override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                        playEpgInNewFragment(it)
                    }

                    // A denied check is silently ignored in this class.
                    override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {}
                })
            }
        }

        fun playEpg(catchUpProgramDomain: CatchUpProgramDomain?) {
            checkAccess(catchUpProgramDomain?.epg)
        }
    }

    companion object {

        /**
         * The screen's content description, applied to the toolbar on data updates, on setup and
         * on resume.
         */
        private val toolbarDescription = "catchUpPage"
    }

}
