/*
 * Links the two sliders to sound and screen. The constructor adds a change listener to each
 * slider, index 0 for volume and 1 for brightness, and subscribes to the application's volume
 * subject on the main thread. onDestroy disposes that subscription and unregisters. updatePosition
 * turns a raw music volume into a value within the slider's bounds.
 */
package com.torteria.tvbox.core.widgets;

import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;

import app.ui.listeners.VolumeBrightnessSliderListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The volume and brightness sliders beside the player: moving them sets the music volume and the
 * window brightness, and the volume slider follows volume changes made elsewhere.
 */
public class SliderController implements DefaultLifecycleObserver
{
	public final Slider volumeSlider;
	public final Slider brightnessSlider;
	public BasePlayerFragment playerFragment = null;
	public Disposable volumeSubscription = null;

	public SliderController(Slider volumeSlider, Slider brightnessSlider, Lifecycle lifecycle)
	{
		this.volumeSlider = volumeSlider;
		this.brightnessSlider = brightnessSlider;
		if (volumeSlider != null) volumeSlider.addOnChangeListener(new VolumeBrightnessSliderListener(this, 0));
		if (brightnessSlider != null) brightnessSlider.addOnChangeListener(new VolumeBrightnessSliderListener(this, 1));
		// CoreApplication.instance must be set before a controller is built. The subscription is
		// kept so that onDestroy can dispose it and stop updates reaching a destroyed view.
		volumeSubscription = CoreApplication.instance.volumeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new SliderPositionConsumer(this));
		lifecycle.addObserver(this);
	}

	/** Shows a music stream volume on the volume slider */
	public final void updatePosition(int volume)
	{
		final AudioManager audioManager = CoreApplication.instance.audioManager;
		if ((volumeSlider == null) || (audioManager == null)) return;
		// max is at least 1, so the division never divides by zero. For example, volume 7 of 15
		// gives 0.467, which is then clamped into the slider's valueFrom to valueTo range, so a 0
		// to 1 slider shows 0.467.
		final int max = Math.max(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 1);
		volumeSlider.setValue(Math.min(Math.max(volume / (float) max, volumeSlider.getValueFrom()), volumeSlider.getValueTo()));
	}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner)
	{
		if (volumeSubscription != null) volumeSubscription.dispose();
		volumeSubscription = null;
		owner.getLifecycle().removeObserver(this);
	}
}
