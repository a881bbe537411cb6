/*
 * Runs the language settings of a TV set to Slovenian against the local middleware. Each test
 * opens the menu's settings activity, its language page and one of two lists. It reads the list
 * back as one string of row texts with the checked row marked, picks English, and checks the
 * effect. For the first track language, the effect is the audio language the player selects on
 * channel 1. For the app language, it is the list's new names once the app locale is applied to
 * the qualifiers.
 */
package com.torteria.tvbox.settings;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.dranoto.DranotoUtils;
import com.torteria.tvbox.launcher.settings.LanguageFragment;
import com.torteria.tvbox.launcher.settings.LanguageSettingsFragment;
import com.torteria.tvbox.launcher.settings.TopSettingsFragment;
import com.torteria.tvbox.launcher.topdrawer.TopDrawer;
import com.torteria.tvbox.models.PlayableItemDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * The language pages of the settings on a TV box set to Slovenian: the first track language
 * the channel plays in, and the app language the pages name the languages in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "sl-" + TV)
public class LanguageTest {

    private Middleware middleware;
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        addAudioDecoder();
        // The box's keystore, which keeps the program's settings
        BoxKeyStore.install();
        main = start(true);
        logInToHome(main);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    /** Menu, Settings, Language: the page of the language setting with the title */
    private FragmentActivity openLanguagePage(int titleRes) {
        TopDrawer menu = (TopDrawer) main.getSupportFragmentManager().findFragmentById(R.id.topDrawerFragment);
        clickMenu(menu.itemGrid, R.string.main_menu_settings);
        // The settings open as a second activity, which later lookups use instead of main.
        FragmentActivity settings = startNext();
        clickMenu(waitFor(() -> shown(settings, TopSettingsFragment.class)).settingsGrid, R.string.settings_action_language);
        clickMenu(waitFor(() -> shown(settings, LanguageSettingsFragment.class)).settingsGrid, titleRes);
        waitFor(() -> shown(settings, LanguageFragment.class));
        return settings;
    }

    /** The languages the page lists, the checked one marked */
    private static String languages(FragmentActivity settings) {
        RecyclerView list = waitFor(() -> shown(settings, LanguageFragment.class)).languageList;
        waitFor(() -> list.getChildCount() > 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            MenuItemAdapter.MenuItemViewHolder row = (MenuItemAdapter.MenuItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // Each row text is followed by ' (x) ' when its icon is the checked checkbox, else by
            // a space; trim drops the trailing one, giving for example 'Slovenščina (x)
            // Angleščina'.
            shown.append(row.text.getText()).append(row.menuItem.iconResId == R.drawable.ic_checkbox_checked ? " (x) " : " ");
        }
        return shown.toString().trim();
    }

    @Test
    public void englishAsTheFirstTrackLanguagePlaysTheChannelsEnglishAudio() {
        FragmentActivity settings = openLanguagePage(R.string.language_primary);
        // Neither entry of the track language list is checked yet.
        assertEquals("Slovenščina Angleščina", languages(settings));
        clickText(settings, "Angleščina");
        // Picking a language returns to the language settings page.
        waitFor(() -> shown(settings, LanguageSettingsFragment.class));
        // Torteria News (Slovenian and English audio), picked as its tile does
        CoreApplication app = CoreApplication.instance;
        // Channel 1 is looked up once the program has loaded it, then played through the same
        // navigation a tile uses.
        DranotoUtils.navigateToItem(new PlayableItemDataModel(waitFor(() -> app.findChannel(1))),
                Navigation.findNavController(main, R.id.navFragment), main.getSupportFragmentManager(), null, null);
        String audio = waitFor(() -> {
            // Advances the paused main looper by 100 ms per try, so the player can prepare and
            // select tracks between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Until playback has created the player and an audio group is selected, the try
            // returns null.
            if (app.player.exoPlayer == null) return null;
            for (Tracks.Group group : app.player.exoPlayer.getCurrentTracks().getGroups())
                if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) return group.getTrackFormat(0).language;
            return null;
        });
        // The English track is chosen over the Slovenian one because of the setting made above.
        assertEquals("en", audio);
    }

    @Test
    public void theAppLanguagePickedNamesTheLanguagesInIt() {
        FragmentActivity settings = openLanguagePage(R.string.language_app);
        // The app language list starts on Slovenian, the box's locale.
        assertEquals("Slovenščina (x) Angleščina", languages(settings));
        clickText(settings, "Angleščina");
        waitFor(() -> shown(settings, LanguageSettingsFragment.class));
        // What the system does with the app's locale: the app's configuration takes it
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags());
        clickMenu(waitFor(() -> shown(settings, LanguageSettingsFragment.class)).settingsGrid, R.string.language_app);
        // After the switch, the rows are named in English and English is checked.
        assertEquals("Slovenian English (x)", languages(settings));
    }
}
