/*
 * Runs a product subscribe or unsubscribe request while a spinner is shown, and passes
 * purchaseFragment to that request. onResume picks the request from callType, starts it through
 * the application's middleware object and keeps the returned call. onPause cancels and clears that
 * call, so each resume after a pause starts a fresh request.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.requests.ProductSubscribeRequest;
import com.torteria.tvbox.core.mw.requests.ProductUnsubscribeRequest;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import retrofit2.Call;

/**
 * Shows a spinner while a subscribe or unsubscribe request runs; callType and the ids must be set
 * before onResume runs.
 */
public class ProductPurchaseDialog extends NotificationDialog {

    public enum CallType {
        SUBSCRIBE,
        UNSUBSCRIBE
    }

    public CoreProductPurchaseFragment purchaseFragment;
    public long productId;
    public long offerId;
    /**
     * If this is null, or any value other than the two constants, no request starts and the dialog
     * dismisses itself on resume.
     */
    public CallType callType;

    /**
     * onResume sets this to the running call so that onPause can cancel it.
     */
    public Call pendingCall;

    public ProductPurchaseDialog(String tag, boolean isCancelable) {
        super(tag, isCancelable);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);

        if (callType == CallType.SUBSCRIBE) {
            PuzzlewareMW puzzleware = CoreApplication.instance.puzzleware;
            // With no middleware object the call stays null, and the dismiss below runs. The
            // language parameter is built from the middleware's country, subtitle and audio
            // settings.
            pendingCall = puzzleware != null ? new ProductSubscribeRequest(
                    puzzleware.service,
                    purchaseFragment,
                    productId,
                    puzzleware.userData.customerId,
                    offerId,
                    LangUtils.buildLanguageParam(puzzleware.countryCode, puzzleware.subtitleLang, puzzleware.audioLang, true)
            ).execute() : null;
        } else if (callType == CallType.UNSUBSCRIBE) {
            PuzzlewareMW puzzleware = CoreApplication.instance.puzzleware;
            // unsubscribing passes -1 in place of an offer id
            pendingCall = puzzleware != null ? new ProductUnsubscribeRequest(
                    puzzleware.service,
                    purchaseFragment,
                    productId,
                    puzzleware.userData.customerId,
                    -1,
                    LangUtils.buildLanguageParam(puzzleware.countryCode, puzzleware.subtitleLang, puzzleware.audioLang, true)
            ).execute() : null;
        }

        // no request was started, so there is nothing to wait for
        if (pendingCall == null)
            dismiss();
    }
}
