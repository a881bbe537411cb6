/*
 * Parses and holds the TV series screen's navigation arguments in a raw HashMap keyed by argument
 * name. fromBundle checks each argument: groupId is optional and defaults to "home", item is
 * required and non-null, and parentColorData is optional and may be null. Typed getters cast
 * entries out of the map. equals, hashCode and toString are built on those getters.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class SeriesFragmentTvArgs
{
  /**
   * Raw map keyed by "groupId", "item" and "parentColorData". After fromBundle all three keys are
   * always present.
   */
  public final HashMap values = new HashMap();

  @SuppressWarnings("unchecked")
  private SeriesFragmentTvArgs()
  {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SeriesFragmentTvArgs fromBundle(@NonNull Bundle bundle)
  {
    SeriesFragmentTvArgs __result = new SeriesFragmentTvArgs();
    // Sets the class loader before reading, so the Parcelable or Serializable values can be
    // rebuilt with the app's classes.
    bundle.setClassLoader(SeriesFragmentTvArgs.class.getClassLoader());
    String groupId;
    if(bundle.containsKey("groupId"))
    {
      groupId = bundle.getString("groupId");
      // A groupId key that is present with a null value is rejected, unlike a missing key, which
      // gets "home".
      if(groupId == null) throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
      __result.values.put("groupId", groupId);
    }
    else __result.values.put("groupId", "home");
    if(!bundle.containsKey("item")) throw new IllegalArgumentException("Required argument \"item\" is missing and does not have an android:defaultValue");
    // The assignability test checks the class, not the value, so it gives the same answer on every
    // call. The cast throws ClassCastException if the bundle holds another type under "item".
    if(Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) || Serializable.class.isAssignableFrom(PlayableItemDataModel.class)) __result.values.put("item", (PlayableItemDataModel) bundle.get("item"));
    else throw new UnsupportedOperationException(PlayableItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    // The item is stored first and then checked, so a null stored value throws here.
    if(__result.values.get("item") == null) throw new IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.");
    // When absent, parentColorData is stored as an explicit null, so the key still exists for
    // equals.
    if(bundle.containsKey("parentColorData"))
    {
      if(Parcelable.class.isAssignableFrom(ColorData.class) || Serializable.class.isAssignableFrom(ColorData.class)) __result.values.put("parentColorData", (ColorData) bundle.get("parentColorData"));
      else throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    }
    else __result.values.put("parentColorData", null);
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public final String getGroupId()
  {
    return (String) values.get("groupId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public final PlayableItemDataModel getItem()
  {
    return (PlayableItemDataModel) values.get("item");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public final ColorData getParentColorData()
  {
    return (ColorData) values.get("parentColorData");
  }

  @SuppressWarnings("unchecked")
  @Override
  public final boolean equals(Object object)
  {
    if(this == object) return true;
    if(object == null || getClass() != object.getClass()) return false;
    SeriesFragmentTvArgs that = (SeriesFragmentTvArgs) object;
    // Key presence is compared before the values, so an explicit null and a missing key count as
    // different.
    if(values.containsKey("groupId") != that.values.containsKey("groupId")) return false;
    if(getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) return false;
    if(values.containsKey("item") != that.values.containsKey("item")) return false;
    if(getItem() != null ? !getItem().equals(that.getItem()) : that.getItem() != null) return false;
    if(values.containsKey("parentColorData") != that.values.containsKey("parentColorData")) return false;
    if(getParentColorData() != null ? !getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() != null) return false;
    return true;
  }

  @Override
  public final int hashCode()
  {
    int result = 1;
    // Standard 31-multiplier combination over the three getters. With all three null the result is
    // 1 → 31 → 961 → 29791.
    result = 31 * result+(getGroupId() != null ? getGroupId().hashCode() : 0);
    result = 31 * result+(getItem() != null ? getItem().hashCode() : 0);
    result = 31 * result+(getParentColorData() != null ? getParentColorData().hashCode() : 0);
    return result;
  }

  @Override
  public final String toString()
  {
    return "SeriesFragmentTvArgs{"+
        "groupId="+getGroupId()+
        ", item="+getItem()+
        ", parentColorData="+getParentColorData()+
        "}";
  }

  @SuppressWarnings("unchecked")
  public SeriesFragmentTvArgs(HashMap values)
  {
    // Copies the given entries without any checks, so this path can create instances that break
    // the non-null rules fromBundle enforces.
    this.values.putAll(values);
  }

  public static final class Builder
  {
    public final HashMap values = new HashMap();

    /**
     * Only the required item is taken and stored, under the same key fromBundle uses. A null item
     * is rejected.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull PlayableItemDataModel item)
    {
      if(item == null) throw new IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.");
      values.put("item", item);
    }
  }
}
