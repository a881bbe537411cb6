/*
 * Describes the navigation action to the licence body screen as a NavDirections object whose
 * arguments live in a public map that callers fill directly. getArguments turns that map into a
 * Bundle of two ints, getActionId names the action, and the remaining methods give value equality,
 * hashing and text over the same values.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.android.R;

public class LicencesFragmentDirections
{
    public static class ActionToLicenceBody implements NavDirections
    {
        /**
         * Raw, untyped map keyed by argument name; values put here must be Integer, because every
         * read casts to int.
         */
        public final HashMap arguments = new HashMap();
        public ActionToLicenceBody()
        {
        }
        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments()
        {
            Bundle __result = new Bundle();
            if (arguments.containsKey("labelResource"))
            {
                // Keys left unset are written as -1, so a map holding only labelResource 5 yields
                // a Bundle with labelResource 5 and rawFile -1.
                int labelResource = (int) arguments.get("labelResource");
                __result.putInt("labelResource", labelResource);
            }
            else
            {
                __result.putInt("labelResource", -1);
            }
            if (arguments.containsKey("rawFile"))
            {
                int rawFile = (int) arguments.get("rawFile");
                __result.putInt("rawFile", rawFile);
            }
            else
            {
                __result.putInt("rawFile", -1);
            }
            return __result;
        }
        @Override
        public int getActionId()
        {
            return R.id.action_to_licence_body;
        }
        @SuppressWarnings("unchecked")
        public int getLabelResource()
        {
            // Unlike getArguments, these getters have no -1 fallback: unboxing an absent entry
            // throws a NullPointerException, so both keys must be put before calling them,
            // hashCode or toString.
            return (int) arguments.get("labelResource");
        }
        @SuppressWarnings("unchecked")
        public int getRawFile()
        {
            return (int) arguments.get("rawFile");
        }
        @Override
        public boolean equals(Object object)
        {
            if (this == object)
            {
                return true;
            }
            if (object == null || getClass() != object.getClass())
            {
                return false;
            }
            ActionToLicenceBody that = (ActionToLicenceBody) object;
            if (arguments.containsKey("labelResource") != that.arguments.containsKey("labelResource"))
            {
                return false;
            }
            if (getLabelResource() != that.getLabelResource())
            {
                return false;
            }
            if (arguments.containsKey("rawFile") != that.arguments.containsKey("rawFile"))
            {
                return false;
            }
            if (getRawFile() != that.getRawFile())
            {
                return false;
            }
            return true;
        }
        @Override
        public int hashCode()
        {
            int result = 1;
            result = 31 * result + getLabelResource();
            result = 31 * result + getRawFile();
            // The action id is part of the hash but not of equals; with labelResource 2 and
            // rawFile 3 the steps are 33, then 1026, then 31*1026 plus the action id.
            result = 31 * result + getActionId();
            return result;
        }
        @Override
        public String toString()
        {
            return "ActionToLicenceBody(actionId=" + getActionId() + "){"
                + "labelResource=" + getLabelResource()
                + ", rawFile=" + getRawFile()
                + "}";
        }
    }
}
