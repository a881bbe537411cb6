/*
 * Builds the navigation directions for the main graph's global actions and for one player action.
 * Each nested class keeps its arguments in a HashMap keyed by argument name and reports a fixed
 * action id. Its getArguments turns that map into a Bundle, writing defaults for absent optional
 * keys. Static factories exist only for the product purchase and products-for-content actions; the
 * VOD and EPG actions are built directly with their required item, and a null item is rejected at
 * once. Equality compares the class, which keys are present and the values read through the
 * getters, while hashCode combines those values with the action id.
 */
package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.navigation.NavDirections;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import java.io.Serializable;
import java.util.HashMap;
import mv.medianet.app.android.R;

/**
 * The global actions of the main navigation graph (main_nav_graph).
 */
public class MainNavGraphDirections {
    /**
     * Private, so the class is never instantiated and serves only as a holder for the static
     * factories and the nested direction types.
     */
    private MainNavGraphDirections() {
    }

    /**
     * Starts with an empty map, so until arguments are added, getArguments yields a null product
     * and productsFor NONE.
     */
    public static ActionGlobalToProductPurchaseFragment actionGlobalToProductPurchaseFragment() {
        return new ActionGlobalToProductPurchaseFragment(0);
    }

    /**
     * Starts with an empty map, so getArguments yields contentId -1, productsFor NONE and a null
     * product until the map is filled.
     */
    public static ActionGlobalToProductsForContent actionGlobalToProductsForContent() {
        return new ActionGlobalToProductsForContent(0);
    }

    /**
     * Carries one optional boolean, rotateToExit, which reads as false when it was never set.
     */
    public static class ActionGlobalToPlayerFragment implements NavDirections {
        /**
         * Public, so a caller can put "rotateToExit" here directly; whether the key is present
         * decides both the bundle value and the outcome of equals.
         */
        public final HashMap arguments = new HashMap();

        private ActionGlobalToPlayerFragment() {
        }

        /**
         * The int parameter is never read; this constructor only delegates to the private one and
         * leaves the map empty.
         */
        public ActionGlobalToPlayerFragment(int ignored) {
            this();
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            // An explicitly stored value wins; otherwise false is written, so the destination
            // always finds the key. The unboxing cast requires the stored value to be a Boolean.
            if (this.arguments.containsKey("rotateToExit")) {
                bundle.putBoolean("rotateToExit", ((Boolean) this.arguments.get("rotateToExit")).booleanValue());
            } else {
                bundle.putBoolean("rotateToExit", false);
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_global_to_playerFragment;
        }

        /**
         * Null-safe read: an absent key or a null value counts as false, matching the default that
         * getArguments writes.
         */
        public final boolean getRotateToExit() {
            Boolean rotateToExit = (Boolean) this.arguments.get("rotateToExit");
            return rotateToExit != null && rotateToExit.booleanValue();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionGlobalToPlayerFragment that = (ActionGlobalToPlayerFragment) obj;
            // Key presence is compared before the value, so a direction with rotateToExit
            // explicitly false is not equal to one without the key, though both read false.
            if (this.arguments.containsKey("rotateToExit") != that.arguments.containsKey("rotateToExit") || getRotateToExit() != that.getRotateToExit()) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Example: rotateToExit true gives (1 + 31) * 31 = 992 plus the action id; false gives
            // 961 plus the action id.
            return (((getRotateToExit() ? 1 : 0) + 31) * 31) + R.id.action_global_to_playerFragment;
        }

        @Override
        public final String toString() {
            return "ActionGlobalToPlayerFragment(actionId=" + R.id.action_global_to_playerFragment + "){rotateToExit=" + getRotateToExit() + "}";
        }
    }

    /**
     * Carries two optional arguments, product and productsFor, both read back from the map by
     * their getters.
     */
    public static class ActionGlobalToProductPurchaseFragment implements NavDirections {
        public final HashMap arguments = new HashMap();

        private ActionGlobalToProductPurchaseFragment() {
        }

