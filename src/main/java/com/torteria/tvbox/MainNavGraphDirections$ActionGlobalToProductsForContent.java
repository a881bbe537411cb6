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
 * Navigation action to the products-for-content destination, with three optional arguments:
 * contentId, productsFor and product.
 */
public class MainNavGraphDirections$ActionGlobalToProductsForContent implements NavDirections {
    public final HashMap arguments = new HashMap();

    private MainNavGraphDirections$ActionGlobalToProductsForContent() {
    }

    public MainNavGraphDirections$ActionGlobalToProductsForContent(int ignored) {
        this();
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("contentId")) {
            // The stored value must be a Long. An Integer put into arguments fails this cast with
            // ClassCastException.
            bundle.putLong("contentId", ((Long) this.arguments.get("contentId")).longValue());
        } else {
            // An unset contentId is sent as -1.
            bundle.putLong("contentId", -1);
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
            // An unset productsFor is sent as ProductsFor.NONE, while getProductsFor still returns
            // null for it.
            bundle.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
        }
        if (this.arguments.containsKey("product")) {
            ProductDataModel productDataModel = (ProductDataModel) this.arguments.get("product");
            // The check is on the declared class, and null values also go through putParcelable.
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || productDataModel == null) {
                bundle.putParcelable("product", (Parcelable) Parcelable.class.cast(productDataModel));
            } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                bundle.putSerializable("product", (Serializable) Serializable.class.cast(productDataModel));
            } else {
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // An unset product is sent as an explicit null under its key.
            bundle.putSerializable("product", null);
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_global_to_productsForContent;
    }

    public final long getContentId() {
        return ((Long) this.arguments.get("contentId")).longValue();
    }

    public final CoreProductBaseFragment.ProductsFor getProductsFor() {
        return (CoreProductBaseFragment.ProductsFor) this.arguments.get("productsFor");
    }

    public final ProductDataModel getProduct() {
        return (ProductDataModel) this.arguments.get("product");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToProductsForContent mainNavGraphDirections$ActionGlobalToProductsForContent = (MainNavGraphDirections$ActionGlobalToProductsForContent) obj;
        // Each argument must match both in key presence and in value. A key holding null differs
        // from an absent key.
        if (this.arguments.containsKey("contentId") != mainNavGraphDirections$ActionGlobalToProductsForContent.arguments.containsKey("contentId") || getContentId() != mainNavGraphDirections$ActionGlobalToProductsForContent.getContentId()) {
            return false;
        }
        if (this.arguments.containsKey("productsFor") != mainNavGraphDirections$ActionGlobalToProductsForContent.arguments.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() == null ? mainNavGraphDirections$ActionGlobalToProductsForContent.getProductsFor() != null : !getProductsFor().equals(mainNavGraphDirections$ActionGlobalToProductsForContent.getProductsFor())) {
            return false;
        }
        if (this.arguments.containsKey("product") != mainNavGraphDirections$ActionGlobalToProductsForContent.arguments.containsKey("product")) {
            return false;
        }
        if (getProduct() == null ? mainNavGraphDirections$ActionGlobalToProductsForContent.getProduct() != null : !getProduct().equals(mainNavGraphDirections$ActionGlobalToProductsForContent.getProduct())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // contentId is folded to an int as value ^ (value >>> 32), the same as Long.hashCode.
        // Example: contentId 5 with the other two null gives ((36 * 31 + 0) * 31 + 0) * 31 =
        // 1072476, plus the action id.
        int hashCode = (((((((int) (getContentId() ^ (getContentId() >>> 32))) + 31) * 31) + (getProductsFor() != null ? getProductsFor().hashCode() : 0)) * 31) + (getProduct() != null ? getProduct().hashCode() : 0)) * 31;
        return hashCode + R.id.action_global_to_productsForContent;
    }

    @Override
    public final String toString() {
        return "ActionGlobalToProductsForContent(actionId=" + R.id.action_global_to_productsForContent + "){contentId=" + getContentId() + ", productsFor=" + getProductsFor() + ", product=" + getProduct() + "}";
    }
}
