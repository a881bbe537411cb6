package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.data.QueuedEpgLoad;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.ReminderDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * The rules the guide rests on: EPG loads by priority, moving a day on or back, the reminder
 * and recording state each programme row shows, the bookmark a programme resumes from and a
 * channel's archive window.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class GuideRulesTest {

    private static final long HOUR = 3600_000L;

    @Before
    public void startProgram() {
        start(true);
    }

    @After
    public void closeProgram() {
        close();
    }

    private static EpgDataModel programme(long id, long start, long end) {
        return new EpgDataModel(id, 1, start, end, Long.MIN_VALUE, true, null, false, null);
    }

    @Test
    public void epgLoadsGoByPriorityAndAPinnedChannelFirst() {
        PuzzlewareMW mw = CoreApplication.instance.puzzleware;
        // Without a service nothing is sent, so the queue stays as ordered
        mw.service = null;
        mw.queueEpgLoad(3, 5);
        mw.queueEpgLoad(4, 2);
        mw.queueEpgLoad(4, 2);
        assertEquals(List.of(4L, 3L), channels(mw.epgQueue));
        // A channel coming into view goes before the others; one leaving it goes last
        mw.setEpgPriority(1, 3, false);
        assertEquals(List.of(3L, 4L), channels(mw.epgQueue));
        mw.setEpgPriority(Integer.MAX_VALUE, 3, false);
        assertEquals(List.of(4L, 3L), channels(mw.epgQueue));
        // The focused channel is loaded first, as a refresh
        mw.setEpgPriority(Integer.MAX_VALUE, 6, true);
        assertEquals(List.of(6L, 4L, 3L), channels(mw.epgQueue));
        assertTrue(mw.epgQueue.get(0).refresh);
    }

    private static List<Long> channels(List<QueuedEpgLoad> queue) {
        List<Long> ids = new ArrayList<>();
        for (QueuedEpgLoad load : queue) {
            ids.add(load.channelId);
        }
        return ids;
    }

    @Test
    public void aDayOnOrBackSelectsTheProgrammeADayAway() {
        // Half-hour programmes over three days; the selected one is at index 60
        List<EpgDataModel> list = new ArrayList<>();
        long start = System.currentTimeMillis() - 30 * HOUR;
        for (int i = 0; i < 144; i++) {
            list.add(programme(i, start + i * HOUR / 2, start + (i + 1) * HOUR / 2));
        }
        DateDataModel today = new DateDataModel(0, false);
        assertEquals(108, EpgUtils.findNextEpgPosition(list, list.get(60), 60, today, new DateDataModel(1, false)));
        assertEquals(12, EpgUtils.findNextEpgPosition(list, list.get(60), 60, today, new DateDataModel(-1, false)));
        assertEquals(Integer.MIN_VALUE, EpgUtils.findNextEpgPosition(list, list.get(60), 60, today, today));
        // Without a programme exactly a day away, the nearest one (the earlier of two as near)
        list.remove(108);
        assertEquals(107, EpgUtils.findNextEpgPosition(list, list.get(60), 60, today, new DateDataModel(1, false)));
    }

    @Test
    public void rowsShowRemindersOfComingProgrammesAndTheRecordingsState() {
        long now = System.currentTimeMillis();
        EpgDataModel past = programme(1, now - 2 * HOUR, now - HOUR);
        EpgDataModel live = programme(2, now - HOUR, now + HOUR);
        EpgDataModel coming = programme(3, now + HOUR, now + 2 * HOUR);
        EpgDataModel later = programme(4, now + 2 * HOUR, now + 3 * HOUR);
        CoreApplication app = CoreApplication.instance;
        app.reminders.setValue(new ArrayList<>(List.of(new ReminderDataModel("r1", coming), new ReminderDataModel("r2", past))));
        app.npvrs.setValue(new ArrayList<>(List.of(new NpvrDataModel(past), new NpvrDataModel(live), new NpvrDataModel(coming))));

        List<EpgCacDataModel> rows = EpgUtils.toEpgCacList(List.of(past, live, coming, later), app, true, -1, -1).first;
        assertEquals(R.drawable.ic_recorded, rows.get(0).endOffset);
        assertEquals(R.drawable.ic_play, rows.get(1).endOffset);
        assertEquals(R.drawable.ic_epg_scheduled, rows.get(2).endOffset);
        assertEquals(0, rows.get(3).endOffset);
        // A reminder shows on a programme still to come only
        assertFalse(rows.get(0).recording);
        assertTrue(rows.get(2).recording);
        assertFalse(rows.get(3).recording);
        // Without reminders in the guide none shows
        assertFalse(EpgUtils.toEpgCacList(List.of(coming), app, false, -1, -1).first.get(0).recording);
    }

    @Test
    public void aProgrammeTakesTheLatestBookmarkOfItsOwnChannelOnly() {
        long now = System.currentTimeMillis();
        EpgDataModel watched = programme(1, now - 2 * HOUR, now - HOUR);
        BookmarkDataModel own = bookmark(BookmarkDataModel.Type.TVRADIO, 1, now - 90 * 60_000L, now - 60_000L);
        // Later ones, within the programme's time, of another channel and of a film
        BookmarkDataModel otherChannel = bookmark(BookmarkDataModel.Type.TVRADIO, 2, now - 80 * 60_000L, now);
        BookmarkDataModel film = bookmark(BookmarkDataModel.Type.VOD, 1, now - 70 * 60_000L, now);
        List<EpgDataModel> attached = Bookmarks.attachBookmarks(List.of(watched), new ArrayList<>(List.of(own, otherChannel, film)));
        assertEquals(own.programId, attached.get(0).flags);
    }

    private static BookmarkDataModel bookmark(BookmarkDataModel.Type type, long channelOrFilm, long at, long savedAt) {
        BookmarkDataModel bookmark = new BookmarkDataModel();
        bookmark.type = type;
        bookmark.position = channelOrFilm;
        bookmark.programId = at;
        bookmark.timestamp = savedAt;
        return bookmark;
    }

    @Test
    public void aChannelsArchiveOfThirtyDaysReachesThirtyDaysBack() {
        RemoteAPI.PuzzlewareChannelData channel = new RemoteAPI.PuzzlewareChannelData();
        channel.archiveLifetime = 720;
        assertEquals(720 * HOUR, channel.toModel().index);
    }
}