        public ActionGlobalToProductPurchaseFragment(int ignored) {
            this();
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("product")) {
                ProductDataModel productDataModel = (ProductDataModel) this.arguments.get("product");
                // The Parcelable test looks at the declared class, not the value, so a null
                // product always goes through putParcelable. A type that is neither Parcelable nor
                // Serializable fails only here, when the bundle is built, not when the argument
                // was stored.
                if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || productDataModel == null) {
                    bundle.putParcelable("product", (Parcelable) Parcelable.class.cast(productDataModel));
                } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                    bundle.putSerializable("product", (Serializable) Serializable.class.cast(productDataModel));
                } else {
                    throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // An absent product is still written as an explicit null entry, so the key exists
                // in the bundle either way.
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
                // An unset productsFor becomes NONE in the bundle, though getProductsFor still
                // returns null for it.
                bundle.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_global_to_productPurchaseFragment;
        }

        /**
         * Returns null when no product was stored, since the map has no default for it.
         */
        public final ProductDataModel getProduct() {
            return (ProductDataModel) this.arguments.get("product");
        }

        /**
         * Returns the raw map value, so it is null when unset even though the bundle carries NONE;
         * equals and hashCode therefore see null, not NONE.
         */
        public final CoreProductBaseFragment.ProductsFor getProductsFor() {
            return (CoreProductBaseFragment.ProductsFor) this.arguments.get("productsFor");
        }

        /**
         * A null value is rejected with IllegalArgumentException, so this setter never stores
         * null. The product key has no setter here and can only be filled through the public map.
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
            ActionGlobalToProductPurchaseFragment that = (ActionGlobalToProductPurchaseFragment) obj;
            // Each argument is checked in turn, first for key presence and then for value
            // equality, with two null values counted as equal.
            if (this.arguments.containsKey("product") != that.arguments.containsKey("product")) {
                return false;
            }
            if (getProduct() == null ? that.getProduct() != null : !getProduct().equals(that.getProduct())) {
                return false;
            }
            if (this.arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor")) {
                return false;
            }
            if (getProductsFor() == null ? that.getProductsFor() != null : !getProductsFor().equals(that.getProductsFor())) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Example: with both arguments unset this is ((0 + 31) * 31 + 0) * 31 = 29791, and the
            // action id is added afterwards.
            int hashCode = ((((getProduct() != null ? getProduct().hashCode() : 0) + 31) * 31) + (getProductsFor() != null ? getProductsFor().hashCode() : 0)) * 31;
            return hashCode + R.id.action_global_to_productPurchaseFragment;
        }

        @Override
        public final String toString() {
            return "ActionGlobalToProductPurchaseFragment(actionId=" + R.id.action_global_to_productPurchaseFragment + "){product=" + getProduct() + ", productsFor=" + getProductsFor() + "}";
        }
    }

    /**
     * Carries a long contentId that defaults to -1, plus optional productsFor and product entries
     * built the same way as in the purchase action.
     */
    public static class ActionGlobalToProductsForContent implements NavDirections {
        public final HashMap arguments = new HashMap();

        private ActionGlobalToProductsForContent() {
        }

        public ActionGlobalToProductsForContent(int ignored) {
            this();
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("contentId")) {
                // The unboxing cast requires the stored value to be a Long; an Integer put into
                // the map would fail this cast when the bundle is built.
                bundle.putLong("contentId", ((Long) this.arguments.get("contentId")).longValue());
            } else {
                // -1 is written when no content id was stored, the same default that getContentId
                // returns.
                bundle.putLong("contentId", -1);
            }
            if (this.arguments.containsKey("productsFor")) {
                CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor) this.arguments.get("productsFor");
                // Same type-based choice as in the purchase action: null or Parcelable types go
                // through putParcelable, Serializable types through putSerializable, and any other
                // type throws.
                if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || productsFor == null) {
                    bundle.putParcelable("productsFor", (Parcelable) Parcelable.class.cast(productsFor));
                } else if (Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                    bundle.putSerializable("productsFor", (Serializable) Serializable.class.cast(productsFor));
                } else {
                    throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                bundle.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
            }
            if (this.arguments.containsKey("product")) {
                ProductDataModel productDataModel = (ProductDataModel) this.arguments.get("product");
                if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || productDataModel == null) {
                    bundle.putParcelable("product", (Parcelable) Parcelable.class.cast(productDataModel));
                } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                    bundle.putSerializable("product", (Serializable) Serializable.class.cast(productDataModel));
                } else {
                    throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                bundle.putSerializable("product", null);
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_global_to_productsForContent;
        }

