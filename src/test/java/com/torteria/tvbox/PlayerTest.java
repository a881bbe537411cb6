/*
 * Drives the TV build in Robolectric against a local Middleware server, which each test starts on
 * DEFAULT_PORT before the app and stops after closing it. Each test logs in through home with a
 * profile, opens a channel or programme with pick, then calls state to advance the main looper
 * until TVBoxPlayer reports a playback state. It then checks the stream URL the player was given,
 * the current item's kind, the lock and renderer flags and the views on screen. The app field is
 * only set once home reaches the home destination, so channel, programme and state must come after
 * it.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;
import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.login.ProfileSelectionFragment;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.profiles.ProfileAdapter;
import com.torteria.tvbox.dranoto.DranotoUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.core.player.PlayerTrackListAdapter;
import com.torteria.tvbox.player.mobileOptions.PlayerOptionsAudioFragment;
import com.torteria.tvbox.player.mobileOptions.PlayerOptionsTopFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Watching TV on a TV box: a channel picked on the home page plays in the player
 * screen from the stand-in's HLS streams, its programme from the start (timeshift) and a finished
 * programme (catch-up).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class PlayerTest {

    /**
     * Started anew for each test and stopped in closeProgram, so every test sees the server's
     * initial data.
     */
    private Middleware middleware;
    private FragmentActivity main;
    private CoreApplication app;

    @Before
    public void startProgram() throws IOException {
        // Started before the app, so the server is already listening when the login and the loads
        // after it run.
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        // Registered before start, so the codec is there when the player looks for a decoder for
        // the streams' audio.
        addAudioDecoder();
        main = start(true);
    }

    @After
    public void closeProgram() {
        // close first waits for the middleware calls still under way, so the server must still be
        // running here; stopping it first would make those calls fail.
        close();
        middleware.stop();
    }

    /** Logs in as Ana, picks the profile and waits for the home page */
    private void home(String profile) {
        // Types the credentials into the login fields and clicks the button, as a user would.
        UserPassFragment login = waitFor(() -> shown(main, UserPassFragment.class));
        login.usernameEdit.setText("ana@torteria.test");
        login.passwordEdit.setText("ana-pass1");
        login.loginButton.performClick();
        RecyclerView grid = waitFor(() -> shown(main, ProfileSelectionFragment.class)).profileGridView;
        // The lambda returns null until a row bound to the wanted profile is laid out, then
        // returns that row's click result, so the click happens once the grid is filled.
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ProfileAdapter.ProfileViewHolder holder = (ProfileAdapter.ProfileViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
                // holder.profile is checked for null because rows can be laid out before their
                // profile is bound.
                if (holder.profile != null && holder.profile.profileName.equals(profile)) return holder.itemView.performClick();
            }
            return null;
        });
        // The login counts as done only when the navigation controller's destination is
        // mainHomeFragment, not when the profile screen closes.
        waitFor(() -> Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId() == R.id.mainHomeFragment);
        // Read only now: channel, programme and state use app, so they must not run before home.
        app = CoreApplication.instance;
    }

    private ChannelDataModel channel(long id) {
        // Polls until the channel with this id is known, since the channel list arrives after the
        // login.
        return waitFor(() -> app.findChannel(id));
    }

    /** Picks an item as its tile on the home page does; waits for the player screen */
    private PlayerFragment pick(PlayableItemDataModel item) {
        // The same navigation a home-page tile uses; the last two arguments are passed as null.
        DranotoUtils.navigateToItem(item, Navigation.findNavController(main, R.id.navFragment), main.getSupportFragmentManager(), null, null);
        // The player screen counts as shown only once it is resumed.
        return waitFor(() -> shown(main, PlayerFragment.class));
    }

    /** Lets time pass on the box until the player reports the state */
    private TVBoxPlayer state(int state) {
        return waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so the player's posted work
            // and timers run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // exoPlayer is checked first because it stays null until playback has been set up.
            return app.player.exoPlayer != null && app.player.getPlaybackState() == state ? app.player : null;
        });
    }

    private EpgDataModel programme(long channelId, long time) {
        // Polls until the guide holds the programme running on the channel at the given time, in
        // milliseconds.
        return waitFor(() -> app.findEpg(channelId, time));
    }

    @Test
    public void aChannelPickedAtHomePlaysLiveWithItsInformation() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(1)));
        TVBoxPlayer playing = state(Player.STATE_READY);
        // The live URL holds only the channel id; timeshift and catch-up URLs also carry a from
        // parameter (and catch-up a to parameter).
        assertEquals("http://127.0.0.1:18080/media/live/1/index.m3u8", playing.getStreamUrl());
        assertTrue(playing.isLive());
        // Reads the texts once, when the helper is built; later changes to the views are not seen.
        PlayerUiInfoControllerText info = new PlayerUiInfoControllerText(player);
        assertEquals("Torteria News", info.name);
        assertEquals("1", info.lcn);
    }

    /** The channel name and number the player screen shows */
    private static final class PlayerUiInfoControllerText {
        final String name, lcn;

        PlayerUiInfoControllerText(PlayerFragment player) {
            // Cast to the concrete controller, whose name and number views the interface type does
            // not expose.
            com.torteria.tvbox.player.PlayerUiInfoController info = (com.torteria.tvbox.player.PlayerUiInfoController) player.uiInfoController;
            name = info.channelNameView.getText().toString();
            lcn = info.channelLcnView.getText().toString();
        }
    }

    @Test
    public void theRunningProgrammeFromItsStartPlaysInTimeshiftAndPauses() throws InterruptedException {
        home("Ana");
        // A programme that began under 30 s ago plays live: one of the channels' that began earlier
        EpgDataModel running = null;
        // Tries channels 1, 2 and 4 in turn and stops at the first whose running programme began
        // more than 60 s ago; if none has, running is channel 4's programme.
        for (long id : new long[]{1, 2, 4}) {
            pick(new PlayableItemDataModel(channel(id)));
            state(Player.STATE_READY);
            // Each channel is played first, so its guide is loaded before the programme is looked
            // up.
            running = programme(id, System.currentTimeMillis());
            if (running.startTime < System.currentTimeMillis() - 60_000L) break;
        }
        // at a time that all of them began a programme, it is played once it is a minute old
        Thread.sleep(Math.max(0, running.startTime + 60_000L - System.currentTimeMillis()));
        pick(new PlayableItemDataModel(running));
        TVBoxPlayer playing = state(Player.STATE_READY);
        // The from parameter is the programme's start in seconds: startTime / 1000 drops the
        // milliseconds.
        assertEquals("http://127.0.0.1:18080/media/timeshift/" + running.channelId + "/index.m3u8?from=" + running.startTime / 1000, playing.getStreamUrl());
        assertTrue(app.currentItem.hasTimeshift());
        // Sent to the activity's onKeyDown, not to the player view, so the keys take the path of
        // the remote's media keys.
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // A pause leaves the stream loaded and only clears playWhenReady; play sets it again.
        assertFalse(playing.exoPlayer.getPlayWhenReady());
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(app.player.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void aFinishedProgrammePlaysFromTheCatchUpArchive() {
        home("Ana");
        pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        // 2 * 3600_000 ms is two hours, so the programme running then has ended and is in the
        // archive.
        EpgDataModel past = programme(1, System.currentTimeMillis() - 2 * 3600_000L);
        pick(new PlayableItemDataModel(past));
        TVBoxPlayer playing = state(Player.STATE_READY);
        // Catch-up URLs carry both ends of the programme in seconds: from its start to its end.
        assertEquals("http://127.0.0.1:18080/media/catchup/1/index.m3u8?from=" + past.startTime / 1000 + "&to=" + past.endTime / 1000, playing.getStreamUrl());
        assertTrue(app.currentItem.hasNpvr());
        assertFalse(playing.isLive());
    }

    /** The language of the audio track the player plays */
    private String audioLanguage() {
        // Scans the current track groups for a selected audio group and returns the language of
        // its first format.
        for (Tracks.Group group : app.player.exoPlayer.getCurrentTracks().getGroups())
            if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) return group.getTrackFormat(0).language;
        // Null when no audio group is selected yet, so a wait on a language keeps polling until
        // the tracks are known.
        return null;
    }

    @Test
    public void theTrackPanelListsTheChannelsLanguagesAndSwitchesTheAudio() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        // The channel's audio starts in English; waiting for that first makes the switch below
        // observable.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "en".equals(audioLanguage());
        });
        player.tracksButton.performClick();
        // The panel's screens are destinations of optionsNavHost, so the shown one is its primary
        // navigation fragment.
        PlayerOptionsTopFragment top = waitFor(() -> player.optionsNavHost.getChildFragmentManager().getPrimaryNavigationFragment() instanceof PlayerOptionsTopFragment
                ? (PlayerOptionsTopFragment) player.optionsNavHost.getChildFragmentManager().getPrimaryNavigationFragment() : null);
        assertEquals(View.VISIBLE, player.optionsContainer.getVisibility());
        // The audio row, then the subtitles row
        waitFor(() -> top.recyclerView.getChildCount() > 0);
        top.recyclerView.getChildAt(0).performClick();
        PlayerOptionsAudioFragment audio = waitFor(() -> player.optionsNavHost.getChildFragmentManager().getPrimaryNavigationFragment() instanceof PlayerOptionsAudioFragment
                ? (PlayerOptionsAudioFragment) player.optionsNavHost.getChildFragmentManager().getPrimaryNavigationFragment() : null);
        // Waits for the row whose track group's first format is Slovenian ("sl") and returns its
        // view.
        View slovenian = waitFor(() -> {
            for (int i = 0; i < audio.recyclerView.getChildCount(); i++) {
                PlayerTrackListAdapter.PlayerTrackListViewHolder row = (PlayerTrackListAdapter.PlayerTrackListViewHolder) audio.recyclerView.getChildViewHolder(audio.recyclerView.getChildAt(i));
                if ("sl".equals(row.model.trackGroup.getFormat(0).language)) return row.itemView;
            }
            return null;
        });
        slovenian.performClick();
        // The selection takes effect on the player asynchronously, so the looper is advanced until
        // the selected audio group reports "sl".
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "sl".equals(audioLanguage());
        });
    }

    @Test
    public void aChannelAboveTheProfilesAgeIsBlockedAtHomeAndInThePlayer() {
        home("Luka");
        // onTileClicked is called directly with the tile's arguments instead of through a view
        // click.
        BaseDranotoFragment homePage = waitFor(() -> shown(main, BaseDranotoFragment.class));
        // Kino Plus is for 16 and over, Luka is 8: its tile says it is blocked
        homePage.onTileClicked(new PlayableItemDataModel(channel(3)), 0, 0, "live-now", false);
        // The blocked dialog is the only result of the click on a channel rated over the profile's
        // age; no player screen opens.
        waitFor(() -> dialog(homePage, ContentIsBlockedDialog.class));
        // Kids Kingdom is for everyone
        PlayerFragment player = pick(new PlayableItemDataModel(channel(4)));
        // A channel for every age leaves lockStatus UNLOCKED, and the renderers stay on.
        waitFor(() -> app.lockStatus.getValue() == ContentAccessControl.LockStatus.UNLOCKED);
        assertFalse(state(Player.STATE_READY).disableRenderers);
        // Zapped onto in the player, Kino Plus plays with no renderer on, and the player says it is blocked
        press(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        // When zapping, the stream still starts; the lock shows as BLOCKED status plus
        // disableRenderers, so nothing is rendered.
        waitFor(() -> app.lockStatus.getValue() == ContentAccessControl.LockStatus.BLOCKED);
        assertTrue(app.player.disableRenderers);
        waitFor(() -> dialog(player, ContentIsBlockedDialog.class));
    }

    /** @return the dialog of the class shown over the screen, or null */
    private static <T extends DialogFragment> T dialog(Fragment screen, Class<T> dialogClass) {
        // Searches the screen's parent fragment manager for a fragment of the class whose dialog
        // exists and is showing; a dismissed dialog or one not yet shown gives null, so waitFor
        // keeps polling.
        return screen.getParentFragmentManager().getFragments().stream().filter(f -> dialogClass.isInstance(f) && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing()).map(dialogClass::cast).findFirst().orElse(null);
    }

    @Test
    public void positionsTooRecentOrOutsideTheArchivePlayLive() {
        // Checks the cut-off of startPlayback with a start time: a time under 30 s ago, or on a
        // channel without an archive, falls back to the live stream.
        home("Ana");
        pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        // 10 s ago is within the last 30 s: the live stream goes on
        app.startPlayback(new PlayableItemDataModel(channel(2)), System.currentTimeMillis() - 10_000L);
        assertEquals("http://127.0.0.1:18080/media/live/2/index.m3u8", app.player.getStreamUrl());
        assertTrue(app.currentItem.hasChannel());
        // Night Owl keeps no archive: 10 minutes ago plays live too
        app.startPlayback(new PlayableItemDataModel(channel(5)), System.currentTimeMillis() - 600_000L);
        assertEquals("http://127.0.0.1:18080/media/live/5/index.m3u8", app.player.getStreamUrl());
        // Sportival keeps 24 h: 10 minutes ago plays from the archive (timeshift while its programme runs)
        long then = System.currentTimeMillis() - 600_000L;
        EpgDataModel at = programme(2, then);
        app.startPlayback(new PlayableItemDataModel(channel(2)), then);
        // If the programme that ran 10 minutes ago is still running, the archive serves it as
        // timeshift; if it has ended, as catch-up.
        String kind = at.endTime > System.currentTimeMillis() ? "timeshift" : "catchup";
        // startsWith is used because a catch-up URL also carries a to parameter.
        assertTrue(app.player.getStreamUrl().startsWith("http://127.0.0.1:18080/media/" + kind + "/2/index.m3u8?from=" + at.startTime / 1000));
    }

    @Test
    public void seekingBackShowsTheThumbnailThenPlaysFromThere() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        // Two left presses move the seek target back; it is only chosen, playback goes on until
        // OK.
        player.getView().dispatchKeyEvent(left);
        player.getView().dispatchKeyEvent(left);
        long target = player.seekTargetMillis;
        // The two presses together move the target more than 50 s back.
        assertTrue(target < System.currentTimeMillis() - 50_000L);
        // The channel's sprite sheets around the target arrive; the one holding it is being loaded
        SpriteLoader sprites = app.spriteLoader;
        waitFor(() -> sprites.sprites != null && sprites.currentTarget != null);
        // Sheets start on multiples of 250 s: for a target of 1,000,123,456 ms, 1,000,123 s / 250
        // = 4000 (integer division), and 4000 * 250 gives sheet 1,000,000.
        long sheet = target / 1000 / 250 * 250;
        assertEquals("http://127.0.0.1:18080/media/sprites/channel/1/" + sheet + ".jpg", sprites.findSpriteAt(target).url);
        // The thumbnail of the target shows (Picasso's dispatcher hands the sheet on in its next batch)
        android.widget.ImageView thumbnail = player.uiInfoController.spriteImage;
        // The image arrives only after the looper runs the image loader's delivery, so the clock
        // is advanced between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return thumbnail.getDrawable() != null && thumbnail.getVisibility() == View.VISIBLE;
        });
        // It stays while the target is being chosen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // OK confirms the target: the player leaves the live stream for timeshift or catch-up.
        player.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(app.currentItem.hasTimeshift() || app.currentItem.hasNpvr());
        assertFalse(app.player.getStreamUrl().contains("/live/"));
        // The new stream must also reach the ready state.
        state(Player.STATE_READY);
    }

    @Test
    public void aNumberKeyInThePlayerSwitchesToThatChannel() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        // 2 opens the channel list on Sportival; OK plays it
        player.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        com.torteria.tvbox.player.ChannelListFragment list = waitFor(() -> shown(main, com.torteria.tvbox.player.ChannelListFragment.class));
        // The selection may first land elsewhere; the wait holds until the selected channel's
        // number is 2.
        waitFor(() -> list.selectedChannel != null && list.selectedChannel.lcn == 2);
        // The selected row's view holder may come later than the selection, so it is waited for
        // too.
        waitFor(() -> list.selectedViewHolder).itemView.performClick();
        // Clicking the row closes the list and returns to the player screen.
        waitFor(() -> shown(main, PlayerFragment.class));
        assertEquals("http://127.0.0.1:18080/media/live/2/index.m3u8", state(Player.STATE_READY).getStreamUrl());
    }

    @Test
    public void upDownAndTheChannelKeysInThePlayerPlayTheNextOrPreviousChannel() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(1)));
        state(Player.STATE_READY);
        // Zapping is inverted unless set otherwise: up goes back the list, from the first channel round to the last
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        // Up from channel 1 wraps round to the last channel, 6.
        assertEquals("http://127.0.0.1:18080/media/live/6/index.m3u8", app.player.getStreamUrl());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two downs from 6: the first wraps to 1, the second reaches 2.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://127.0.0.1:18080/media/live/2/index.m3u8", app.player.getStreamUrl());
        // CH+ and CH- keep their direction
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        // CH+ moves forward, from 2 to 3, whichever way up and down are set.
        assertEquals("http://127.0.0.1:18080/media/live/3/index.m3u8", app.player.getStreamUrl());
        press(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        // Back to 2; the ready state is awaited before the name is read, so the info views show
        // the new channel.
        assertEquals("http://127.0.0.1:18080/media/live/2/index.m3u8", state(Player.STATE_READY).getStreamUrl());
        assertEquals("Sportival", new PlayerUiInfoControllerText(player).name);
    }

    /** A key of the remote, pressed on the player screen */
    private static void press(PlayerFragment player, int keyCode) {
        // Sent to the player fragment's root view, the path the remote's keys take on this screen.
        player.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void anAdultChannelAsksThePinAndOnlyTheRightOnePlaysIt() {
        home("Ana");
        BaseDranotoFragment homePage = waitFor(() -> shown(main, BaseDranotoFragment.class));
        // Night Owl is rated 18, over any age: Ana's PIN is asked
        homePage.onTileClicked(new PlayableItemDataModel(channel(5)), 0, 0, "live-now", false);
        // Asking for the PIN takes the place of opening the player.
        ContentNeedsPin pin = waitFor(() -> dialog(homePage, ContentNeedsPin.class));
        // A wrong PIN: after the looper runs, the dialog is still showing and the item still needs
        // the PIN.
        pin.inputEditText.setText("9999");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.getDialog().isShowing());
        assertEquals(ContentAccessControl.LockStatus.NEEDS_PIN, app.contentAccessControl.getLockStatus(new PlayableItemDataModel(channel(5))));
        // Typing the right PIN is enough; no button is pressed, and the player opens.
        pin.inputEditText.setText("1234");
        waitFor(() -> shown(main, PlayerFragment.class));
        waitFor(() -> app.lockStatus.getValue() == ContentAccessControl.LockStatus.UNLOCKED);
        TVBoxPlayer playing = state(Player.STATE_READY);
        assertEquals("http://127.0.0.1:18080/media/live/5/index.m3u8", playing.getStreamUrl());
        // With the right PIN the renderers are on again.
        assertFalse(playing.disableRenderers);
    }

    @Test
    public void zappingOntoAnAdultChannelAsksThePinAndOnlyTheRightOneShowsThePicture() {
        home("Ana");
        PlayerFragment player = pick(new PlayableItemDataModel(channel(4)));
        state(Player.STATE_READY);
        // CH+ plays Night Owl, rated 18: it stays dark and Ana's PIN is asked
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        // Unlike the tile click, zapping starts the stream at once and waits in the dialog with
        // the renderers off.
        ContentNeedsPin pin = waitFor(() -> dialog(player, ContentNeedsPin.class));
        assertTrue(app.player.disableRenderers);
        pin.inputEditText.setText("9999");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.getDialog().isShowing());
        // While the PIN is wrong, the app-wide lock status stays NEEDS_PIN.
        assertEquals(ContentAccessControl.LockStatus.NEEDS_PIN, app.lockStatus.getValue());
        pin.inputEditText.setText("1234");
        // Typing the right PIN sets the status to UNLOCKED, and the picture is shown on the stream
        // already playing.
        waitFor(() -> app.lockStatus.getValue() == ContentAccessControl.LockStatus.UNLOCKED);
        TVBoxPlayer playing = state(Player.STATE_READY);
        assertEquals("http://127.0.0.1:18080/media/live/5/index.m3u8", playing.getStreamUrl());
        assertFalse(playing.disableRenderers);
    }
}
