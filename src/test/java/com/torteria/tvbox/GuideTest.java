package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.navigation.Navigation;

import com.google.firebase.messaging.RemoteMessage;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.FcmService;
import com.torteria.tvbox.core.dialogs.ReminderNotificationDialog;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.guide.EventListAdapter;
import com.torteria.tvbox.core.horizontalEpg.CoreMiveFenFragment;
import com.torteria.tvbox.core.horizontalEpg.TimelineDataModel;
import com.torteria.tvbox.core.mosaic.CoreMosaicChannelsFragment;
import com.torteria.tvbox.core.mosaic.MosaicChannelsAdapter;
import com.torteria.tvbox.horizontalEpg.MiveFenFragment;
import com.torteria.tvbox.main.guide.EpgTvFragment;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.mosaic.MosaicChannelsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * The TV guide: the four-column EPG opened from the TV menu, its channels by genre,
 * a channel's programmes by day, and a reminder set and removed from a programme's actions,
 * and the reminder the middleware pushes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class GuideTest {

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

    private CoreEpgFragment guide() {
        home(main);
        clickText(main, main.getString(R.string.main_menu_tv));
        CoreEpgFragment guide = waitFor(() -> shown(main, EpgTvFragment.class));
        // the channel it opens on is selected once resumed, and loads that channel's programmes
        waitFor(() -> guide.channelAdapter.getItemCount() == 6 && guide.selectedChannelHolder != null
                && !guide.eventAdapter.getCurrentList().isEmpty());
        return guide;
    }

    private static List<String> names(List<ChannelDataModel> channels) {
        List<String> names = new ArrayList<>();
        for (ChannelDataModel channel : channels) {
            names.add(channel.name);
        }
        return names;
    }

    @Test
    public void aGenreShowsItsChannels() {
        CoreEpgFragment guide = guide();
        List<GenreDataModel> genres = guide.genreAdapter.getCurrentList();
        assertEquals(6, genres.size());
        int movies = 0;
        while (!genres.get(movies).name.equals("Movies")) movies++;
        ((BaseGridView) guide.genresGrid).setSelectedPosition(movies);
        waitFor(() -> names(guide.channelAdapter.getCurrentList()).equals(List.of("Kino Plus", "Night Owl")));
        // Each column shows its rows: the genres, the genre's channels, the days and the channel's programmes
        waitFor(() -> onScreen(withText(guide.genresGrid, "Movies")) && onScreen(withText(guide.channelsGrid, "Kino Plus"))
                && onScreen(withText(guide.channelsGrid, "Night Owl")) && onScreen(withText(guide.datesGrid, main.getString(R.string.today))));
        waitFor(() -> {
            RecyclerView.ViewHolder row = guide.eventsGrid.findViewHolderForAdapterPosition(guide.getSelectedEventPosition());
            return row != null && ((EventListAdapter.EventViewHolder) row).model.channelId == 3 && onScreen(((EventListAdapter.EventViewHolder) row).titleView);
        });
    }

    /** @return whether the view shows whole on the screen (none does in a column 0 px high) */
    private static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view != null && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && shown.width() == view.getWidth();
    }

    @Test
    public void aChannelsProgrammesShowByDay() {
        CoreEpgFragment guide = guide();
        EpgCacDataModel now = waitFor(() -> guide.getSelectedEvent());
        assertTrue(now.startTime <= System.currentTimeMillis() && System.currentTimeMillis() < now.endTime);
        assertEquals("Torteria News", guide.getSelectedChannel().name);
        // The details beside the grid show the selected programme
        waitFor(() -> guide.infoController.titleView.getText().toString().equals(now.metadata.getTitle()));
        // and on the programmes, while the panel is collapsed, its time and a line of its description
        guide.eventsGrid.requestFocus();
        View panel = guide.getView().findViewById(R.id.epgContentDetailsContainer);
        waitFor(() -> guide.infoController.infoLineView.length() > 0 && onScreen(guide.infoController.infoLineView)
                && onScreen(withText(panel, now.metadata.getTitle())) && onScreen(withText(panel, now.metadata.description)));
        assertEquals(now.metadata.description, guide.infoController.descriptionView.getText().toString());
        assertEquals(1, guide.infoController.descriptionView.getMaxLines());
        // Moving to another day's date selects the programme nearest to the current one's time on that day: tomorrow's;
        // the guide holds the programmes from a day before now to a day after, so just after midnight, with none of
        // tomorrow's, yesterday's, or today's while the programme on air began yesterday
        int day = EpgUtils.daysUntil(now);
        int[] date = waitFor(() -> {
            for (int delta : new int[] {1, -1, 0}) {
                for (int i = 0; i < guide.dateAdapter.getItemCount() && delta != day; i++) {
                    if (guide.dateAdapter.getDateItem(i).delta == delta) return new int[] {i, delta};
                }
            }
            return null;
        });
        ((BaseGridView) guide.datesGrid).setSelectedPosition(date[0]);
        waitFor(() -> guide.datesGrid.findViewHolderForAdapterPosition(date[0])).itemView.requestFocus();
        EpgCacDataModel other = waitFor(() -> EpgUtils.daysUntil(guide.getSelectedEvent()) == date[1] ? guide.getSelectedEvent() : null);
        assertTrue(Math.abs(other.startTime - now.startTime - (date[1] - day) * 24 * 3600_000L) < 3600_000L);
    }

    @Test
    public void aReminderIsSetOnAComingProgrammeAndRemoved() {
        CoreEpgFragment guide = guide();
        EpgCacDataModel event = selectComing(guide, 1);
        int next = guide.getSelectedEventPosition();
        action(guide, R.string.action_add_reminder);
        waitFor(() -> CoreApplication.instance.findReminder(event.channelId, event.id));
        EventListAdapter.EventViewHolder row = (EventListAdapter.EventViewHolder) guide.eventsGrid.findViewHolderForAdapterPosition(next);
        waitFor(() -> row.reminderView.getVisibility() == View.VISIBLE);
        action(guide, R.string.action_rm_reminder);
        waitFor(() -> CoreApplication.instance.findReminder(event.channelId, event.id) == null);
        waitFor(() -> row.reminderView.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aComingProgrammeIsRecordedAndTheRecordingDeleted() {
        CoreEpgFragment guide = guide();
        EpgCacDataModel event = selectComing(guide, 2);
        int next = guide.getSelectedEventPosition();
        action(guide, R.string.action_record);
        EventListAdapter.EventViewHolder row = (EventListAdapter.EventViewHolder) guide.eventsGrid.findViewHolderForAdapterPosition(next);
        waitFor(() -> row.npvrStatusView.getVisibility() == View.VISIBLE);
        assertEquals(1, ((List<?>) CoreApplication.instance.npvrs.getValue()).size());
        action(guide, R.string.action_delete);
        waitFor(() -> row.npvrStatusView.getVisibility() != View.VISIBLE);
        assertTrue(((List<?>) CoreApplication.instance.npvrs.getValue()).isEmpty());
    }

    @Test
    public void theRecordingsEntryShowsTheRecordedProgramme() {
        CoreEpgFragment guide = guide();
        EpgCacDataModel event = selectComing(guide, 2);
        // as the programme's Record action does
        CoreApplication.instance.setNpvr(event.channelId, event.id);
        waitFor(() -> ((List<?>) CoreApplication.instance.npvrs.getValue()).size() == 1);
        // The menu's Recordings entry opens the NPVR screen (an EPG screen) by its navigation action
        Navigation.findNavController(main, R.id.navFragment).navigate(R.id.action_global_to_npvrTvFragment);
        waitFor(() -> Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId() == R.id.npvrTvFragment);
        CoreEpgFragment recordings = waitFor(() -> shown(main, EpgTvFragment.class));
        // it opens on the programme on air: the recording two after it is marked
        assertEquals(event.id, selectComing(recordings, 2).id);
        EventListAdapter.EventViewHolder row = (EventListAdapter.EventViewHolder) recordings.eventsGrid.findViewHolderForAdapterPosition(recordings.getSelectedEventPosition());
        waitFor(() -> row.npvrStatusView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReminderPushShowsTheReminder() {
        CoreEpgFragment guide = guide();
        EpgCacDataModel event = selectComing(guide, 1);
        // The middleware's push for the profile's reminder, as Firebase hands it to the program
        String payload = "{\"channel_id\":" + event.channelId + ",\"epg_id\":" + event.id + ",\"profile_id\":"
                + CoreApplication.instance.settings.storage.getInt("lastProfile", -1) + ",\"epg\":{\"start\":" + event.startTime / 1000
                + ",\"stop\":" + event.endTime / 1000 + ",\"title\":[{\"title\":\"" + event.metadata.getTitle() + "\"}]}}";
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("tvbox@fcm.googleapis.com")
                .addData("msg_type", "reminder").addData("payload", payload).build());
        ReminderNotificationDialog dialog = waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReminderNotificationDialog && fragment.isAdded()) return (ReminderNotificationDialog) fragment;
            }
            return null;
        });
        assertTrue(dialog.title2.contains(event.metadata.getTitle()) && dialog.title2.contains("Torteria News"));
    }

    @Test
    public void theHorizontalEpgShowsTheChannelsProgrammes() {
        home(main);
        // The TV menu opens it when the EPG grid setting chooses it; the host's encrypted settings
        // keep nothing (no Android key store), so its navigation is taken as the menu takes it
        Navigation.findNavController(main, R.id.navFragment).navigate(R.id.action_global_to_miveFenFragment);
        CoreMiveFenFragment grid = waitFor(() -> shown(main, MiveFenFragment.class));
        // A row a channel, each with its programmes around now; the programme on air is selected
        waitFor(() -> grid.channelsAdapter.getItemCount() == 6);
        waitFor(() -> withText(grid.channelsGrid, "News at the Hour"));
        assertTrue(grid.titleView.getText().length() > 0);
        // The now line stands at the current time of the timeline above the programmes
        View slot = waitFor(() -> grid.nowIndicatorView.isShown() && grid.timelineView.getChildCount() > 0 ? grid.timelineView.getChildAt(0) : null);
        TimelineDataModel time = grid.timelineAdapter.getCurrentList().get(grid.timelineView.getChildAdapterPosition(slot));
        int[] slotAt = new int[2];
        int[] lineAt = new int[2];
        slot.getLocationOnScreen(slotAt);
        grid.nowIndicatorView.getLocationOnScreen(lineAt);
        assertEquals(slotAt[0] + (System.currentTimeMillis() - time.startTime) / 1000f * grid.pixelsPerSecond, lineAt[0], 10);
    }

    @Test
    public void theMosaicShowsTheChannels() {
        home(main);
        // The TV menu opens it when the EPG grid setting chooses it; the host's encrypted settings
        // keep nothing (no Android key store), so its navigation is taken as the menu takes it
        Navigation.findNavController(main, R.id.navFragment).navigate(R.id.action_global_to_mosaicChannelsFragment);
        CoreMosaicChannelsFragment mosaic = waitFor(() -> shown(main, MosaicChannelsFragment.class));
        waitFor(() -> mosaic.adapter.getItemCount() == 6 && mosaic.channelsGrid.getChildCount() > 1);
        MosaicChannelsAdapter.MosaicChannelsViewHolder tile = (MosaicChannelsAdapter.MosaicChannelsViewHolder) mosaic.channelsGrid.findViewHolderForAdapterPosition(1);
        assertEquals("Sportival", tile.channel.name);
        waitFor(() -> tile.titleView.getText().length() > 0);
    }

    /** Selects the programme that many after the one on air */
    private static EpgCacDataModel selectComing(CoreEpgFragment guide, int after) {
        int position = waitFor(() -> guide.getSelectedEventPosition() >= 0 ? guide.getSelectedEventPosition() + after : null);
        ((BaseGridView) guide.eventsGrid).setSelectedPosition(position);
        return waitFor(() -> guide.getSelectedEventPosition() == position ? guide.getSelectedEvent() : null);
    }

    /** Clicks the shown action of the programme's details */
    private void action(CoreEpgFragment guide, int title) {
        // the actions of a newly selected programme are built half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View item = waitFor(() -> {
            // a programme's data arriving later builds its actions again, half a second on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < guide.actionsGrid.getChildCount(); i++) {
                View child = guide.actionsGrid.getChildAt(i);
                MenuItemDataModel model = guide.menuAdapter.getCurrentList().get(guide.actionsGrid.getChildAdapterPosition(child));
                if (model.titleRes == title) return child;
            }
            return null;
        });
        item.performClick();
    }
}
