/*
 * Handles the outcome of a profile PIN check for a serial fragment. Once the check passes, it
 * refreshes the fragment's intro view state and then branches on the offer type. "tvod" starts the
 * paid movie directly, while "svod", "avod" and "fvod" run a services loader whose
 * PayResultCallback reports back to the same fragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.text.TextUtils
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.model.CostAndDescription
import tv.caldalin.android.lime.mobile.tasks.ContentByServicesLoader
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils

class ProcessPayCallback(
    private val fragment: BaseNewSerialFragment,
    private val data: CostAndDescription?,
    private val type: String?
) : CheckProfilePin.CheckProfilePinCallbacks {

    override fun onOperationAllowed() {
        // This runs before the type checks, so the intro state changes even when the type matches
        // no branch or a demo-user or blocked-account check below returns early.
        fragment.mIntroViewVodState = IntroViewVodUtils.getIntroViewVodState(
            fragment.costData.metaContentDomain as MovieDomain?, data)
        if (!TextUtils.isEmpty(type) && type == "tvod") {
            if (AccessToContentManager.isBlockedByDemoUser(fragment.mContext) || fragment.isAccountBlocked()) return
            fragment.startPaidMovie()
        } else if (!TextUtils.isEmpty(type) && (type == "svod" || type == "avod" || type == "fvod")) {
            if (AccessToContentManager.isBlockedByDemoUser(fragment.mContext) || fragment.isAccountBlocked()) return
            ContentByServicesLoader(fragment.context, fragment.costData, PayResultCallback(fragment))
                .execute()
        }
    }

    override fun onOperationNotAllowed() {}
}
