/*
 * Wraps the navigation Bundle for the details screen as a typed object holding one required
 * argument, the VOD item. fromBundle checks that the item is present and non-null and stores it in
 * a map; the getter, equals, hashCode and toString all work from that single entry.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class VodItemDetailsFragmentArgs {
	/**
	 * The only key ever stored here is "vodItem".
	 */
	public final HashMap arguments = new HashMap();

	/**
	 * Instances come only from fromBundle.
	 */
	private VodItemDetailsFragmentArgs() {
	}

	public static VodItemDetailsFragmentArgs fromBundle(Bundle bundle) {
		VodItemDetailsFragmentArgs __result = new VodItemDetailsFragmentArgs();
		// Sets the class loader so the bundle can rebuild the stored VodItemDataModel.
		bundle.setClassLoader(VodItemDetailsFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("vodItem")) {
			VodItemDataModel vodItem;
			// The check depends only on the declared type, so its result never changes from one
			// bundle to the next.
			if (Parcelable.class.isAssignableFrom(VodItemDataModel.class) || Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
				vodItem = (VodItemDataModel) bundle.get("vodItem");
			} else {
				throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
			}
			// Both a missing key and a stored null are rejected, so getVodItem on an instance from
			// fromBundle never returns null.
			if (vodItem == null) {
				throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
			}
			__result.arguments.put("vodItem", vodItem);
		} else {
			throw new IllegalArgumentException("Required argument \"vodItem\" is missing and does not have an android:defaultValue");
		}
		return __result;
	}

	public final VodItemDataModel getVodItem() {
		return (VodItemDataModel) arguments.get("vodItem");
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		VodItemDetailsFragmentArgs that = (VodItemDetailsFragmentArgs) object;
		// Two instances are equal when both have or both lack the key and their items are equal,
		// or both items are null.
		if (arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
			return false;
		}
		if (getVodItem() != null ? !getVodItem().equals(that.getVodItem()) : that.getVodItem() != null) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		// For example, a null item gives 31, and an item with hash 5 gives 36.
		result = 31 * result + (getVodItem() != null ? getVodItem().hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "VodItemDetailsFragmentArgs{"
				+ "vodItem=" + getVodItem()
				+ "}";
	}
}
