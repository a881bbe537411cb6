/*
 * Requests VOD play parameters for contentId while showing a spinner and a Cancel button. When the
 * parameters arrive through the callback, they are stored in playbackUrl and playbackToken, the
 * result listener's onConfirm runs and the dialog closes. The running call is kept across resumes
 * and cancelled when the view is destroyed.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;

import mv.medianet.app.android.R;

import retrofit2.Call;

public class StartingPlaybackDialog extends NotificationDialog implements VodPlayParamsRequest.RequestFinished {

    public final long contentId;
    public final boolean resumeFlag;

    public Call pendingCall = null;
    public String playbackUrl = null;
    public String playbackToken = null;

    public StartingPlaybackDialog(long contentId, boolean resumeFlag, boolean isCancelable) {
        super("StartingPlaybackDialog", isCancelable);
        this.contentId = contentId;
        this.resumeFlag = resumeFlag;
    }

    @Override
    public final void onPlayParams(String playbackUrl, String playbackToken) {
        // The request has finished, so onDestroyView must no longer cancel it.
        pendingCall = null;

        this.playbackUrl = playbackUrl;
        this.playbackToken = playbackToken;

        // The fields are set before this point, so a listener can read both values inside
        // onConfirm. The local copy makes the null check and the call use the same reference.
        ResultListener listener = resultListener;
        if (listener != null)
            listener.onConfirm();

        dismiss();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (pendingCall != null)
            pendingCall.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (title != null)
            title.setText(R.string.add_starting_playback_title);
        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);
        if (confirmButton != null)
            confirmButton.setVisibility(View.GONE);
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            if (!CoreUtils.isTvDevice())
                cancelButton.setActivated(true);
        }

        // A request still in flight from an earlier resume is kept and waited for.
        if (pendingCall == null || pendingCall.isCanceled()) {
            // A null call means no request could be started, so the dialog dismisses itself
            // instead of spinning with nothing to wait for.
            pendingCall = CoreApplication.instance.requestVodPlayParams(contentId, this);
            if (pendingCall == null)
                dismiss();
        }
    }
}
