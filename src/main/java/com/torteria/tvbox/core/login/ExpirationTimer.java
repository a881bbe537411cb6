/*
 * Counts down a device code's lifetime, updating the fragment's expiry label once per second as
 * hours, minutes and seconds. When time runs out it pops the back stack.
 */
package com.torteria.tvbox.core.login;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.navigation.Navigation;

import java.util.Locale;

class ExpirationTimer extends CountDownTimer {
    public final DeviceCodeFragment fragment;

    public ExpirationTimer(DeviceCodeFragment fragment, long millisInFuture) {
        super(millisInFuture, 1000);
        this.fragment = fragment;
    }

    @Override
    public final void onFinish() {
        Navigation.findNavController(fragment.getView()).popBackStack();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        DeviceCodeFragment fragment = this.fragment;

        TextView expirationLabel = fragment.expirationLabel;

        // split the remaining time into hours, minutes and seconds
        long secondsRemaining = millisUntilFinished / 1000;
        long hours = secondsRemaining / 3600;
        long minutes = (secondsRemaining % 3600) / 60;
        long seconds = secondsRemaining % 60;

        expirationLabel.setText(
                String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        );
    }
}
