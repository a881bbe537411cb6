package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * TV counterpart of the VOD item details action, with its own action id. vodItem is required.
 */
public class MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * Null is rejected, so the key is set at construction and stays unless it is removed through
     * the public map.
     */
    public MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv(VodItemDataModel vodItemDataModel) {
        if (vodItemDataModel != null) {
            this.arguments.put("vodItem", vodItemDataModel);
            return;
        }
        throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        // There is no fallback value: if the key is missing, the bundle has no vodItem entry.
        if (this.arguments.containsKey("vodItem")) {
            VodItemDataModel vodItemDataModel = (VodItemDataModel) this.arguments.get("vodItem");
            // The Parcelable test uses VodItemDataModel itself, not the runtime type. A null value
            // is also put as a Parcelable.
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
        MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv mainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv = (MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv) obj;
        if (this.arguments.containsKey("vodItem") != mainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv.arguments.containsKey("vodItem")) {
            return false;
        }
        if (getVodItem() == null ? mainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv.getVodItem() != null : !getVodItem().equals(mainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv.getVodItem())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: a null vodItem gives (0 + 31) * 31 = 961, plus the TV action id.
        int hashCode = ((getVodItem() != null ? getVodItem().hashCode() : 0) + 31) * 31;
        return hashCode + R.id.action_global_to_vodItemDetailsFragmentTv;
    }

    @Override
    public final String toString() {
        return "ActionGlobalToVodItemDetailsFragmentTv(actionId=" + R.id.action_global_to_vodItemDetailsFragmentTv + "){vodItem=" + getVodItem() + "}";
    }
}
