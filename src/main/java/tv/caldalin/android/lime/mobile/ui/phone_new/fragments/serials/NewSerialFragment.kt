/*
 * A serial-details fragment for the phone UI that keeps all of its behaviour in
 * BaseNewSerialFragment. Its two factories store a MetaContent, and optionally a playback position
 * and a continue-watching flag, as arguments built by the base class. onCreate swaps in the phone
 * layout id. The payment and purchase handlers are redeclared only to carry Otto's @Subscribe
 * annotation, and each one forwards to the base handler.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials

import android.os.Bundle

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseNewSerialFragment
import tv.caldalin.android.sdk.sdp.objects.MetaContent

class NewSerialFragment : BaseNewSerialFragment() {

    companion object {
        /**
         * Builds the fragment for a serial with no resume position.
         */
        fun newInstance(metaContent: MetaContent) =
                NewSerialFragment().apply {
                    arguments = BaseNewSerialFragment.initArgs(metaContent)
                }

        /**
         * Carries a media position and a flag marking entry from continue-watching, both passed
         * through to the base arguments.
         */
        fun newInstance(metaContent: MetaContent, mediaPosition: Long, fromContinueWatching: Boolean) =
                NewSerialFragment().apply {
                    arguments = BaseNewSerialFragment.initArgs(metaContent, mediaPosition, fromContinueWatching)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so that the phone layout replaces whatever value the base class
        // holds.
        resLayoutId = R.layout.fragment_phone_new_serial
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

}
