/*
 * Tablet form of the serial screen built on BaseNewSerialFragment: it swaps in a tablet layout,
 * sizes the image fetchers for season and movie art, and places the movie player over the main
 * panel. The panel's first layout pass switches the player to manual positioning, sizes it to the
 * panel width and the background player's height, then shows it at preview size. onDestroy turns
 * manual positioning off again.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseNewSerialFragment
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.sdk.sdp.objects.MetaContent

class NewSerialFragment : BaseNewSerialFragment() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate and before onCreateView, where the base inflates this layout.
        resLayoutId = R.layout.fragment_new_serial_tablet
    }

    protected override fun initScreenParams() {
        val res = resources
        val w = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val h = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height)

        val wAct: Int
        val hAct: Int

        // Season images use a fixed 215 by 119 dp crop, converted to pixels for this activity and
        // truncated by toInt. Movie images use dimension resources that are already in pixels.
        wAct = DpPxUtils.convertDpToPixel(215f, activity).toInt()
        hAct = DpPxUtils.convertDpToPixel(119f, activity).toInt()


        seasonScreenFetcher = IconFetcher.buildItemCrop(activity, wAct, hAct)

        movieScreenFetcher = IconFetcher.buildItemCrop(activity, w, h)
    }

    override fun onDestroy() {
        // Undoes the manual positioning switched on in the layout listener before the base tears
        // down.
        controlLimeMoviePlayer!!.setIsPositionPlayerManually(false)
        super.onDestroy()
    }

    @Subscribe
    override fun onVodBuySuccessEvent(event: ByVodMovieSuccessEvent) {
        super.onVodBuySuccessEvent(event)
    }

    @Subscribe
    override fun onSuccessPay(event: SuccessPayEvent?) {
        super.onSuccessPay(event)
    }

    @Subscribe
    override fun onPurchaseError(event: PurchaseErrorEvent?) {
        super.onPurchaseError(event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Assigns the lateinit panel; reading it before onCreateView throws.
        mainPanel = v!!.findViewById<LinearLayout>(R.id.mainPanel)!!
        mainPanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                controlLimeMoviePlayer!!.setIsPositionPlayerManually(true)
                controlLimeMoviePlayer!!.setPlayerWidth(right - left)
                controlLimeMoviePlayer!!.setPlayerHeight(bgPlayer.layoutParams.height)
                controlLimeMoviePlayer!!.toPreviewSize()
                // Removing itself limits the sizing to the first layout change, so later relayouts
                // do not reposition the player.
                mainPanel.removeOnLayoutChangeListener(this)
            }
        })
        return v
    }

    companion object {
        fun newInstance(metaContent: MetaContent): NewSerialFragment {
            val fragment = NewSerialFragment()
            fragment.arguments = BaseNewSerialFragment.initArgs(metaContent)
            return fragment
        }

        fun newInstance(metaContent: MetaContent, mediaPosition: Long, fromContinueWatching: Boolean): NewSerialFragment {
            val fragment = NewSerialFragment()
            fragment.arguments = BaseNewSerialFragment.initArgs(metaContent, mediaPosition, fromContinueWatching)
            return fragment
        }
    }

    lateinit var mainPanel: LinearLayout
}
