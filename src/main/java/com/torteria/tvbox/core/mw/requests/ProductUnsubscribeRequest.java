/*
 * Ends a product subscription through the middleware's unsubscribe call. The ids and payment
 * method come from the PurchaseRequest constructor, and buildCall supplies the call for that base
 * class.
 */
package com.torteria.tvbox.core.mw.requests;

import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import retrofit2.Call;

/**
 * Ends the subscription of a product.
 */
public class ProductUnsubscribeRequest extends PurchaseRequest {
    public ProductUnsubscribeRequest(RemoteAPI.PuzzlewareService service, CoreProductPurchaseFragment fragment, long productId, long offerId,
                              long accountId, String paymentMethod) {
        super(service, fragment, productId, offerId, accountId, paymentMethod);
    }

    @Override
    public Call<RemoteAPI.PuzzlewareProductSubscribeResp> buildCall() {
        // The answer has the same subscribe response type as ProductSubscribeRequest.
        return service.unsubscribeProduct(productId, offerId, paymentMethod);
    }
}
