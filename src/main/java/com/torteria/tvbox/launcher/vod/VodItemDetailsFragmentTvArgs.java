/*
 * Reads this screen's navigation arguments from a Bundle into a map and exposes the single
 * required vodItem. fromBundle is the only way to create one, so every instance holds a non-null
 * vodItem; equality, hash and text form depend on that value alone.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class VodItemDetailsFragmentTvArgs
{
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private VodItemDetailsFragmentTvArgs()
    {
    }

    @SuppressWarnings("unchecked")
    public static VodItemDetailsFragmentTvArgs fromBundle(@NonNull Bundle bundle)
    {
        VodItemDetailsFragmentTvArgs __result = new VodItemDetailsFragmentTvArgs();
        // Setting the class loader first lets the bundle rebuild the stored model object when it
        // is read.
        bundle.setClassLoader(VodItemDetailsFragmentTvArgs.class.getClassLoader());
        if(bundle.containsKey("vodItem"))
        {
            // A model that is neither Parcelable nor Serializable fails here rather than at the
            // cast.
            if(Parcelable.class.isAssignableFrom(VodItemDataModel.class) || Serializable.class.isAssignableFrom(VodItemDataModel.class))
                __result.arguments.put("vodItem", (VodItemDataModel) bundle.get("vodItem"));
            else throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
        else
            throw new IllegalArgumentException("Required argument \"vodItem\" is missing and does not have an android:defaultValue");
        // A key that is present but null is rejected too.
        if(__result.arguments.get("vodItem") == null)
            throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
        return __result;
    }

    public VodItemDataModel getVodItem()
    {
        return (VodItemDataModel) arguments.get("vodItem");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object)
    {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        VodItemDetailsFragmentTvArgs that = (VodItemDetailsFragmentTvArgs) object;
        // Key presence is compared before values, so a missing key and a key mapped to null are
        // unequal.
        if(arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem"))
            return false;
        if(getVodItem() != null ? !getVodItem().equals(that.getVodItem()) : that.getVodItem() != null)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        // Starts at 1 and mixes in the item's hash, or 0 for null.
        result = 31 * result + (getVodItem() != null ? getVodItem().hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VodItemDetailsFragmentTvArgs{" +
                "vodItem=" + getVodItem() +
                "}";
    }
}
