/*
 * Exercises the settings pages after log-in against the local middleware, on a TV by default and
 * on a phone in one test. On a TV, the top drawer's settings entry starts a second activity. The
 * tests drive that activity and check the effects in the main one: the guide the TV entry opens,
 * the licence text and logging out. On a phone, the settings pages are followed inside the main
 * activity.
 */
package com.torteria.tvbox.settings;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.settings.CoreEpgGridSettingsFragment;
import com.torteria.tvbox.horizontalEpg.MiveFenFragment;
import com.torteria.tvbox.launcher.settings.AboutSettingsFragment;
import com.torteria.tvbox.launcher.settings.LanguageSettingsFragment;
import com.torteria.tvbox.launcher.settings.LicenceBodyFragment;
import com.torteria.tvbox.launcher.settings.LicencesFragment;
import com.torteria.tvbox.launcher.settings.TopSettingsFragment;
import com.torteria.tvbox.launcher.topdrawer.TopDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Settings, opened after log-in from the TV menu on a TV, from the top bar in the main screen
 * on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class SettingsTest {

    private Middleware middleware;
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        // The box's keystore, which keeps the program's settings
        BoxKeyStore.install();
        // The TV or phone layout follows the qualifiers, which a test's own Config can override.
        main = start(RuntimeEnvironment.getQualifiers().contains("television"));
        logInToHome(main);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    /**
     * The TV menu lives in the main activity's top drawer fragment.
     */
    private TopDrawer menu() {
        return (TopDrawer) main.getSupportFragmentManager().findFragmentById(R.id.topDrawerFragment);
    }

    private FragmentActivity openSettings() {
        clickMenu(menu().itemGrid, R.string.main_menu_settings);
        // The settings activity started by the menu click.
        return startNext();
    }

    @Test
    public void theGuideSetToHorizontalIsWhatTheTvEntryOpens() {
        FragmentActivity settings = openSettings();
        clickMenu(waitFor(() -> shown(settings, TopSettingsFragment.class)).settingsGrid, R.string.settings_action_epg_grid);
        // Picks the horizontal guide; finishing the settings activity then returns to the main
        // one, whose TV entry must open MiveFenFragment.
        clickMenu(waitFor(() -> shown(settings, CoreEpgGridSettingsFragment.class)).settingsGrid, R.string.additional_settings_horizontal_epg);
        settings.finish();
        clickMenu(menu().itemGrid, R.string.main_menu_tv);
        waitFor(() -> shown(main, MiveFenFragment.class));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void onAPhoneTheSettingsPagesOpenInTheMainScreen() {
        ((MainActivity) main).topBar.getMenu().performIdentifierAction(R.id.settings, 0);
        // On a phone the settings pages open in the main activity, so main is searched.
        clickMenu(waitFor(() -> shown(main, TopSettingsFragment.class)).settingsGrid, R.string.settings_action_language);
        waitFor(() -> shown(main, LanguageSettingsFragment.class));
    }

    @Test
    public void aboutOpensTheLicenceText() {
        FragmentActivity settings = openSettings();
        clickMenu(waitFor(() -> shown(settings, TopSettingsFragment.class)).settingsGrid, R.string.settings_action_about);
        // The licences entry appears twice: once in About, and once in the list it opens, which
        // leads to the text.
        clickMenu(waitFor(() -> shown(settings, AboutSettingsFragment.class)).settingsGrid, R.string.settings_action_licences);
        clickMenu(waitFor(() -> shown(settings, LicencesFragment.class)).settingsGrid, R.string.settings_action_licences);
        waitFor(() -> shown(settings, LicenceBodyFragment.class));
    }

    @Test
    public void loggingOutClosesTheSettingsAndShowsTheLoginScreen() {
        FragmentActivity settings = openSettings();
        clickMenu(waitFor(() -> shown(settings, TopSettingsFragment.class)).settingsGrid, R.string.choose_logout_system);
        // Checked right after the click, with no wait: the settings activity is already finishing
        // when the click returns.
        assertTrue(settings.isFinishing());
        waitFor(() -> shown(main, UserPassFragment.class));
        // Logging out leaves the middleware client idle.
        assertEquals(MwClientState.IDLE, CoreApplication.instance.clientState.getValue());
    }
}
