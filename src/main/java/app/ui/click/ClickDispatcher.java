/*
 * Routes a view click to one of four targets chosen by kind, casting the stored Object each time,
 * so a target that does not match its kind throws ClassCastException.
 */
package app.ui.click;

import android.view.View;

import androidx.media3.ui.PlayerControlView;
import androidx.mediarouter.app.MediaRouteChooserDialog;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.torteria.tvbox.dranoto.SearchFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        Object t = target;
        switch (kind) {
            case 0: {
                SearchFragment sf = (SearchFragment) t;
                // The search text is cleared only while clearEnabled is set; otherwise the click
                // does nothing.
                if (sf.clearEnabled) {
                    sf.searchInput.setText(null);
                }
                break;
            }
            case 1: {
                MediaRouteChooserDialog d = (MediaRouteChooserDialog) t;
                int i = MediaRouteChooserDialog.N;
                d.dismiss();
                break;
            }
            case 2: {
                PlayerControlView.a((PlayerControlView) t);
                break;
            }
            // Any kind other than 0, 1 or 2 treats the target as a MaterialDatePicker.
            default: {
                MaterialDatePicker<?> dp = (MaterialDatePicker<?>) t;
                dp.T0();
                break;
            }
        }
    }
}
