/*
 * Accessibility action that calls the side sheet behavior's w with the state captured at
 * construction, then always returns true to report the action as handled.
 */
package app.ui.accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCommand implements AccessibilityViewCommand {
    public final SideSheetBehavior behavior;
    /**
     * Final, so a command is bound to one state for its whole life.
     */
    public final int state;

    public SideSheetCommand(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(View view) {
        behavior.w(state);
        return true;
    }
}