        /**
         * Mirrors the bundle default, so an absent or null entry reads as -1.
         */
        public final long getContentId() {
            Long contentId = (Long) this.arguments.get("contentId");
            return contentId != null ? contentId.longValue() : -1;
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
            ActionGlobalToProductsForContent that = (ActionGlobalToProductsForContent) obj;
            // Key presence is compared before the value, so an explicit -1 is not equal to an
            // absent contentId.
            if (this.arguments.containsKey("contentId") != that.arguments.containsKey("contentId") || getContentId() != that.getContentId()) {
                return false;
            }
            if (this.arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor")) {
                return false;
            }
            if (getProductsFor() == null ? that.getProductsFor() != null : !getProductsFor().equals(that.getProductsFor())) {
                return false;
            }
            if (this.arguments.containsKey("product") != that.arguments.containsKey("product")) {
                return false;
            }
            if (getProduct() == null ? that.getProduct() != null : !getProduct().equals(that.getProduct())) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // The long is folded into an int by xor of its two halves. Example with defaults:
            // contentId -1 folds to 0, and null productsFor and product give ((31 * 31) * 31) * 31
            // = 923521 before the action id is added.
            int hashCode = (((((((int) (getContentId() ^ (getContentId() >>> 32))) + 31) * 31) + (getProductsFor() != null ? getProductsFor().hashCode() : 0)) * 31) + (getProduct() != null ? getProduct().hashCode() : 0)) * 31;
            return hashCode + R.id.action_global_to_productsForContent;
        }

