/*
 * Binds the purchase screen's product and productsFor from its navigation arguments. When the
 * purchase option is hidden, it shows the demo dialog instead.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import mv.medianet.app.android.R;

public class ProductPurchaseFragment extends CoreProductPurchaseFragment {
    @Override
    public final void onArgumentsBound(Bundle arguments) {
        // Keys missing from the arguments give a null product and NONE mode.
        final ProductPurchaseFragmentArgs args = ProductPurchaseFragmentArgs.fromBundle(arguments);
        product = args.getProduct();
        productsFor = args.getProductsFor();
    }

    @Override
    public final void onPurchaseHidden()
    {
        Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
    }
}
