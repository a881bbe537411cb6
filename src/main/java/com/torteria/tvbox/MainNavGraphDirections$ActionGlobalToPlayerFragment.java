package com.torteria.tvbox;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Navigation action to the player destination, with one optional boolean argument, rotateToExit.
 */
public class MainNavGraphDirections$ActionGlobalToPlayerFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    private MainNavGraphDirections$ActionGlobalToPlayerFragment() {
    }

    public MainNavGraphDirections$ActionGlobalToPlayerFragment(int ignored) {
        this();
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("rotateToExit")) {
            bundle.putBoolean("rotateToExit", ((Boolean) this.arguments.get("rotateToExit")).booleanValue());
        } else {
            // An unset rotateToExit is still written as false, so the receiver always finds the
            // key.
            bundle.putBoolean("rotateToExit", false);
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_global_to_playerFragment;
    }

    public final boolean getRotateToExit() {
        return ((Boolean) this.arguments.get("rotateToExit")).booleanValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToPlayerFragment mainNavGraphDirections$ActionGlobalToPlayerFragment = (MainNavGraphDirections$ActionGlobalToPlayerFragment) obj;
        // Key presence is compared as well as the value, so an unset action differs from one set
        // explicitly.
        if (this.arguments.containsKey("rotateToExit") != mainNavGraphDirections$ActionGlobalToPlayerFragment.arguments.containsKey("rotateToExit") || getRotateToExit() != mainNavGraphDirections$ActionGlobalToPlayerFragment.getRotateToExit()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: rotateToExit true gives (1 + 31) * 31 = 992 plus the action id; false gives 961
        // plus the id.
        return (((getRotateToExit() ? 1 : 0) + 31) * 31) + R.id.action_global_to_playerFragment;
    }

    @Override
    public final String toString() {
        return "ActionGlobalToPlayerFragment(actionId=" + R.id.action_global_to_playerFragment + "){rotateToExit=" + getRotateToExit() + "}";
    }
}
