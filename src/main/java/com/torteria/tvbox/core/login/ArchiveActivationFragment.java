/*
 * Asks the user to enable the archive feature after login, then moves on to the main screen or to
 * profile selection. A confirm click sends a SetUserInfoRequest with archiveEnabled set, and the
 * request notifies both the middleware and this fragment. onUserInfo either moves on or shows a
 * failure dialog, and that dialog's dismiss or confirm also moves on. activationCall marks a
 * request in flight and blocks a second one, while onStop unhooks listeners, drops the dialog and
 * cancels the call.
 */
package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.dialogs.ArchiveActivationFailedDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.SetUserInfoRequest;

import java.util.ArrayList;

import mv.medianet.app.android.R;

import retrofit2.Call;

public class ArchiveActivationFragment extends Fragment implements View.OnClickListener, SetUserInfoRequest.RequestFinished, NotificationDialog.ResultListener {
    // GUI
    public Button confirmButton = null;
    public Button cancelButton = null;

    /**
     * Failure dialog currently shown, or null; cleared when it reports a result or when the
     * fragment stops.
     */
    public ArchiveActivationFailedDialog failedDialog = null;

    // State
    public Call activationCall = null;

    /**
     * Navigation failures, such as a missing view or NavController, are logged and swallowed so a
     * late callback cannot crash the screen.
     */
    public final void navigateTo(int destinationId) {
        try {
            Navigation.findNavController(getView()).navigate(destinationId, null, null);
        } catch (Exception e) {
            Log.w("TVBoxCore", "Cannot nav?! (" + e.getMessage() + ")");
        }
    }

    /**
     * Goes straight to main when a profile is already selected, otherwise to profile login first.
     */
    public final void navigateAfterLogin() {
        TVBoxApplication app = CoreApplication.instance;

        if (app.profileManager.isProfileSelected()) {
            navigateTo(R.id.action_top_to_main);
        } else {
            navigateTo(R.id.action_to_profileLoginFragment);
        }
    }

    // NotificationDialog.ResultListener
    @Override
    public final void onDismiss() {
        failedDialog = null;
        navigateAfterLogin();
    }

    // NotificationDialog.ResultListener
    @Override
    public final void onConfirm() {
        failedDialog = null;
        navigateAfterLogin();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archive_activation, container, false);

        this.confirmButton = view.findViewById(R.id.archiveActivationConfirm);
        this.cancelButton = view.findViewById(R.id.archiveActivationCancel);

        return view;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored while the client state is not active, so neither button does anything
        // then.
        if (!MwUtils.isActiveState((MwClientState) CoreApplication.instance.clientState.getValue())) {
            return; // Do nothing
        }

        if (v == this.confirmButton && this.activationCall == null) {
            // Start activating
            final TVBoxApplication app = CoreApplication.instance;
            final PuzzlewareMW puzzleware = app.puzzleware;
            // Only an active middleware gets the request; otherwise call stays null and activation
            // is skipped.
            boolean canActivate = (puzzleware != null && MwUtils.isActiveState(puzzleware.state));
            Call call;
            if (!canActivate) {
                call = null;
            } else {
                // Both the middleware and this fragment are notified when the request finishes
                ArrayList listeners = new ArrayList<>();
                listeners.add(puzzleware);
                listeners.add(this);
                SetUserInfoRequest request = new SetUserInfoRequest();
                request.service = puzzleware.service;
                request.listeners = listeners;
                request.archiveEnabled = true;
                call = request.start();
            }
            this.activationCall = call;
        }
        // Reached with no call in flight when the request could not start, when start returned
        // null, or when cancel was clicked; in each case the user proceeds without waiting. A
        // click while a request is pending does nothing.
        if (this.activationCall == null) {
            navigateAfterLogin();
        }
    }

    // SetUserInfoRequest.RequestFinished
    @Override
    public final void onUserInfo(boolean success, RemoteAPI.PuzzlewareUserData response) {
        // Cleared first so a later confirm click can start another request.
        this.activationCall = null;

        if (!success) {
            // An older dialog is dismissed before the new one is shown, so only one is on screen
            // at a time.
            if (this.failedDialog != null) {
                this.failedDialog.dismiss();
                this.failedDialog = null;
            }
            // After a failure the user still continues once the dialog reports back through
            // onDismiss or onConfirm.
            this.failedDialog = new ArchiveActivationFailedDialog("ArchiveActivationFailedDialog", CoreUtils.isTvDevice());
            this.failedDialog.resultListener = this;
            this.failedDialog.showDialog(getParentFragmentManager());
        } else {
            navigateAfterLogin();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (this.confirmButton != null) {
            this.confirmButton.requestFocus();
            this.confirmButton.setOnClickListener(this);

            // Off TV the confirm button is marked activated; on TV it relies on the focus
            // requested just above.
            if (!CoreUtils.isTvDevice()) {
                this.confirmButton.setActivated(true);
            }
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(this);

            // The flag is fixed to false here, so the cancel button is always hidden.
            boolean archiveCanBeDisabled = false;
            this.cancelButton.setVisibility(archiveCanBeDisabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onStop() {
        if (this.confirmButton != null) {
            this.confirmButton.setOnClickListener(null);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
        }

        if (this.failedDialog != null) {
            // The listener is cleared before dismissing so the dialog cannot call back into this
            // stopped fragment and trigger navigation.
            this.failedDialog.resultListener = null;
            this.failedDialog.dismiss();
            this.failedDialog = null;
        }

        if (this.activationCall != null) {
            // Cancels the pending request and clears the field so a later start begins with no
            // call in flight.
            this.activationCall.cancel();
            this.activationCall = null;
        }

        super.onStop();
    }
}
