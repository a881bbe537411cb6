package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Navigation action to the product purchase destination. Both arguments are optional and get
 * defaults when the bundle is built.
 */
public class MainNavGraphDirections$ActionGlobalToProductPurchaseFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    private MainNavGraphDirections$ActionGlobalToProductPurchaseFragment() {
    }

    public MainNavGraphDirections$ActionGlobalToProductPurchaseFragment(int ignored) {
        this();
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("product")) {
            ProductDataModel productDataModel = (ProductDataModel) this.arguments.get("product");
            // The Parcelable test is on the declared class, not the runtime value. A null value
            // also takes this branch and is stored as a null Parcelable.
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || productDataModel == null) {
                bundle.putParcelable("product", (Parcelable) Parcelable.class.cast(productDataModel));
            } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                bundle.putSerializable("product", (Serializable) Serializable.class.cast(productDataModel));
            } else {
                // Reached only when ProductDataModel implements neither Parcelable nor
                // Serializable.
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // An unset product is written as an explicit null, so the key is in the bundle either
            // way.
            bundle.putSerializable("product", null);
        }
        if (this.arguments.containsKey("productsFor")) {
            CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor) this.arguments.get("productsFor");
            if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || productsFor == null) {
                bundle.putParcelable("productsFor", (Parcelable) Parcelable.class.cast(productsFor));
            } else if (Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                bundle.putSerializable("productsFor", (Serializable) Serializable.class.cast(productsFor));
            } else {
                throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // An unset productsFor is sent as ProductsFor.NONE, though getProductsFor still
            // returns null for it.
            bundle.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_global_to_productPurchaseFragment;
    }

    public final ProductDataModel getProduct() {
        return (ProductDataModel) this.arguments.get("product");
    }

    public final CoreProductBaseFragment.ProductsFor getProductsFor() {
        return (CoreProductBaseFragment.ProductsFor) this.arguments.get("productsFor");
    }

    /**
     * Null is rejected here. Product has no setter in this class and gets into arguments only
     * through the public map.
     */
    public final void setProductsFor(CoreProductBaseFragment.ProductsFor productsFor) {
        if (productsFor != null) {
            this.arguments.put("productsFor", productsFor);
            return;
        }
        throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToProductPurchaseFragment mainNavGraphDirections$ActionGlobalToProductPurchaseFragment = (MainNavGraphDirections$ActionGlobalToProductPurchaseFragment) obj;
        // Presence of each key is compared before its value, so a key holding null is not equal to
        // a missing key.
        if (this.arguments.containsKey("product") != mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.arguments.containsKey("product")) {
            return false;
        }
        if (getProduct() == null ? mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.getProduct() != null : !getProduct().equals(mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.getProduct())) {
            return false;
        }
        if (this.arguments.containsKey("productsFor") != mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.arguments.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() == null ? mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.getProductsFor() != null : !getProductsFor().equals(mainNavGraphDirections$ActionGlobalToProductPurchaseFragment.getProductsFor())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: with both arguments unset, ((0 + 31) * 31 + 0) * 31 = 29791, then the action id
        // is added.
        int hashCode = ((((getProduct() != null ? getProduct().hashCode() : 0) + 31) * 31) + (getProductsFor() != null ? getProductsFor().hashCode() : 0)) * 31;
        return hashCode + R.id.action_global_to_productPurchaseFragment;
    }

    @Override
    public final String toString() {
        return "ActionGlobalToProductPurchaseFragment(actionId=" + R.id.action_global_to_productPurchaseFragment + "){product=" + getProduct() + ", productsFor=" + getProductsFor() + "}";
    }
}
