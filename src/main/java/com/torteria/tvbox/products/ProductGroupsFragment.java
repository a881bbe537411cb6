/*
 * Routes a product clicked on the groups screen. A channel product opens the products-for-content
 * screen in CHANNEL mode for that channel's id, and a plain product opens the purchase screen with
 * this fragment's productsFor.
 */
package com.torteria.tvbox.products;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductGroupsFragment;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductChannelDataModel;
import com.torteria.tvbox.models.ProductDataModel;

public class ProductGroupsFragment extends CoreProductGroupsFragment {
    @Override
    public final void onProductClicked(ProductBaseDataModel product)
    {
        NavDirections directions = null;
        if (product instanceof ProductChannelDataModel) {
            final MainNavGraphDirections.ActionGlobalToProductsForContent nav = MainNavGraphDirections.actionGlobalToProductsForContent();
            // Keys written straight into the arguments map must match the ones
            // ProductsForContentFragmentArgs.fromBundle reads.
            nav.arguments.put("contentId", product.mId);
            nav.arguments.put("productsFor", CoreProductBaseFragment.ProductsFor.CHANNEL);
            directions = nav;
        } else if (product instanceof ProductDataModel) {
            final MainNavGraphDirections.ActionGlobalToProductPurchaseFragment nav = MainNavGraphDirections.actionGlobalToProductPurchaseFragment();
            // The purchase screen reads this value back through
            // ProductPurchaseFragmentArgs.getProduct.
            nav.arguments.put("product", (ProductDataModel) product);
            nav.setProductsFor(productsFor);
            directions = nav;
        }
        // Any other product type leaves directions null, so the click does nothing.
        if (directions != null)
            Navigation.findNavController(requireView()).navigate(directions);
    }
}
