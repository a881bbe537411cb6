/*
 * Typed reader for the player screen's navigation arguments. It holds the single rotateToExit flag
 * in a map and bases equality, hashing and text on it.
 */
package com.torteria.tvbox.player;

import android.os.Bundle;

import java.util.HashMap;

public class PlayerFragmentArgs {

    public final HashMap values;

    /**
     * Private, so fromBundle is the only way to obtain an instance.
     */
    private PlayerFragmentArgs() {
        values = new HashMap();
    }

    public static PlayerFragmentArgs fromBundle(Bundle bundle) {
        PlayerFragmentArgs result = new PlayerFragmentArgs();
        // The bundle's class loader is set before any value is read.
        bundle.setClassLoader(PlayerFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("rotateToExit")) {
            result.values.put("rotateToExit", bundle.getBoolean("rotateToExit"));
        } else {
            // fromBundle always stores the key, defaulting to false, so getRotateToExit finds a
            // non-null Boolean on its instances.
            result.values.put("rotateToExit", Boolean.FALSE);
        }
        return result;
    }

    public final boolean getRotateToExit() {
        return (Boolean) values.get("rotateToExit");
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PlayerFragmentArgs that = (PlayerFragmentArgs) object;
        if (values.containsKey("rotateToExit") != that.values.containsKey("rotateToExit")) {
            return false;
        }
        if (getRotateToExit() != that.getRotateToExit()) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int result = 1;
        // Gives 32 when rotateToExit is true and 31 when false.
        result = 31 * result + (getRotateToExit() ? 1 : 0);
        return result;
    }

    public final String toString() {
        return "PlayerFragmentArgs{" + ("rotateToExit=" + getRotateToExit()) + "}";
    }
}
