package com.torteria.tvbox.core.mw.requests;

import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import retrofit2.Call;

/**
 * Buys a product with one of its purchase options (the middleware answers whether it is paid).
 */
public class ProductSubscribeRequest extends PurchaseRequest {
    public ProductSubscribeRequest(RemoteAPI.PuzzlewareService service, CoreProductPurchaseFragment fragment, long productId, long offerId,
                              long accountId, String paymentMethod) {
        super(service, fragment, productId, offerId, accountId, paymentMethod);
    }

    @Override
    public Call<RemoteAPI.PuzzlewareProductSubscribeResp> buildCall() {
        return service.subscribeProduct(productId, offerId, accountId, paymentMethod);
    }
}
