/*
 * Applies a slider value as a fraction from 0 to 1, either to the system music volume (mode 0) or
 * to the current activity's window brightness (any other mode). The application singleton supplies
 * the audio manager and the current activity, and the slider controller supplies the player
 * fragment. After either change, if the fragment's bottom bar is visible, its auto-hide is
 * rescheduled, so every slider movement restarts the bar's hide timer.
 */
package app.ui.listeners;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.widgets.SliderController;

public final class VolumeBrightnessSliderListener implements Slider.OnChangeListener {
    public final int mode;
    public final SliderController controller;

    public VolumeBrightnessSliderListener(SliderController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        BasePlayerFragment basePlayerFragment;
        BasePlayerUiInfoController basePlayerUiInfoController;
        switch (this.mode) {
            case 0:
                controller.getClass();
                CoreApplication coreApplication = CoreApplication.instance;
                // These getClass calls only throw early on a null config.
                coreApplication.config.getClass();
                coreApplication.config.getClass();
                AudioManager audioManager = coreApplication.audioManager;
                // Without an audio manager the volume step is skipped, but the auto-hide
                // reschedule below still runs.
                if (audioManager != null) {
                    // Clamps to 0..1 before scaling; for example, 0.5 with a stream maximum of 15
                    // becomes Math.round(7.5) = 8.
                    if (value < 0.0f) {
                        value = 0.0f;
                    }
                    if (value > 1.0f) {
                        value = 1.0f;
                    }
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    try {
                        // Flag 0 sets the volume without showing the system volume panel; a
                        // SecurityException is logged and swallowed so the fragment update below
                        // still runs.
                        coreApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(value * streamMaxVolume), 0);
                    } catch (SecurityException e) {
                        Log.e("DEBUG", "setSystemMusicStreamVolume: " + e);
                    }
                }
                basePlayerFragment = controller.playerFragment;
                // The null checks short-circuit, so a missing fragment or UI controller skips the
                // reschedule without error.
                if (basePlayerFragment != null && (basePlayerUiInfoController = basePlayerFragment.uiInfoController) != null && basePlayerUiInfoController.isBottomBarVisible()) {
                    basePlayerFragment.uiInfoController.scheduleAutoHide();
                    return;
                }
                return;
            default:
                controller.getClass();
                Activity currentActivity = CoreApplication.instance.getCurrentActivity();
                // With no current activity the brightness change is dropped, but the auto-hide
                // reschedule still runs.
                if (currentActivity != null) {
                    // a negative value restores the default screen brightness
                    float brightness = value < 0.0f ? -1.0f : value;
                    // Caps high values, so brightness ends as -1 or a fraction up to 1; for
                    // example, 1.3 becomes 1.0 and -0.2 becomes -1.
                    if (brightness > 1.0f) {
                        brightness = 1.0f;
                    }
                    // The attributes are read, changed and written back through setAttributes,
                    // because editing the returned object alone does not apply the change to the
                    // window.
                    WindowManager.LayoutParams attributes = currentActivity.getWindow().getAttributes();
                    attributes.screenBrightness = brightness;
                    currentActivity.getWindow().setAttributes(attributes);
                }
                basePlayerFragment = controller.playerFragment;
                if (basePlayerFragment != null && (basePlayerUiInfoController = basePlayerFragment.uiInfoController) != null && basePlayerUiInfoController.isBottomBarVisible()) {
                    basePlayerFragment.uiInfoController.scheduleAutoHide();
                    return;
                }
                return;
        }
    }
}
