/*
 * Reads the purchase screen's navigation arguments from a Bundle into a map. fromBundle checks and
 * stores a product, which may be null, and a non-null productsFor mode that defaults to NONE, and
 * the typed getters read them back. equals, hashCode and toString work on those two values, so
 * instances built from equal bundles compare equal.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class ProductPurchaseFragmentArgs {
    /**
     * fromBundle puts both keys even when the bundle lacks them, so the key-presence checks in
     * equals match for any two instances it builds.
     */
    public final HashMap values = new HashMap();

    private ProductPurchaseFragmentArgs() {
    }

    public static ProductPurchaseFragmentArgs fromBundle(Bundle bundle) {
        ProductPurchaseFragmentArgs __result = new ProductPurchaseFragmentArgs();
        // Setting the class loader lets the Bundle unparcel ProductDataModel and the enum with the
        // app's classes.
        bundle.setClassLoader(ProductPurchaseFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("product")) {
            // The Parcelable or Serializable test runs on the class, not on the value. A type that
            // passes neither makes any bundle holding the key throw UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                __result.values.put("product", (ProductDataModel) bundle.get("product"));
            } else {
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            __result.values.put("product", null);
        }
        if (bundle.containsKey("productsFor")) {
            if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                // A key that is present with a null value is rejected, while an absent key falls
                // back to NONE.
                CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor) bundle.get("productsFor");
                if (productsFor == null) {
                    throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
                }
                __result.values.put("productsFor", productsFor);
            } else {
                throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            __result.values.put("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
        }
        return __result;
    }

    public final ProductDataModel getProduct() {
        return (ProductDataModel) values.get("product");
    }

    public final CoreProductBaseFragment.ProductsFor getProductsFor() {
        return (CoreProductBaseFragment.ProductsFor) values.get("productsFor");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ProductPurchaseFragmentArgs that = (ProductPurchaseFragmentArgs) object;
        if (values.containsKey("product") != that.values.containsKey("product")) {
            return false;
        }
        // Products are compared with equals, and the check copes with null on either side.
        if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null) {
            return false;
        }
        if (values.containsKey("productsFor") != that.values.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        // Standard 31-multiplier fold: with both values null the result is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);
        result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "ProductPurchaseFragmentArgs{"
                + "product=" + getProduct()
                + ", productsFor=" + getProductsFor()
                + "}";
    }
}
