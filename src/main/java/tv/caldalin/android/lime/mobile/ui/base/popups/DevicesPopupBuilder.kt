/*
 * Builds a modal popup that lists devices in a ListView and reports the tapped device to a
 * listener. generatePopup inflates a fixed-width layout and fills it from DeviceWorker, taking
 * either all STB and smart TV devices or only playing STBs, chosen by the constructor flag.
 * generateDevicesPopup instead takes a caller-supplied list and fills the whole screen. Both store
 * the inflated view, the list and the popup in fields, then bind the adapter through initView. The
 * forRemote field, which only generateDevicesPopup sets, picks the row layout and the info text.
 */
package tv.caldalin.android.lime.mobile.ui.base.popups

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.tasks.RemoveDeviceFromGroupAsyncTask
import tv.caldalin.android.sdk.sdp.objects.Device

class DevicesPopupBuilder(private val mContext: Context, private val mListener: IDeviceItemClickListener, private val isFilterOnlyPlayingDevices: Boolean) {

    private var mView: ViewGroup? = null
    private var mListView: ListView? = null
    private var forRemote: Boolean = false

    private var popupWindow: PopupWindow? = null

    interface IDeviceItemClickListener {
        fun onDeviceItemClick(view: View, device: Device)
    }


    /**
     * Returns true before either generate method has run, after a row tap has cleared mListView,
     * or when the adapter has no rows.
     */
    fun isEmpty(): Boolean =
        mListView == null || mListView!!.adapter == null || mListView!!.adapter.isEmpty

    fun generatePopup(): PopupWindow {
        val inflater = LayoutInflater.from(mContext)
        mView = inflater.inflate(R.layout.popup_list_devices, null, false) as ViewGroup
        mListView = mView!!.findViewById<ListView>(android.R.id.list)
        val deviceList = if (!isFilterOnlyPlayingDevices)
            DeviceWorker.getStbAndSmartTvDeviceList()
        else
            DeviceWorker.getOnlyPlayingStbDevices()
        initView(deviceList)
        // The width is 350dp converted to pixels. The final true makes the window focusable.
        popupWindow = PopupWindow(mView, convertDpToPixel(350f, mContext), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        return popupWindow!!
    }

    fun generateDevicesPopup(stbDeviceList: List<Device>): PopupWindow {
        // Nothing sets this back to false, so a later generatePopup on the same instance would
        // still inflate remote rows and show uids.
        forRemote = true
        val inflater = LayoutInflater.from(mContext)
        mView = inflater.inflate(R.layout.popup_list_devices_for_remote, null, false) as ViewGroup
        mListView = mView!!.findViewById<ListView>(android.R.id.list)
        initView(stbDeviceList)
        popupWindow = PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        return popupWindow!!
    }


    private fun initView(data: List<Device>) {
        mListView?.adapter = DevicesAdapter(mContext, data)
        mListView?.onItemClickListener = object : android.widget.AdapterView.OnItemClickListener {
            override fun onItemClick(parent: android.widget.AdapterView<*>?, view: View, position: Int, id: Long) {
                // data is the same list the adapter was built from, so the ListView position
                // indexes it directly. Clearing the fields after dismissing makes isEmpty true
                // until a popup is generated again.
                mListener.onDeviceItemClick(view, data[position])
                popupWindow?.dismiss()
                popupWindow = null
                mListView = null
                mView = null
            }
        }
    }


    private fun convertDpToPixel(dp: Float, context: Context): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Converts dp against a 160 dpi baseline and truncates. For example, densityDpi 480 gives
        // a factor of 3.0, so 350dp becomes 1050 px.
        return (dp * (metrics.densityDpi / 160f)).toInt()
    }


    class ViewHolder {
        internal var tvItem: TextView? = null
        internal var tvInfo: TextView? = null
        internal var btnRemove: ImageView? = null
        internal var ivDevice: ImageView? = null
        var device: Device? = null
        var position: Int = 0
    }

    private inner class DevicesAdapter(context: Context, data: List<Device>) : ArrayAdapter<Device>(context, R.layout.list_item_devices_topbar, data) {
        private val mInflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            // A new row is inflated only when there is nothing to recycle, and its holder is kept
            // in the view's tag. The layout is chosen by forRemote at inflate time.
            if (convertView == null) {
                convertView = if (forRemote)
                    mInflater.inflate(R.layout.list_item_devices_for_remote, parent, false)
                else
                    mInflater.inflate(R.layout.list_item_devices_topbar, parent, false)
                holder = ViewHolder()
                holder.tvItem = convertView!!.findViewById<View>(R.id.tvDeviceName) as TextView
                holder.btnRemove = convertView.findViewById<View>(R.id.btnRemove) as ImageView
                holder.tvInfo = convertView.findViewById<View>(R.id.tvInfo) as TextView
                holder.ivDevice = convertView.findViewById<View>(R.id.ivDevice) as ImageView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val item = getItem(position)
            holder!!.tvItem?.text = item?.terminalName
            if (forRemote)
                holder.tvInfo?.text = item?.uid
            else {
                // TextUtils.isEmpty treats both null and "" as empty, and in either case the row
                // shows the no-content string instead of the formatted now-playing line.
                val nowPlayingText = MediaPositionDomain.getNowPlayingText(context, item)
                if (TextUtils.isEmpty(nowPlayingText))
                    holder.tvInfo?.text = context.getString(R.string.media_position_no_content_available)
                else
                    holder.tvInfo?.text = String.format(context.getString(R.string.now_playing), nowPlayingText)
            }
            holder.device = item
            holder.position = position
            //            fill remove listener
            holder.btnRemove?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping remove dismisses the popup without calling mListener, then starts
                    // the removal task with only the context.
                    popupWindow?.dismiss()
                    val removeDeviceFromGroupAsyncTask = RemoveDeviceFromGroupAsyncTask(context)
                    removeDeviceFromGroupAsyncTask.execute()
                }
            })

            // The icon is chosen by substring checks in order. A type containing "STB", which also
            // covers "OTTSTB", gets the TV icon even if it also contains "ANDROID". "ANDROID" or
            // "IPAD" gets the tablet icon, and anything else the phone icon. A null item throws
            // here.
            if (item!!.deviceType.contains("STB") || item.deviceType.contains("OTTSTB")) {
                holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_tv_1_normal)
            } else if (item.deviceType.contains("ANDROID") || item.deviceType.contains("IPAD")) {
                holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_tablet_1_normal)
            } else
                holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_phone_1_normal)

            return convertView!!
        }
    }

}
