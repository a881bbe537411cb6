/*
 * Describes the navigation action from the item details screen to the similar items screen.
 * Callers get an instance from the static factory, fill its public arguments map, and the
 * navigation component reads getActionId and getArguments. Any key missing from the map is written
 * to the Bundle with a default. The getters read only the map, so for unset keys they return null
 * instead of those defaults.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.ColorData;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Holds only the factory; the private constructor blocks instances.
 */
public class VodItemDetailsFragmentTvDirections
{
    private VodItemDetailsFragmentTvDirections()
    {
    }

    @NonNull
    public static VodItemDetailsFragmentTvDirections.ActionVodItemToSimilarVodTvFragment actionVodItemToSimilarVodTvFragment()
    {
        return new VodItemDetailsFragmentTvDirections.ActionVodItemToSimilarVodTvFragment();
    }

    public static class ActionVodItemToSimilarVodTvFragment implements NavDirections
    {
        /**
         * Keys are groupId, groupTemplate, isInnerGroup, parentGroupTitle and parentColorData.
         * Values are cast when read, so one of the wrong type throws ClassCastException there.
         */
        public final HashMap arguments = new HashMap();

        private ActionVodItemToSimilarVodTvFragment()
        {
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments()
        {
            Bundle __result = new Bundle();
            if(arguments.containsKey("groupId"))
                __result.putString("groupId", (String) arguments.get("groupId"));
            else
                __result.putString("groupId", "vod");
            if(arguments.containsKey("groupTemplate"))
                __result.putString("groupTemplate", (String) arguments.get("groupTemplate"));
            else
                __result.putString("groupTemplate", "row");
            if(arguments.containsKey("isInnerGroup"))
                __result.putBoolean("isInnerGroup", (Boolean) arguments.get("isInnerGroup"));
            else
                __result.putBoolean("isInnerGroup", false);
            if(arguments.containsKey("parentGroupTitle"))
                __result.putString("parentGroupTitle", (String) arguments.get("parentGroupTitle"));
            else
                __result.putString("parentGroupTitle", null);
            if(arguments.containsKey("parentColorData"))
            {
                ColorData parentColorData = (ColorData) arguments.get("parentColorData");
                // Parcelable is tried first, and a null value also takes this branch; Serializable
                // is the fallback, and any other type throws.
                if(Parcelable.class.isAssignableFrom(ColorData.class) || parentColorData == null)
                    __result.putParcelable("parentColorData", (Parcelable) Parcelable.class.cast(parentColorData));
                else if(Serializable.class.isAssignableFrom(ColorData.class))
                    __result.putSerializable("parentColorData", (Serializable) Serializable.class.cast(parentColorData));
                else
                    throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            else
                __result.putSerializable("parentColorData", null);
            return __result;
        }

        @Override
        public int getActionId()
        {
            return R.id.action_vodItem_to_similarVodTvFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getGroupId()
        {
            return (String) arguments.get("groupId");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getGroupTemplate()
        {
            return (String) arguments.get("groupTemplate");
        }

        @SuppressWarnings("unchecked")
        public boolean isInnerGroup()
        {
            // No default applies here; with the key unset, unboxing the null throws
            // NullPointerException.
            return (Boolean) arguments.get("isInnerGroup");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getParentGroupTitle()
        {
            return (String) arguments.get("parentGroupTitle");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public ColorData getParentColorData()
        {
            return (ColorData) arguments.get("parentColorData");
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object object)
        {
            if(this == object)
                return true;
            if(object == null || getClass() != object.getClass())
                return false;
            ActionVodItemToSimilarVodTvFragment that = (ActionVodItemToSimilarVodTvFragment) object;
            // Each key is checked for presence, then value, in the same order as getArguments. An
            // unset groupId therefore differs from one set to "vod", though both give the same
            // Bundle.
            if(arguments.containsKey("groupId") != that.arguments.containsKey("groupId"))
                return false;
            if(getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null)
                return false;
            if(arguments.containsKey("groupTemplate") != that.arguments.containsKey("groupTemplate"))
                return false;
            if(getGroupTemplate() != null ? !getGroupTemplate().equals(that.getGroupTemplate()) : that.getGroupTemplate() != null)
                return false;
            if(arguments.containsKey("isInnerGroup") != that.arguments.containsKey("isInnerGroup"))
                return false;
            if(isInnerGroup() != that.isInnerGroup())
                return false;
            if(arguments.containsKey("parentGroupTitle") != that.arguments.containsKey("parentGroupTitle"))
                return false;
            if(getParentGroupTitle() != null ? !getParentGroupTitle().equals(that.getParentGroupTitle()) : that.getParentGroupTitle() != null)
                return false;
            if(arguments.containsKey("parentColorData") != that.arguments.containsKey("parentColorData"))
                return false;
            if(getParentColorData() != null ? !getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() != null)
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            int result = 1;
            // Key presence is left out, so the two cases above hash alike.
            result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
            result = 31 * result + (getGroupTemplate() != null ? getGroupTemplate().hashCode() : 0);
            result = 31 * result + (isInnerGroup() ? 1 : 0);
            result = 31 * result + (getParentGroupTitle() != null ? getParentGroupTitle().hashCode() : 0);
            result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
            // The action id is mixed in last.
            result = 31 * result + R.id.action_vodItem_to_similarVodTvFragment;
            return result;
        }

        @Override
        public String toString()
        {
            // Unset keys print as null rather than as the Bundle defaults.
            return "ActionVodItemToSimilarVodTvFragment(actionId=" + R.id.action_vodItem_to_similarVodTvFragment + "){" +
                    "groupId=" + getGroupId() +
                    ", groupTemplate=" + getGroupTemplate() +
                    ", isInnerGroup=" + isInnerGroup() +
                    ", parentGroupTitle=" + getParentGroupTitle() +
                    ", parentColorData=" + getParentColorData() +
                    "}";
        }
    }
}
