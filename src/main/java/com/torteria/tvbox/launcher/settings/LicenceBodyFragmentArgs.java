/*
 * Reads the two int navigation arguments labelResource and rawFile out of a Bundle into a private
 * map and exposes them through typed getters. Instances come only from fromBundle, since the
 * constructor is private, and value equality, hashing and the text form all go through the
 * getters.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import java.util.HashMap;

public class LicenceBodyFragmentArgs
{
    /**
     * Raw map keyed by argument name; fromBundle puts both keys every time, so the getters never
     * unbox a missing entry.
     */
    private final HashMap arguments = new HashMap();
    private LicenceBodyFragmentArgs()
    {
    }
    @SuppressWarnings("unchecked")
    public static LicenceBodyFragmentArgs fromBundle(Bundle bundle)
    {
        LicenceBodyFragmentArgs __result = new LicenceBodyFragmentArgs();
        bundle.setClassLoader(LicenceBodyFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("labelResource"))
        {
            int labelResource;
            labelResource = bundle.getInt("labelResource");
            __result.arguments.put("labelResource", labelResource);
        }
        else
        {
            // An absent key is stored as -1, so a bundle holding only rawFile 7 gives
            // labelResource -1 and rawFile 7.
            __result.arguments.put("labelResource", -1);
        }
        if (bundle.containsKey("rawFile"))
        {
            int rawFile;
            rawFile = bundle.getInt("rawFile");
            __result.arguments.put("rawFile", rawFile);
        }
        else
        {
            __result.arguments.put("rawFile", -1);
        }
        return __result;
    }
    @SuppressWarnings("unchecked")
    public int getLabelResource()
    {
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
        LicenceBodyFragmentArgs that = (LicenceBodyFragmentArgs) object;
        // Since both keys are always present, these containsKey checks agree and equality rests on
        // the two int values.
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
        // Example: labelResource 2 and rawFile 3 give 31*1+2 = 33, then 31*33+3 = 1026; overflow
        // simply wraps.
        result = 31 * result + getLabelResource();
        result = 31 * result + getRawFile();
        return result;
    }
    @Override
    public String toString()
    {
        return "LicenceBodyFragmentArgs{"
            + "labelResource=" + getLabelResource()
            + ", rawFile=" + getRawFile()
            + "}";
    }
}
