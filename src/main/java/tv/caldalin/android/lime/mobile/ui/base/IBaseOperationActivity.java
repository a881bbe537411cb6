package tv.caldalin.android.lime.mobile.ui.base;

import android.view.View;

import java.util.Locale;

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;

/**
 * What every screen of the program can do: keyboard, orientation, language and dialogs.
 */
public interface IBaseOperationActivity {

    void hideKeyboard();

    Runnable getRunnableHideKeyboard();

    void lockOrientation();

    void unlockOrientation();

    boolean setOrientationPortrait(int nowOrientation);

    boolean setOrientationLandscape(int nowOrientation);

    void setLocale(Locale newLocale);

    void showDialog(ADialog dialogFragment);

    /**
     * Sets phone or tablet mode and the orientation that goes with it.
     *
     * @return true when a new orientation was requested
     */
    boolean changeOrientationAndUpdateAppMode();

    View findRootElement();
}
