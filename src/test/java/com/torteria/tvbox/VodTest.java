/*
 * Drives the TV app under Robolectric against a Middleware server started for each test, checking
 * home rows, film and series details, search, the wishlist, bookmarks, purchase prompts and
 * playback. Each test logs in through TvStart helpers, finds views by their shown text through
 * entry and tile, and runs the main looper for fixed times so that debounces, player ticks and
 * player states can move on. Playback checks read the shared CoreApplication.instance player and
 * current item rather than views. The next-episode checks chain the static helpers:
 * intoItsLastMinute, then offered, then toItsEnd, all on the stream loaded in that shared player.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.dranoto.DranotoFragment;
import com.torteria.tvbox.dranoto.SearchFragment;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.player.PlayerFragment;
import com.torteria.tvbox.player.TVBoxPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import mv.medianet.app.android.R;

import standin.tv.Middleware;

/**
 * Home and VOD on a TV, logged in as ana with her profile Ana.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class VodTest {

    /**
     * Started in startProgram and stopped in closeProgram, once per test.
     */
    private Middleware middleware;
    /**
     * The activity returned by TvStart.start; every view lookup and navigation query goes through
     * its window and its navFragment host.
     */
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        addAudioDecoder();
        main = start(true);
    }

    @After
    public void closeProgram() {
        // Undoes startProgram in reverse order: the app closes first, then the server.
        close();
        middleware.stop();
    }

    private View tile(String title) {
        return TvStart.tile(main, title);
    }

    /** @return the shown entry of a list (a menu, an action, a suggestion) with the text */
    private static View entry(View view, String text) {
        // Searches depth-first. Inside a RecyclerView it tests each direct child's joined texts
        // and returns the first child that contains the text, so the clickable row comes back
        // rather than a TextView inside it. A list with no matching row is still a ViewGroup, so
        // the code then recurses into its children, where nested lists may match. The result is
        // null when nothing matches.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textsOnScreenOf(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View entry = entry(((ViewGroup) view).getChildAt(i), text);
                if (entry != null) return entry;
            }
        }
        return null;
    }

    private static String textsOnScreenOf(View view) {
        // Each TextView's text is wrapped in newlines, so searching for "\nWatch\n" matches only a
        // whole text: it does not match inside "\nWatch trailer\n". Views that are neither
        // TextViews nor groups add nothing.
        if (view instanceof TextView) return "\n" + ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        // Nested lists are skipped, so a row's texts never include those of a list inside it.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(textsOnScreenOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private View entry(String text) {
        // Wraps the text in newlines, as textsOnScreenOf does, so that only an entry showing
        // exactly this text matches; the search starts at the activity's decor view.
        return waitFor(() -> entry(main.getWindow().getDecorView(), "\n" + text + "\n"));
    }

    private int destination() {
        // Returns the id of the destination currently shown in the navFragment host, for
        // comparison with ids such as R.id.playerFragment.
        return Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId();
    }

    private void showRow(int position) {
        // Waits until the content list has laid out at least one row, then scrolls so that the row
        // at the position (counted from 0) gets bound. The 100 ms of looper time lets the scroll
        // and binding happen before any tile in that row is looked up.
        RecyclerView rows = waitFor(() -> shown(main, DranotoFragment.class)).contentRecyclerView;
        waitFor(() -> rows.getChildCount() > 0);
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets time pass on the box until its player plays the stream (READY) at the position (ms) or later */
    static TVBoxPlayer playing(String url, long position) {
        // Each try runs 100 ms of the main looper so the player can buffer and advance. The player
        // is returned only when its ExoPlayer exists, its state is READY, its URL equals url and
        // it has reached the position. For example, playing(url, 600_000) waits until at least 10
        // minutes in.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TVBoxPlayer player = CoreApplication.instance.player;
            return player.exoPlayer != null && player.getPlaybackState() == Player.STATE_READY && url.equals(player.getStreamUrl())
                    && player.getCurrentPosition() >= position ? player : null;
        });
    }

    private SearchFragment search(String text) {
        // Logs in, opens Search from its home entry and types the text; results may still be
        // loading when this returns, so callers wait for tiles.
        logInToHome(main);
        entry("Search").performClick();
        SearchFragment search = waitFor(() -> shown(main, SearchFragment.class));
        type(search, text);
        return search;
    }

    private static void type(SearchFragment search, String text) {
        // setText replaces the whole query, so typing again (as with "xyzzy") starts a new search
        // instead of appending to the old one.
        search.searchInput.setText(text);
        // The search starts once typing pauses for 250 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void openDetails(String title) {
        // Finds only tiles that are bound on the home page as first shown; tests whose tiles sit
        // in later rows use showRow instead.
        logInToHome(main);
        tile(title).performClick();
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
    }

    @Test
    public void theHomePageShowsRowsOfTiles() {
        logInToHome(main);
        DranotoFragment home = waitFor(() -> shown(main, DranotoFragment.class));
        // The home page's fragment is the one whose group is "home".
        assertEquals("home", home.groupId);
        tile("The River Road");
        // each row's tiles come with its own page
        waitFor(() -> textsOnScreen(main).contains("On TV now\nTorteria News"));
    }

    @Test
    public void aFilmsDetailsShowItsTitleDescriptionAndPeople() {
        openDetails("The River Road");
        String texts = textsOnScreen(main);
        // Texts are joined in view-tree order, so this checks that title, rating, year with
        // length, and description appear next to each other in that order.
        assertTrue(texts, texts.contains("The River Road\n7.2\n2018 | 97 min\nTwo brothers drive across the country"));
        assertTrue(texts, texts.contains("Watch\nWatch trailer\nAdd to wishlist\nCast and crew\nTim Kos\nRok Mlakar\nJan Horvat"));
        // Similar: a film of another provider in its genre
        VodItemDetailsFragmentTv details = shown(main, VodItemDetailsFragmentTv.class);
        // Looks only inside the similar grid, so a tile with the same title elsewhere on screen
        // does not count.
        waitFor(() -> TvStart.tile(details.similarGrid, "Cold Verdict"));
        assertEquals(View.VISIBLE, details.similarGroup.getVisibility());
        // A person's films
        entry("Rok Mlakar").performClick();
        SearchFragment search = waitFor(() -> shown(main, SearchFragment.class));
        // Clicking a person opens a search for that person; the same 300 ms as type lets that
        // search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tile("The River Road");
        assertEquals("With Rok Mlakar", search.searchProgressText.getText().toString());
    }

    @Test
    public void watchingAFilmPlaysItsStreamFromTheStart() {
        openDetails("Paper Planets");
        entry("Watch").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        // The stream path shows that Paper Planets is VOD 102 on the server.
        playing("http://127.0.0.1:18080/media/vod/102/index.m3u8", 0);
        // This film has no bookmark, so playback starts at 0.
        assertEquals(0, CoreApplication.instance.playbackStart);
    }

    @Test
    public void aSeriesShowsItsSeasonsAndTheNextEpisodeIsOffered() {
        logInToHome(main);
        // The series tile is in row index 2, which must be bound before the tile can be found.
        showRow(2);
        tile("The Lighthouse Keepers").performClick();
        waitFor(() -> shown(main, SeriesFragmentTv.class));
        waitFor(() -> textsOnScreen(main).contains("Season 1"));
        tile("The Lighthouse Keepers: Arrival").performClick();
        // Arrival is episode 111; the checks below follow it with 112 and then 113.
        PlayerFragment player = watchOpenedEpisode(111);
        // In an episode's last minute the player offers the next one; its bar's play button plays it
        BasePlayerUiInfoController controls = offered(intoItsLastMinute(player));
        // The next episode is known before its bar is shown: 112 follows 111.
        assertEquals(112, player.pendingVodItem.refId);
        assertEquals("The Lighthouse Keepers: The Storm", controls.nextItemTitleText.getText().toString());
        controls.nextItemPlayButton.performClick();
        playing("http://127.0.0.1:18080/media/vod/112/index.m3u8", 0);
        // Once the offered episode plays, its bar is hidden.
        assertEquals(View.GONE, controls.nextItemBar.getVisibility());
        // At an episode's end the one offered plays
        offered(intoItsLastMinute(player));
        toItsEnd();
        playing("http://127.0.0.1:18080/media/vod/113/index.m3u8", 0);
        // Once dismissed, none
        offered(intoItsLastMinute(player)).nextItemCancelButton.performClick();
        assertEquals(View.GONE, controls.nextItemBar.getVisibility());
        toItsEnd();
        // Nothing follows the dismissed offer, so after the end no item is current.
        assertNull(CoreApplication.instance.currentItem);
    }

    /**
     * Expects the episode's details to be opening. It starts the episode with Watch and waits
     * until stream id plays from position 0 or later.
     */
    private PlayerFragment watchOpenedEpisode(int id) {
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        entry("Watch").performClick();
        PlayerFragment player = waitFor(() -> shown(main, PlayerFragment.class));
        playing("http://127.0.0.1:18080/media/vod/" + id + "/index.m3u8", 0);
        return player;
    }

    /**
     * Seeks into the playing episode's last minute, where the player's tick (PlayerTickTask) asks
     * for the next episode, and waits for the answer
     */
    static PlayerFragment intoItsLastMinute(PlayerFragment player) {
        // Cleared first so that the wait below sees a fresh answer, not the one left over from the
        // previous episode.
        player.pendingVodItem = null;
        TVBoxPlayer box = CoreApplication.instance.player;
        // 50 s before the end lands inside the last minute. For example, a duration of 2_700_000
        // ms seeks to 2_650_000.
        box.exoPlayer.seekTo(box.getDuration() - 50_000);
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The wait ends only when a next item is set and no call is still pending.
            return player.pendingVodItem != null && player.pendingProgramCall == null ? player : null;
        });
    }

    /** @return the player's controls once its tick shows the next episode's bar */
    static BasePlayerUiInfoController offered(PlayerFragment player) {
        // Each try runs 500 ms so the tick gets its turn; the controller is returned only once the
        // bar is VISIBLE.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return player.uiInfoController.nextItemBar.getVisibility() == View.VISIBLE ? player.uiInfoController : null;
        });
    }

    /** Plays the episode's last seconds until the player reports its end */
    static void toItsEnd() {
        TVBoxPlayer box = CoreApplication.instance.player;
        // The URL is kept because the same player object is reused for the next stream.
        String episode = box.getStreamUrl();
        // Seeking 1 s before the end lets the stream finish within a few tries.
        box.exoPlayer.seekTo(box.getDuration() - 1_000);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Done when another stream has replaced this one (the next episode began) or when no
            // item is current (nothing followed).
            return !episode.equals(box.getStreamUrl()) || CoreApplication.instance.currentItem == null;
        });
    }

    @Test
    public void aSearchShowsMatchingTitlesAndSuggestionsOrNothingFound() {
        SearchFragment search = search("river");
        tile("River of Stars");
        tile("The River Road");
        // The same title is also offered as an entry, found by its whole text.
        entry("River of Stars");
        type(search, "xyzzy");
        waitFor(() -> search.noResultsText.getVisibility() == View.VISIBLE);
        // With nothing found, the results adapter is empty.
        assertEquals(0, search.dranotoAdapter.getItemCount());
    }

    @Test
    public void aFilmIsAddedToTheWishlistAndRemoved() {
        openDetails("Winter Harbour");
        // The action's label flips both ways, so waiting for the other label confirms each change
        // took effect.
        entry("Add to wishlist").performClick();
        entry("Remove from wishlist");
        entry("Remove from wishlist").performClick();
        entry("Add to wishlist");
    }

    /** Ana's profile Ana watched the film up to the position (s) on another box of the account */
    private static void bookmarkOnAnotherBox(int vodId, int position) throws IOException {
        // Gets a token through the password grant as ana. The regex replaces the whole reply body
        // with the captured access_token value. It then posts a VOD bookmark, in seconds, for
        // profile 1.
        String token = call("oauth2/token", null, "client_id=tvbox-tv&grant_type=password&username=ana&password=ana-pass1&scope=offline_access")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        call("box4.0/bookmarks", token, "profile_id=1&id=" + vodId + "&type=vod&bookmark=" + position);
    }

    private static String call(String path, String token, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Middleware.DEFAULT_PORT + "/" + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aBookmarkedFilmContinuesWhereItWasLeft() throws IOException {
        // A bookmark of 600 s on the server should start playback at 600_000 ms, and playing waits
        // for exactly that.
        bookmarkOnAnotherBox(103, 600);
        openDetails("Winter Harbour");
        entry("Continue watching").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        playing("http://127.0.0.1:18080/media/vod/103/index.m3u8", 600_000);
    }

    // ---- The rules the jobs rest on

    @Test
    public void aFilmWatchedToItsLastMinuteStartsOverAndWatchFromStartIgnoresTheBookmark() throws IOException {
        // The bookmark at 7020 − 30 = 6990 s counts as watched to the last minute, so the details
        // offer Watch and not Continue watching.
        bookmarkOnAnotherBox(103, 7020 - 30);
        bookmarkOnAnotherBox(102, 600);
        openDetails("Winter Harbour");
        // Waiting for Watch first makes sure the actions have loaded before the check that
        // Continue watching is absent.
        entry("Watch");
        assertFalse(textsOnScreen(main).contains("Continue watching"));
        // Popping the back stack on the UI thread returns to home, where the Paper Planets tile
        // is.
        main.runOnUiThread(() -> Navigation.findNavController(main, R.id.navFragment).popBackStack());
        tile("Paper Planets").performClick();
        entry("Continue watching");
        entry("Watch from start").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        assertEquals(102, CoreApplication.instance.currentItem.vodItem.refId);
        // Watch from start ignores the 600 s bookmark on 102, so playbackStart is 0.
        assertEquals(0, CoreApplication.instance.playbackStart);
    }

    @Test
    public void aFilmNotBoughtOffersBuyInsteadOfWatch() {
        logInToHome(main);
        entry("Movies").performClick();
        // Movies leads to the VOD destination, where the unbought film is in row index 2.
        waitFor(() -> destination() == R.id.vodFragment);
        showRow(2);
        tile("Midnight Orchard").performClick();
        VodItemDetailsFragmentTv details = waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        View buy = entry("Buy");
        // Matches only a whole "Watch" text, so Watch trailer does not count.
        assertFalse(textsOnScreen(main).contains("\nWatch\n"));
        // Buy says where it is bought; Back closes that
        buy.performClick();
        // The dialog is found by its tag in the manager of the details fragment's parent. Waiting
        // until its button shows makes sure its views exist before they are read.
        NeedsPurchaseLinkDialog link = waitFor(() -> (NeedsPurchaseLinkDialog) details.getParentFragmentManager().findFragmentByTag("NeedsPurchaseLinkDialog"));
        waitFor(() -> link.confirmButton != null && link.confirmButton.isShown());
        assertTrue(link.title.isShown() && link.title.getText().toString().equals(main.getString(R.string.dialog_not_purchased_link_title)));
        assertTrue(link.message.isShown() && link.message.getText().toString().equals(main.getString(R.string.dialog_not_purchased_link_message)));
        assertEquals("Back", link.confirmButton.getText().toString());
        link.confirmButton.performClick();
        // Back dismisses the dialog, so its tag is gone from the manager.
        waitFor(() -> details.getParentFragmentManager().findFragmentByTag("NeedsPurchaseLinkDialog") == null);
    }

    @Test
    public void searchShowsThreeSuggestionsAtMostAndAnEmptyTextShowsTheHelp() {
        SearchFragment search = search("the");
        tile("The River Road");
        // "the" matches more than three titles, yet the suggestion list holds exactly 3.
        waitFor(() -> search.suggestionAdapter.getItemCount() == 3);
        // Clearing the text empties the results and puts the help string in the progress text.
        search.searchInput.setText("");
        waitFor(() -> search.dranotoAdapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, search.searchProgressText.getVisibility());
        assertEquals(main.getString(R.string.search_help), search.searchProgressText.getText().toString());
    }

    @Test
    public void afterASeriesLastEpisodeNoNextEpisodeIsOffered() {
        SearchFragment search = search("homecoming");
        tile("The Lighthouse Keepers: Homecoming").performClick();
        // Homecoming is episode 114. intoItsLastMinute still returns, because an answer item is
        // set even though no episode follows.
        PlayerFragment player = intoItsLastMinute(watchOpenedEpisode(114));
        // When no episode follows, the answer item has refId Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, player.pendingVodItem.refId);
        // The offer (PlayerTickTask) needs the next item's play URL
        assertTrue(TextUtils.isEmpty(player.pendingVodItem.slug));
    }
}
