/*
 * Holds a group screen's arguments in a raw HashMap keyed by argument name, and rebuilds them from
 * a Bundle. fromBundle reads each of the five keys. It rejects a groupId or groupTemplate that is
 * present but null, and fills defaults for absent keys, so an instance built that way always holds
 * all five entries. The typed getters cast entries back out, and equals, hashCode and toString are
 * all built on those getters. The nested Builder only carries a map that callers fill and pass to
 * the public map constructor.
 */
package com.torteria.tvbox.dranoto;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.models.ColorData;

import java.io.Serializable;
import java.util.HashMap;

public class DranotoFragmentArgs {
	/**
	 * Entries are raw Objects and each getter casts to the type fromBundle stores, so putting
	 * another type under a key fails in that getter with a ClassCastException.
	 */
	public final HashMap values = new HashMap();
	private DranotoFragmentArgs() {
		
	}

	/**
	 * Copies the caller's entries, so later changes to that map do not reach this instance. No
	 * defaults are filled here, so keys the map lacks stay absent.
	 */
	public DranotoFragmentArgs(HashMap argumentsMap) {
		values.putAll(argumentsMap);
	}

	@NonNull
	public static DranotoFragmentArgs fromBundle(@NonNull Bundle bundle) {
		DranotoFragmentArgs __result = new DranotoFragmentArgs();
		// Set before any read so the Bundle unmarshals ColorData with this class's loader.
		bundle.setClassLoader(DranotoFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("groupId")) {
			String groupId;
			groupId = bundle.getString("groupId");
			// A key that is present but holds null is rejected rather than defaulted; only an
			// absent key gets the default below.
			if (groupId == null) {
				throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
			}
			__result.values.put("groupId", groupId);
		} else {
			__result.values.put("groupId", "home");
		}
		if (bundle.containsKey("groupTemplate")) {
			String groupTemplate;
			groupTemplate = bundle.getString("groupTemplate");
			if (groupTemplate == null) {
				throw new IllegalArgumentException("Argument \"groupTemplate\" is marked as non-null but was passed a null value.");
			}
			__result.values.put("groupTemplate", groupTemplate);
		} else {
			__result.values.put("groupTemplate", "row");
		}
		if (bundle.containsKey("isInnerGroup")) {
			boolean isInnerGroup;
			isInnerGroup = bundle.getBoolean("isInnerGroup");
			__result.values.put("isInnerGroup", isInnerGroup);
		} else {
			__result.values.put("isInnerGroup", false);
		}
		if (bundle.containsKey("parentGroupTitle")) {
			String parentGroupTitle;
			parentGroupTitle = bundle.getString("parentGroupTitle");
			// Unlike the two strings above, a null title is accepted and stored as is.
			__result.values.put("parentGroupTitle", parentGroupTitle);
		} else {
			__result.values.put("parentGroupTitle", null);
		}
		if (bundle.containsKey("parentColorData")) {
			ColorData parentColorData;
			// The test depends only on ColorData's declared interfaces, so every call takes the
			// same branch; a stored null comes back through the cast as null.
			if (Parcelable.class.isAssignableFrom(ColorData.class) || Serializable.class.isAssignableFrom(ColorData.class)) {
				parentColorData = (ColorData) bundle.get("parentColorData");
			} else {
				throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
			}
			__result.values.put("parentColorData", parentColorData);
		} else {
			__result.values.put("parentColorData", null);
		}
		return __result;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public ColorData getParentColorData() {
		return (ColorData) values.get("parentColorData");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public String getGroupId() {
		return (String) values.get("groupId");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public String getGroupTemplate() {
		return (String) values.get("groupTemplate");
	}

	@SuppressWarnings("unchecked")
	public boolean isInnerGroup() {
		// Unboxes the stored Boolean, so a map built through the map constructor without this key
		// throws NullPointerException here.
		return (boolean) values.get("isInnerGroup");
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public String getParentGroupTitle() {
		return (String) values.get("parentGroupTitle");
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		DranotoFragmentArgs that = (DranotoFragmentArgs) object;
		// Key presence is compared as well as value, so an instance missing a key differs from one
		// holding that key with a null value.
		if (values.containsKey("groupId") != that.values.containsKey("groupId")) {
			return false;
		}
		if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
			return false;
		}
		if (values.containsKey("groupTemplate") != that.values.containsKey("groupTemplate")) {
			return false;
		}
		if (getGroupTemplate() != null ? !getGroupTemplate().equals(that.getGroupTemplate()) : that.getGroupTemplate() != null) {
			return false;
		}
		if (values.containsKey("isInnerGroup") != that.values.containsKey("isInnerGroup")) {
			return false;
		}
		if (isInnerGroup() != that.isInnerGroup()) {
			return false;
		}
		if (values.containsKey("parentGroupTitle") != that.values.containsKey("parentGroupTitle")) {
			return false;
		}
		if (getParentGroupTitle() != null ? !getParentGroupTitle().equals(that.getParentGroupTitle()) : that.getParentGroupTitle() != null) {
			return false;
		}
		return values.containsKey("parentColorData") == that.values.containsKey("parentColorData")
				&& (getParentColorData() != null ? getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() == null);
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Folds the five getters with multiplier 31. With null strings, false and a null colour it
		// goes 1, 31, 961, 29791, 923521, 28629151.
		result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
		result = 31 * result + (getGroupTemplate() != null ? getGroupTemplate().hashCode() : 0);
		result = 31 * result + (isInnerGroup() ? 1 : 0);
		result = 31 * result + (getParentGroupTitle() != null ? getParentGroupTitle().hashCode() : 0);
		result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DranotoFragmentArgs{"
				+ "groupId=" + getGroupId()
				+ ", groupTemplate=" + getGroupTemplate()
				+ ", isInnerGroup=" + isInnerGroup()
				+ ", parentGroupTitle=" + getParentGroupTitle()
				+ ", parentColorData=" + getParentColorData()
				+ "}";
	}

	public static final class Builder {
		/**
		 * Has no setters: callers put entries into this map and hand it to the DranotoFragmentArgs
		 * map constructor.
		 */
		public final HashMap values = new HashMap();

	}
}
