/*
 * Shows the channels as a drag-sortable list and saves the new order after each drop. Channel
 * cursors arrive through an activity-scoped ViewModel and are swapped into ChannelsAdapter. A drop
 * in the adapter sets the ViewModel's isSortChanged flag. That flag's observer reads the reordered
 * cursor positions, builds ChannelDomain objects with fresh sort weights and hands them to
 * SaveChannelsSortingService. The adapter and icon fetcher are created in onActivityCreated and
 * must exist before any row is bound or either observer fires.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.content.Loader

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mobeta.android.dslv.DragSortListView
import com.mobeta.android.dslv.ResourceDragSortCursorAdapter

import java.util.ArrayList

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.services.SaveChannelsSortingService
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

abstract class BaseSettingsChannelsSortingFragment constructor(iFrame: IFrame) :
        BaseListLoaderFragment<Cursor>(iFrame) {


    private lateinit var channelIconFetcher: IconFetcher
    private lateinit var channelsViewModel: BaseSettingsChannelsSortingViewModel
    private lateinit var channelsAdapter: ChannelsAdapter

    /**
     * Registers the cursor for change notifications on the channel content URI, then shows it in
     * the adapter.
     */
    private val onChannelsRefresh = object : Observer<Cursor> {
        override fun onChanged(channelsCursor: Cursor) {
            channelsCursor.setNotificationUri(mContext.contentResolver, ChannelContract.buildByUri())

            channelsAdapter.swapCursor(channelsCursor)
            channelsAdapter.notifyDataSetChanged()
        }
    }

    private val onChangeSortListener = object : Observer<Boolean> {
        override fun onChanged(isChanged: Boolean) {
            // Only drop() sets this to true.
            if (isChanged) {
                val cursor = channelsAdapter.cursor
                // Cursor row positions in their dragged order; values are read back as cursor
                // positions with moveToPosition below.
                val groupOrders = channelsAdapter.cursorPositions
                val channels = ArrayList<ChannelDomain>(groupOrders.size)

                for (i in groupOrders) {
                    cursor.moveToPosition(groupOrders[i])

                    val channelDomain = ChannelDomain(cursor)
                    // Sort weight derived from the position in the reordered list
                    channelDomain.sortFieldValue = (i + 1) * 10000000
                    channels.add(channelDomain)
                }

                // The whole list with its new weights goes to the service in one intent rather
                // than one per channel.
                mContext.startService(SaveChannelsSortingService.newIntent(mContext, channels))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.settings_act_sorting

        // The ViewModel is scoped to the activity, while both observers are scoped to this
        // fragment and go away with it.
        channelsViewModel = ViewModelProviders.of(activity!!).get(BaseSettingsChannelsSortingViewModel::class.java)
        channelsViewModel.isSortChanged.observe(this, onChangeSortListener)
        channelsViewModel.channels.observe(this, onChannelsRefresh)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(mResIdLayout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must run before the adapter is set, since every bound row loads its logo through
        // channelIconFetcher.
        initScreenParams()

        (listView as DragSortListView).setDragEnabled(true)

        // Observers registered in onCreate deliver only once the fragment is started, which comes
        // after this, so channelsAdapter exists before onChannelsRefresh or onChangeSortListener
        // uses it.
        channelsAdapter = ChannelsAdapter(mContext, mData, true)
        listAdapter = channelsAdapter
    }

    private fun initScreenParams() {
        val resources = resources

        val logoWidth = resources.getDimensionPixelSize(R.dimen.channel_logo_width)
        val logoHeight = resources.getDimensionPixelSize(R.dimen.channel_logo_height)

        channelIconFetcher = IconFetcher.buildItemResize(mContext, logoWidth, logoHeight)
    }

    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<Cursor> {
        // A bare Loader loads nothing; the list content comes from the ViewModel's channels
        // instead.
        return Loader(activity!!)
    }

    inner class ChannelsAdapter(context: Context, channelsCursor: Cursor?, autoRequery: Boolean) :
            ResourceDragSortCursorAdapter(context, R.layout.list_item_channel_sorting, channelsCursor, autoRequery) {

        override fun drop(from: Int, to: Int) {
            super.drop(from, to)

            // Setting the flag triggers onChangeSortListener, which builds and saves the new
            // order.
            channelsViewModel.isSortChanged.value = true

            // Marks that the user has a custom order; the check skips rewriting a flag that is
            // already true.
            if (!PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false)) {
                PreferenceUtils.putBoolean("key_default_channels_sorting_is_missing", true)
            }
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = super.newView(context, cursor, parent)
            val holder = ViewHolder(view)
            view.tag = holder

            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder = view.tag as ViewHolder
            // Alternates backgrounds by cursor row: positions 0 and 2 get normal_0, positions 1
            // and 3 get normal_1.
            val resId = if (cursor.position % 2 == 0)
                R.color.bg_list_item_sorting_normal_0
            else
                R.color.bg_list_item_sorting_normal_1

            view.setBackgroundResource(resId)
            holder.bind(ChannelDomain(cursor))
        }

        inner class ViewHolder internal constructor(view: View) {
            private val ivLock: ImageView = view.findViewById<ImageView>(R.id.ivLock)!!
            private val channelName: TextView = view.findViewById<TextView>(R.id.tvChannelName)!!
            private val channelImage: ImageView = view.findViewById<ImageView>(R.id.ivChannelLogo)!!

            internal fun bind(channelDomain: ChannelDomain) {
                // The lock shows only for channels not available to the current profile.
                ivLock.visibility = if (channelDomain.curProfileAccessory) View.GONE else View.VISIBLE
                channelName.text = channelDomain.channel.name
                // On load failure the placeholder is shown, and the logo is stored in the disk
                // cache with Glide's ALL strategy.
                Glide.with(activity!!)
                        .load(channelIconFetcher.fullUrl(channelDomain.channel.logo))
                        .error(R.drawable.ic_placeholder_chanel)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(channelImage)
            }
        }

    }

}
