/*
 * Runs phone-layout tests, and one tablet-sized test, against a per-test Middleware. The app is
 * launched with start(false) after an audio decoder is added. Guide tests enter through a
 * bottom-navigation item and pick a channel by its name from the bound rows. They then open a
 * programme's details and compare its title with the row's model. The series test walks from the
 * home page's content rows to an episode and starts it. It then checks, through VodTest helpers,
 * the stream played and the one played after the episode ends.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.EventListAdapter;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.dranoto.DranotoFragment;
import com.torteria.tvbox.guide.ChannelListFragment;
import com.torteria.tvbox.guide.EventDetailsFragment;
import com.torteria.tvbox.guide.EventListFragment;
import com.torteria.tvbox.guide.TabletEpgFragment;
import com.torteria.tvbox.guide.TabletEventDetailsFragment;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment;
import com.torteria.tvbox.player.PlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * The TV-box program on a phone: the bottom navigation's TV entry opens the channel list, a channel
 * its programmes, a programme its details (on a tablet it opens the tablet EPG); a series' page its
 * episodes, played one after another.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = PHONE)
public class PhoneTest {

    private Middleware middleware;
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        // Added for every test before the activity starts, though only the series test reaches the
        // player.
        addAudioDecoder();
        main = start(false);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    @Test
    public void aChannelsProgrammeShowsItsDetails() {
        home(main);
        // The bottom navigation item carries the id of the destination it opens, so it is found
        // and clicked by that id.
        main.findViewById(R.id.channelListFragment).performClick();
        ChannelListFragment channels = waitFor(() -> shown(main, ChannelListFragment.class));
        // The predicate checks for a null channel first, since holders that are not yet bound have
        // none.
        click(channels.channelGrid, holder -> ((ChannelListAdapter.ChannelViewHolder) holder).channel != null
                && ((ChannelListAdapter.ChannelViewHolder) holder).channel.name.equals("Sportival"));
        EventListFragment events = waitFor(() -> shown(main, EventListFragment.class));
        // Returns null while the list is still empty, so waitFor waits until at least one
        // programme row exists and then takes the first.
        EventListAdapter.EventViewHolder row = waitFor(() -> events.eventsGrid.getChildCount() > 0
                ? (EventListAdapter.EventViewHolder) events.eventsGrid.getChildViewHolder(events.eventsGrid.getChildAt(0)) : null);
        row.actionView.performClick();
        EventDetailsFragment details = waitFor(() -> shown(main, EventDetailsFragment.class));
        assertEquals(row.model.metadata.getTitle(), details.infoController.titleView.getText().toString());
        // with the programme's actions under it
        waitFor(() -> details.actionsList.getChildCount() > 0);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void aTabletsEpgShowsAChannelsProgrammeDetails() {
        home(main);
        main.findViewById(R.id.tabletEpgFragment).performClick();
        TabletEpgFragment epg = waitFor(() -> shown(main, TabletEpgFragment.class));
        click(epg.channelsGrid, holder -> ((ChannelListAdapter.ChannelViewHolder) holder).channel != null
                && ((ChannelListAdapter.ChannelViewHolder) holder).channel.name.equals("Sportival"));
        // Scans the bound rows and returns the first that passes the check; null keeps waitFor
        // polling while rows are still being bound.
        EventListAdapter.EventViewHolder row = waitFor(() -> {
            for (int i = 0; i < epg.eventsGrid.getChildCount(); i++) {
                EventListAdapter.EventViewHolder holder = (EventListAdapter.EventViewHolder) epg.eventsGrid.getChildViewHolder(epg.eventsGrid.getChildAt(i));
                if (holder.model != null && holder.model.channelId == epg.dayFilter) return holder;
            }
            return null;
        });
        assertEquals("Sportival", CoreApplication.instance.findChannel(row.model.channelId).name);
        // The guide lists a day before today and one after: the date tab marked (the selected programme's day) is the one kept
        waitFor(() -> {
            // Only the first date tab flagged absolute is compared; if no tab is flagged yet, the
            // lambda returns false and waitFor keeps waiting.
            for (int i = 0; i < epg.dateAdapter.getItemCount(); i++)
                if (epg.dateAdapter.getDateItem(i).absolute) return epg.dateAdapter.getDateItem(i).delta == epg.selectedDateKey;
            return false;
        });
        row.actionView.performClick();
        TabletEventDetailsFragment details = waitFor(() -> shown(main, TabletEventDetailsFragment.class));
        assertEquals(row.model.metadata.getTitle(), details.infoController.titleView.getText().toString());
    }

    @Test
    public void aSeriesPageShowsItsEpisodesAndAnEpisodesEndPlaysTheNextOneOffered() {
        logInToHome(main);
        RecyclerView rows = waitFor(() -> shown(main, DranotoFragment.class)).contentRecyclerView;
        waitFor(() -> rows.getChildCount() > 0);
        // Scrolls to the third content row before the series tile is looked up by its text.
        rows.scrollToPosition(2);
        tile(main, "The Lighthouse Keepers").performClick();
        waitFor(() -> shown(main, SeriesMobileFragment.class));
        tile(main, "The Lighthouse Keepers: Arrival").performClick();
        waitFor(() -> textsOnScreen(main).contains("The Lighthouse Keepers: Arrival\n"));
        clickText(main, "Watch");
        PlayerFragment player = waitFor(() -> shown(main, PlayerFragment.class));
        // The first episode starts at position 0. The player is then taken into its last minute,
        // where the next episode must be offered. Running to the end must start episode 112's
        // stream, again from 0.
        VodTest.playing("http://127.0.0.1:18080/media/vod/111/index.m3u8", 0);
        VodTest.offered(VodTest.intoItsLastMinute(player));
        VodTest.toItsEnd();
        VodTest.playing("http://127.0.0.1:18080/media/vod/112/index.m3u8", 0);
    }
}
