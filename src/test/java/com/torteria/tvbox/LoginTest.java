/*
 * Runs login tests under the TV qualifiers. Each test starts its own Middleware and launches the
 * activity, and the test starts its own Middleware and launches the activity in startProgram, then
 * tears both down in the reverse order. Tests drive the login screens by setting fields and
 * clicking. They wait with waitFor until the expected fragment is shown or the navigation
 * controller reaches the expected destination. They then read adapters, error texts or the
 * application's state to check the outcome.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.login.ArchiveActivationFragment;
import com.torteria.tvbox.core.login.DeviceCodeFragment;
import com.torteria.tvbox.core.login.LoginFailedFragment;
import com.torteria.tvbox.core.login.ProfileSelectionFragment;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.profiles.ProfileAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Logging in on a TV: user name and password (right, wrong, empty), a device code approved on
 * the middleware's side, archive activation of an account without the archive, and a profile's PIN.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class LoginTest {

    /**
     * Created per test in startProgram and stopped in closeProgram after the app is closed, so it
     * is up for the whole life of the app in each test.
     */
    private Middleware middleware;
    /**
     * The activity returned by start(true); fragment lookups and the navigation controller are
     * reached through it.
     */
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        main = start(true);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    /**
     * Waits until the login screen is shown, fills both fields and clicks login, but does not wait
     * for the result, so each caller waits for the screen it expects next.
     */
    private void logIn(String user, String password) {
        UserPassFragment login = waitFor(() -> shown(main, UserPassFragment.class));
        login.usernameEdit.setText(user);
        login.passwordEdit.setText(password);
        login.loginButton.performClick();
    }

    /**
     * The id of the current destination, compared against R.id values to tell which screen the
     * navigation graph has reached.
     */
    private int destination() {
        return Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId();
    }

    @Test
    public void theRightPasswordLeadsToTheAccountsProfiles() {
        logIn("ana@torteria.test", "ana-pass1");
        ProfileSelectionFragment profiles = waitFor(() -> shown(main, ProfileSelectionFragment.class));
        // The profile list fills asynchronously, so the count is waited for before index 2, the
        // third profile, is read.
        waitFor(() -> profiles.profileAdapter.getItemCount() == 3);
        assertEquals("Private", profiles.profileAdapter.getCurrentList().get(2).profileName);
    }

    @Test
    public void aWrongPasswordShowsTheBadUserOrPasswordError() {
        logIn("ana@torteria.test", "wrong-pass");
        LoginFailedFragment failed = waitFor(() -> shown(main, LoginFailedFragment.class));
        // Compared with the string resource, so the check follows whatever text the resources
        // resolve to.
        assertEquals(main.getString(R.string.login_failed_text_bad_userpass), failed.errorText.getText().toString());
    }

    @Test
    public void anEmptyUserNameIsRefusedBeforeAnyRequest() {
        logIn("", "ana-pass1");
        // Looked up once, without waitFor, right after the click: the login screen must still be
        // shown and its error already set, and clientState not being LOGGING_IN shows no login was
        // started.
        UserPassFragment login = shown(main, UserPassFragment.class);
        assertNotNull(login);
        assertEquals(main.getString(R.string.login_err_bad_username), login.usernameLayout.getError().toString());
        assertTrue(CoreApplication.instance.clientState.getValue() != MwClientState.LOGGING_IN);
    }

    @Test
    public void aDeviceCodeApprovedOnTheMiddlewareLogsIn() {
        waitFor(() -> shown(main, UserPassFragment.class)).scanQrButton.performClick();
        DeviceCodeFragment code = waitFor(() -> shown(main, DeviceCodeFragment.class));
        // The lambda returns null until the label matches four capitals, a hyphen and four
        // capitals, so waitFor keeps polling until the code has arrived.
        String userCode = waitFor(() -> code.codeLabel.getText().toString().matches("[A-Z]{4}-[A-Z]{4}") ? code.codeLabel.getText().toString() : null);
        assertEquals("http://127.0.0.1:18080/standin/device", code.webAddressLabel.getText().toString());
        assertTrue(middleware.approveDevice(userCode, "ana"));
        // The app asks for the token every 5 s (the interval the middleware gave)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> shown(main, ProfileSelectionFragment.class));
    }

    @Test
    public void anAccountWithoutTheArchiveActivatesItThenGoesOn() {
        logIn("bor@torteria.test", "bor-pass1");
        waitFor(() -> shown(main, ArchiveActivationFragment.class)).confirmButton.performClick();
        // Bor's one profile needs no PIN, so it is chosen and the home page opens
        waitFor(() -> destination() == R.id.mainHomeFragment);
        assertTrue(CoreApplication.instance.puzzleware.userData.archivesFlag);
    }

    @Test
    public void aProfilesPinIsCheckedBeforeTheHomePage() {
        logIn("ana@torteria.test", "ana-pass1");
        ProfileSelectionFragment profiles = waitFor(() -> shown(main, ProfileSelectionFragment.class));
        RecyclerView grid = profiles.profileGridView;
        // Only the children laid out at the moment are scanned; a holder not yet bound has a null
        // profile, so the lambda returns null and waitFor tries again.
        View privateProfile = waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ProfileAdapter.ProfileViewHolder holder = (ProfileAdapter.ProfileViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
                if (holder.profile != null && holder.profile.profileName.equals("Private")) return holder.itemView;
            }
            return null;
        });
        privateProfile.performClick();
        // The dialog is found by its fragment tag; the cast of a null result keeps waitFor waiting
        // until the dialog is added.
        PinDialog pin = waitFor(() -> (PinDialog) main.getSupportFragmentManager().findFragmentByTag("PinDialog"));
        // The dialog's view is built after it is added, so its input field is awaited before text
        // is set on it.
        waitFor(() -> pin.inputEditText);
        pin.inputEditText.setText("0000");
        // Runs the tasks posted on the main looper so the wrong PIN is checked before the error
        // and the unchanged destination are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.pin_dialog_error_message_pin_incorrect), pin.inputLayout.getError().toString());
        assertEquals(R.id.profileLoginFragment, destination());
        // The correct PIN leaves the profile login screen; no idle is needed here because waitFor
        // polls until the home destination is reached.
        pin.inputEditText.setText("4321");
        waitFor(() -> destination() == R.id.mainHomeFragment);
        assertEquals("Private", CoreApplication.instance.profileManager.getActiveProfile().profileName);
    }
}
