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
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.mw.requests.VodNextItemRequest;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.dranoto.DranotoFragment;
import com.torteria.tvbox.dranoto.SearchFragment;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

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
 * Home and VOD on a TV (T18-T23), logged in as ana with her profile Ana.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class VodTest {

    private Middleware middleware;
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

    /** @return the shown tile of the item with the title, or null */
    private static View tile(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
                PlayableItemDataModel item = holder instanceof DranotoAdapter.DranotoViewHolder ? ((DranotoAdapter.DranotoViewHolder) holder).item : null;
                if (item != null && title.equals(CoreApplication.instance.getItemMetadata(item).getTitle())) {
                    return holder.itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View tile = tile(((ViewGroup) view).getChildAt(i), title);
                if (tile != null) return tile;
            }
        }
        return null;
    }

    private View tile(String title) {
        return waitFor(() -> tile(main.getWindow().getDecorView(), title));
    }

    /** @return the shown entry of a list (a menu, an action, a suggestion) with the text */
    private static View entry(View view, String text) {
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
        if (view instanceof TextView) return "\n" + ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(textsOnScreenOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private View entry(String text) {
        return waitFor(() -> entry(main.getWindow().getDecorView(), "\n" + text + "\n"));
    }

    private int destination() {
        return Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId();
    }

    private void showRow(int position) {
        RecyclerView rows = waitFor(() -> shown(main, DranotoFragment.class)).contentRecyclerView;
        waitFor(() -> rows.getChildCount() > 0);
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SearchFragment search(String text) {
        logInToHome(main);
        entry("Search").performClick();
        SearchFragment search = waitFor(() -> shown(main, SearchFragment.class));
        type(search, text);
        return search;
    }

    private static void type(SearchFragment search, String text) {
        search.searchInput.setText(text);
        // The search starts once typing pauses for 250 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void openDetails(String title) {
        logInToHome(main);
        tile(title).performClick();
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
    }

    @Test
    public void theHomePageShowsRowsOfTiles() {
        logInToHome(main);
        DranotoFragment home = waitFor(() -> shown(main, DranotoFragment.class));
        assertEquals("home", home.groupId);
        tile("The River Road");
        assertTrue(textsOnScreen(main).contains("On TV now\nTorteria News"));
    }

    @Test
    public void aFilmsDetailsShowItsTitleDescriptionAndPeople() {
        openDetails("The River Road");
        String texts = textsOnScreen(main);
        assertTrue(texts, texts.contains("The River Road\n7.2\n2018 | 97 min\nTwo brothers drive across the country"));
        assertTrue(texts, texts.contains("Watch\nWatch trailer\nAdd to wishlist\nCast and crew\nTim Kos\nRok Mlakar\nJan Horvat"));
        // A person's films
        entry("Rok Mlakar").performClick();
        SearchFragment search = waitFor(() -> shown(main, SearchFragment.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tile("The River Road");
        assertEquals("With Rok Mlakar", search.searchProgressText.getText().toString());
    }

    @Test
    public void watchingAFilmHandsItsPlayUrlToThePlayer() {
        openDetails("Paper Planets");
        entry("Watch").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        assertEquals("http://127.0.0.1:18080/media/vod/102/index.m3u8", CoreApplication.instance.currentItem.vodItem.slug);
        assertEquals(0, CoreApplication.instance.playbackStart);
    }

    @Test
    public void aSeriesShowsItsSeasonsAndTheNextEpisodeIsOffered() {
        logInToHome(main);
        showRow(2);
        tile("The Lighthouse Keepers").performClick();
        waitFor(() -> shown(main, SeriesFragmentTv.class));
        waitFor(() -> textsOnScreen(main).contains("Season 1"));
        tile("The Lighthouse Keepers: Arrival").performClick();
        PlayerFragment player = watchOpenedEpisodeToItsEnd();
        assertEquals(112, player.pendingVodItem.refId);
        assertEquals("http://127.0.0.1:18080/media/vod/112/index.m3u8", player.pendingVodItem.slug);
        // The bar's play button plays it
        BasePlayerUiInfoController controls = offer(player);
        controls.nextItemPlayButton.performClick();
        assertEquals("http://127.0.0.1:18080/media/vod/112/index.m3u8", CoreApplication.instance.player.getStreamUrl());
        assertEquals(View.GONE, controls.nextItemBar.getVisibility());
        // At the end of an episode the one offered plays
        nextEpisode(player);
        offer(player);
        CoreApplication.instance.player.notifyPlaybackEnded();
        assertEquals("http://127.0.0.1:18080/media/vod/113/index.m3u8", CoreApplication.instance.player.getStreamUrl());
        // Once dismissed, none
        nextEpisode(player);
        offer(player).nextItemCancelButton.performClick();
        assertEquals(View.GONE, controls.nextItemBar.getVisibility());
        CoreApplication.instance.player.notifyPlaybackEnded();
        assertNull(CoreApplication.instance.currentItem);
    }

    /**
     * Shows the next-episode bar with its buttons as PlayerTickTask does in an episode's last
     * minute (the stand-in's episodes do not play here, so the player knows no duration)
     */
    private BasePlayerUiInfoController offer(PlayerFragment player) {
        BasePlayerUiInfoController controls = player.uiInfoController;
        controls.nextItemBar.setVisibility(View.VISIBLE);
        controls.nextItemPlayButton.setOnClickListener(controls.actionSlot8);
        controls.nextItemCancelButton.setOnClickListener(controls.actionSlot7);
        return controls;
    }

    private PlayerFragment watchOpenedEpisodeToItsEnd() {
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        entry("Watch").performClick();
        PlayerFragment player = waitFor(() -> shown(main, PlayerFragment.class));
        nextEpisode(player);
        return player;
    }

    /** Asks for the next episode and its play URL */
    private void nextEpisode(PlayerFragment player) {
        // What the player asks for when the episode nears its end (PlayerTickTask)
        VodNextItemRequest next = new VodNextItemRequest();
        next.service = CoreApplication.instance.puzzleware.service;
        next.listener = player;
        next.itemId = CoreApplication.instance.currentItem.vodItem.refId;
        player.pendingProgramCall = next.send();
        waitFor(() -> player.pendingVodItem != null && player.pendingProgramCall == null);
    }

    @Test
    public void aSearchShowsMatchingTitlesAndSuggestionsOrNothingFound() {
        SearchFragment search = search("river");
        tile("River of Stars");
        tile("The River Road");
        entry("River of Stars");
        type(search, "xyzzy");
        waitFor(() -> search.noResultsText.getVisibility() == View.VISIBLE);
        assertEquals(0, search.dranotoAdapter.getItemCount());
    }

    @Test
    public void aFilmIsAddedToTheWishlistAndRemoved() {
        openDetails("Winter Harbour");
        entry("Add to wishlist").performClick();
        entry("Remove from wishlist");
        entry("Remove from wishlist").performClick();
        entry("Add to wishlist");
    }

    /** Ana's profile Ana watched the film up to the position (s) on another box of the account */
    private static void bookmarkOnAnotherBox(int vodId, int position) throws IOException {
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
        bookmarkOnAnotherBox(103, 600);
        openDetails("Winter Harbour");
        entry("Continue watching").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        assertEquals("http://127.0.0.1:18080/media/vod/103/index.m3u8", CoreApplication.instance.currentItem.vodItem.slug);
        assertEquals(600_000, CoreApplication.instance.playbackStart);
    }

    // ---- The rules the jobs rest on

    @Test
    public void aFilmWatchedToItsLastMinuteStartsOverAndWatchFromStartIgnoresTheBookmark() throws IOException {
        bookmarkOnAnotherBox(103, 7020 - 30);
        bookmarkOnAnotherBox(102, 600);
        openDetails("Winter Harbour");
        entry("Watch");
        assertFalse(textsOnScreen(main).contains("Continue watching"));
        main.runOnUiThread(() -> Navigation.findNavController(main, R.id.navFragment).popBackStack());
        tile("Paper Planets").performClick();
        entry("Continue watching");
        entry("Watch from start").performClick();
        waitFor(() -> destination() == R.id.playerFragment);
        assertEquals(102, CoreApplication.instance.currentItem.vodItem.refId);
        assertEquals(0, CoreApplication.instance.playbackStart);
    }

    @Test
    public void aFilmNotBoughtOffersBuyInsteadOfWatch() {
        logInToHome(main);
        entry("Movies").performClick();
        waitFor(() -> destination() == R.id.vodFragment);
        showRow(2);
        tile("Midnight Orchard").performClick();
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        entry("Buy");
        assertFalse(textsOnScreen(main).contains("\nWatch\n"));
    }

    @Test
    public void searchShowsThreeSuggestionsAtMostAndAnEmptyTextShowsTheHelp() {
        SearchFragment search = search("the");
        tile("The River Road");
        waitFor(() -> search.suggestionAdapter.getItemCount() == 3);
        search.searchInput.setText("");
        waitFor(() -> search.dranotoAdapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, search.searchProgressText.getVisibility());
        assertEquals(main.getString(R.string.search_help), search.searchProgressText.getText().toString());
    }

    @Test
    public void afterASeriesLastEpisodeNoNextEpisodeIsOffered() {
        SearchFragment search = search("homecoming");
        tile("The Lighthouse Keepers: Homecoming").performClick();
        PlayerFragment player = watchOpenedEpisodeToItsEnd();
        assertEquals(Integer.MAX_VALUE, player.pendingVodItem.refId);
        // The offer (PlayerTickTask) needs the next item's play URL
        assertTrue(TextUtils.isEmpty(player.pendingVodItem.slug));
    }
}
