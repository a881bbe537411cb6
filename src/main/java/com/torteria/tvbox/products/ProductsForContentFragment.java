/*
 * Lists products for one piece of content and sends the chosen or auto-selected product to the
 * purchase screen. onArgumentsBound loads contentId and productsFor. onAutoSelectProduct and
 * onClick both build purchase arguments and go through navigateToPurchase, which removes this
 * screen from the back stack in auto-select modes. Demo users who click get the demo dialog
 * instead.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductsForContentFragment;
import com.torteria.tvbox.models.ProductDataModel;

import mv.medianet.app.android.R;

public class ProductsForContentFragment extends CoreProductsForContentFragment {
    @Override
    public final void onArgumentsBound(Bundle arguments) {
        ProductsForContentFragmentArgs args = ProductsForContentFragmentArgs.fromBundle(arguments);
        // contentId is -1 when the arguments carry none.
        productId = args.getContentId();
        productsFor = args.getProductsFor();
    }

    @Override
    public final void onAutoSelectProduct(ProductDataModel product)
    {
        final MainNavGraphDirections.ActionGlobalToProductPurchaseFragment nav = MainNavGraphDirections.actionGlobalToProductPurchaseFragment();
        nav.arguments.put("product", product);
        nav.setProductsFor(productsFor);
        navigateToPurchase(nav);
    }

    /**
     * Only the bundle inside directions is used, so callers must pass an
     * ActionGlobalToProductPurchaseFragment or the cast throws ClassCastException.
     */
    public final void navigateToPurchase(NavDirections directions)
    {
        final NavOptions navOptions;
        // Auto-selected purchases replace this screen in the back stack
        if (productsFor == CoreProductBaseFragment.ProductsFor.S_VOD_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.T_VOD_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.CHANNEL_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.SESSIONS_AUTO_SELECT) {
            final NavOptions.Builder builder = new NavOptions.Builder();
            // Popping inclusively up to productsForContentFragment means Back from the purchase
            // screen skips this list. The last false leaves its state unsaved.
            builder.setPopUpTo(R.id.productsForContentFragment, true, false);
            navOptions = builder.build();
        } else {
            // With no options the purchase screen is pushed on top, and Back returns here.
            navOptions = null;
        }
        Navigation.findNavController(requireView())
                .navigate(R.id.action_global_to_productPurchaseFragment, ((MainNavGraphDirections.ActionGlobalToProductPurchaseFragment) directions).getArguments(), navOptions);
    }

    @Override
    public final void onClick(View view) {
        // The demo check comes first, so a click from a demo user never reaches
        // navigateToPurchase.
        if (CoreApplication.instance.isDemoUser()) {
            Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
        } else {
            final MainNavGraphDirections.ActionGlobalToProductPurchaseFragment nav = MainNavGraphDirections.actionGlobalToProductPurchaseFragment();
            nav.arguments.put("product", selectedProduct);
            nav.setProductsFor(productsFor);
            navigateToPurchase(nav);
        }
    }
}
