/*
 * Parses the products-for-content screen's navigation arguments from a Bundle into a map.
 * contentId defaults to -1, productsFor must be non-null and defaults to NONE, and product may be
 * null. Typed getters read the map back, and equals, hashCode and toString cover all three values
 * in that same order.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class ProductsForContentFragmentArgs {
    /**
     * fromBundle fills all three keys, so getContentId's unboxing never meets a missing value for
     * instances it builds.
     */
    public final HashMap values = new HashMap();

    private ProductsForContentFragmentArgs() {
    }

    public static ProductsForContentFragmentArgs fromBundle(Bundle bundle) {
        ProductsForContentFragmentArgs __result = new ProductsForContentFragmentArgs();
        bundle.setClassLoader(ProductsForContentFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("contentId")) {
            // getLong returns 0 when the key holds a value that is not a long, unlike the -1 used
            // when the key is absent.
            __result.values.put("contentId", bundle.getLong("contentId"));
        } else {
            // A bundle without contentId yields -1 from getContentId.
            __result.values.put("contentId", -1L);
        }
        if (bundle.containsKey("productsFor")) {
            if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                // A productsFor key that is present but null is rejected with
                // IllegalArgumentException. Only an absent key falls back to NONE.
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
        if (bundle.containsKey("product")) {
            // The Parcelable or Serializable test checks the class, not the stored value, and a
            // null product is stored as it is.
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                __result.values.put("product", (ProductDataModel) bundle.get("product"));
            } else {
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            __result.values.put("product", null);
        }
        return __result;
    }

    public final long getContentId() {
        return (Long) values.get("contentId");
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
        ProductsForContentFragmentArgs that = (ProductsForContentFragmentArgs) object;
        if (values.containsKey("contentId") != that.values.containsKey("contentId")) {
            return false;
        }
        // contentId is a primitive long, so it is compared with != rather than equals.
        if (getContentId() != that.getContentId()) {
            return false;
        }
        if (values.containsKey("productsFor") != that.values.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null) {
            return false;
        }
        // Product presence and value are checked last, in the same key order fromBundle uses.
        if (values.containsKey("product") != that.values.containsKey("product")) {
            return false;
        }
        if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        // Folds the long's high and low halves into an int. For contentId -1, -1 ^ (-1 >>> 32) is
        // 0xFFFFFFFF00000000, whose low 32 bits are 0, so result becomes 31 after this step.
        result = 31 * result + (int) (getContentId() ^ (getContentId() >>> 32));
        result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);
        // Reordering these steps changes the hash values, though equal instances still hash
        // equally.
        result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "ProductsForContentFragmentArgs{"
                + "contentId=" + getContentId()
                + ", productsFor=" + getProductsFor()
                + ", product=" + getProduct()
                + "}";
    }
}
