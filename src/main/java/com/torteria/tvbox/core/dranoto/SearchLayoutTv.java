/*
 * Redirects D-pad focus among the search input (edit text or clear button), the suggestion grid
 * and the result grid, using the three public flags. Moves it does not handle fall back to the
 * default focus search.
 */
package com.torteria.tvbox.core.dranoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import mv.medianet.app.android.R;

public class SearchLayoutTv extends ConstraintLayout {
    public SearchLayoutTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean focusUpToInput = true;
    public boolean gridUpToSuggestions = false;
    public boolean suggestionsDownToGrid = false;

    @Override
    public final View focusSearch(View focused, int direction) {
        if (focused == null)
            return super.focusSearch(focused, direction);

        final View suggestions = findViewById(R.id.searchSuggestionGrid);
        final View grid = findViewById(R.id.playableItemGroupGrid);

        final int focusedId = focused.getId();
        final boolean isInput = focusedId == R.id.searchInputEditText || focusedId == R.id.searchClear;

        if (isInput) {
            // Down from the input goes to suggestions when gridUpToSuggestions is set, else to the
            // grid when suggestionsDownToGrid is set, else focus stays on the input.
            if (direction == FOCUS_DOWN) {
                if (gridUpToSuggestions && suggestions != null)
                    return suggestions;
                if (suggestionsDownToGrid && grid != null)
                    return grid;
                return focused;
            }
        }
        else
        if (suggestions != null && suggestions.hasFocus()) {
            // Down from suggestions reaches the grid only with suggestionsDownToGrid, otherwise
            // focus stays. Up returns to the input when focusUpToInput is set, or stays put if the
            // input is absent.
            if (direction == FOCUS_DOWN) {
                if (suggestionsDownToGrid && grid != null)
                    return grid;
                else
                    return focused;
            }
            else
            if (direction == FOCUS_UP) {
                final View input = findViewById(R.id.searchInputEditText);

                if (focusUpToInput)
                    return input != null ? input : focused;
            }
        }
        else
        if (grid != null && grid.hasFocus()) {
            if (direction == FOCUS_UP) {
                final View input = findViewById(R.id.searchInputEditText);

                // Up from the grid prefers the suggestions when that flag is set, and falls back
                // to the input.
                if (suggestions != null && gridUpToSuggestions)
                    return suggestions;
                if (focusUpToInput)
                    return input != null ? input : focused;
            }
        }

        return super.focusSearch(focused, direction);
    }
}