        @Override
        public final String toString() {
            return "ActionGlobalToProductsForContent(actionId=" + R.id.action_global_to_productsForContent + "){contentId=" + getContentId() + ", productsFor=" + getProductsFor() + ", product=" + getProduct() + "}";
        }
    }

    /**
     * Requires a VOD item at construction; there is no constructor without it and no factory
     * method for this action.
     */
    public static class ActionGlobalToVodItemDetailsFragment implements NavDirections {
        public final HashMap arguments = new HashMap();

        /**
         * Rejects null with IllegalArgumentException, so a direction built through this
         * constructor always holds the vodItem key.
         */
        public ActionGlobalToVodItemDetailsFragment(VodItemDataModel vodItemDataModel) {
            if (vodItemDataModel != null) {
                this.arguments.put("vodItem", vodItemDataModel);
                return;
            }
            throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            // The constructor always stores the key, so this branch is taken unless the public map
            // was changed. There is no default else branch, so a removed key leaves the bundle
            // without vodItem.
            if (this.arguments.containsKey("vodItem")) {
                VodItemDataModel vodItemDataModel = (VodItemDataModel) this.arguments.get("vodItem");
                if (Parcelable.class.isAssignableFrom(VodItemDataModel.class) || vodItemDataModel == null) {
                    bundle.putParcelable("vodItem", (Parcelable) Parcelable.class.cast(vodItemDataModel));
                } else if (Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
                    bundle.putSerializable("vodItem", (Serializable) Serializable.class.cast(vodItemDataModel));
                } else {
                    throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_global_to_vodItemDetailsFragment;
        }

        /**
         * Returns the item stored by the constructor, or null only if the public map was changed
         * afterwards.
         */
        public final VodItemDataModel getVodItem() {
            return (VodItemDataModel) this.arguments.get("vodItem");
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionGlobalToVodItemDetailsFragment that = (ActionGlobalToVodItemDetailsFragment) obj;
            if (this.arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
                return false;
            }
            if (getVodItem() == null ? that.getVodItem() != null : !getVodItem().equals(that.getVodItem())) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Example: an item hash h gives (h + 31) * 31, and the action id is then added.
            int hashCode = ((getVodItem() != null ? getVodItem().hashCode() : 0) + 31) * 31;
            return hashCode + R.id.action_global_to_vodItemDetailsFragment;
        }

        @Override
        public final String toString() {
            return "ActionGlobalToVodItemDetailsFragment(actionId=" + R.id.action_global_to_vodItemDetailsFragment + "){vodItem=" + getVodItem() + "}";
        }
    }

    /**
     * Has the same argument handling as the non-TV VOD action; only the action id differs, so two
     * such directions with equal items still hash differently across the two classes.
     */
    public static class ActionGlobalToVodItemDetailsFragmentTv implements NavDirections {
        public final HashMap arguments = new HashMap();

        public ActionGlobalToVodItemDetailsFragmentTv(VodItemDataModel vodItemDataModel) {
            if (vodItemDataModel != null) {
                this.arguments.put("vodItem", vodItemDataModel);
                return;
            }
            throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            // Same type-based choice as the non-TV variant, and likewise no default if the key is
            // absent.
            if (this.arguments.containsKey("vodItem")) {
                VodItemDataModel vodItemDataModel = (VodItemDataModel) this.arguments.get("vodItem");
                if (Parcelable.class.isAssignableFrom(VodItemDataModel.class) || vodItemDataModel == null) {
                    bundle.putParcelable("vodItem", (Parcelable) Parcelable.class.cast(vodItemDataModel));
                } else if (Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
                    bundle.putSerializable("vodItem", (Serializable) Serializable.class.cast(vodItemDataModel));
                } else {
                    throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_global_to_vodItemDetailsFragmentTv;
        }

        public final VodItemDataModel getVodItem() {
            return (VodItemDataModel) this.arguments.get("vodItem");
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionGlobalToVodItemDetailsFragmentTv that = (ActionGlobalToVodItemDetailsFragmentTv) obj;
            if (this.arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
                return false;
            }
            if (getVodItem() == null ? that.getVodItem() != null : !getVodItem().equals(that.getVodItem())) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Example: an item hash h gives (h + 31) * 31 plus this class's own action id.
            int hashCode = ((getVodItem() != null ? getVodItem().hashCode() : 0) + 31) * 31;
            return hashCode + R.id.action_global_to_vodItemDetailsFragmentTv;
        }

        @Override
        public final String toString() {
            return "ActionGlobalToVodItemDetailsFragmentTv(actionId=" + R.id.action_global_to_vodItemDetailsFragmentTv + "){vodItem=" + getVodItem() + "}";
        }
    }

    /**
     * Requires an EPG item at construction and stores it under "epgItem"; null is rejected with
     * IllegalArgumentException.
     */
    public static class ActionPlayerToTabletEpgDetailsFragment implements NavDirections {
        public final HashMap arguments = new HashMap();

        public ActionPlayerToTabletEpgDetailsFragment(EpgCacDataModel epgCacDataModel) {
            if (epgCacDataModel != null) {
                this.arguments.put("epgItem", epgCacDataModel);
                return;
            }
            throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
        }

        @Override
        public final Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("epgItem")) {
                // The stored value is cast to EpgDataModel here and in getEpgItem, so the bundle
                // can be built only when the object given to the constructor is an EpgDataModel.
                EpgDataModel epgDataModel = (EpgDataModel) this.arguments.get("epgItem");
                if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgDataModel == null) {
                    bundle.putParcelable("epgItem", (Parcelable) Parcelable.class.cast(epgDataModel));
                } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
                    bundle.putSerializable("epgItem", (Serializable) Serializable.class.cast(epgDataModel));
                } else {
                    throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        @Override
        public final int getActionId() {
            return R.id.action_player_to_tabletEpgDetailsFragment;
        }

        /**
         * Uses the same EpgDataModel cast as getArguments, so it returns the constructor's object
         * when that cast succeeds.
         */
        public final EpgDataModel getEpgItem() {
            return (EpgDataModel) this.arguments.get("epgItem");
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionPlayerToTabletEpgDetailsFragment that = (ActionPlayerToTabletEpgDetailsFragment) obj;
            if (this.arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem")) {
                return false;
            }
            if (getEpgItem() == null ? that.getEpgItem() != null : !getEpgItem().equals(that.getEpgItem())) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            int hashCode = ((getEpgItem() != null ? getEpgItem().hashCode() : 0) + 31) * 31;
            // Example: an item hash h gives (h + 31) * 31 plus the player-to-EPG action id,
            // following the same scheme as the other single-argument directions.
            return hashCode + R.id.action_player_to_tabletEpgDetailsFragment;
        }

        @Override
        public final String toString() {
            return "ActionPlayerToTabletEpgDetailsFragment(actionId=" + R.id.action_player_to_tabletEpgDetailsFragment + "){epgItem=" + getEpgItem() + "}";
        }
    }
}
