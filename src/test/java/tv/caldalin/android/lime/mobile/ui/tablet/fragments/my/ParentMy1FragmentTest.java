/*
 * Robolectric tests on a phone configuration that sign in, open lists from the My menu, act on
 * them, and then check the result against the server's own data through the record worker, the
 * favourites DAO and the channel worker. The private helpers drive the UI. They scroll the guide
 * until a wanted programme row is laid out, tap the player to bring up its favourite toggle,
 * answer dialogs by matching their message, and run services the screen has started, which
 * Robolectric only records. setUp saves the static APP_VARIANT, because some tests change it, and
 * tearDown restores it and closes the screens.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.work;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import tv.caldalin.android.lime.mobile.MobileStart;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields;
import tv.caldalin.android.lime.mobile.db.domen.CatchUpProgramDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.services.SaveChannelsSortingService;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.base.my.BaseMyCatchUpFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * The account's lists reached from the main screen's My menu: catch-up, the records list,
 * favourite channels and the channel order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParentMy1FragmentTest {

    /**
     * A stand-in of its own for each test: what one test records counts in the next one's quota.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The player's types of a finished programme played again and of a recording.
     */
    private static final int ARCHIVE = 0;
    /**
     * Compared with the player's getEpgType once a recording plays from the Recordings list.
     */
    private static final int RECORDING = 2;
    /**
     * One hour in milliseconds. It sets the three-hour guide query window, the week offset of an
     * unlimited archive and the quota arithmetic.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Holds the build variant from before the test. APP_VARIANT is a static field, so a value one
     * test sets would otherwise carry into the tests after it.
     */
    private EAppVariant built;

    @Before
    public void setUp() {
        prepare();
        // Read after prepare(), so the saved value is the one the program starts with.
        built = BaseBuildConfigConstants.APP_VARIANT;
    }

    @After
    public void tearDown() {
        // Restored before the screens are closed, so the next test sees the original variant.
        BaseBuildConfigConstants.APP_VARIANT = built;
        // its screens listen on the program's one bus and broadcasts: closed, as leaving does
        closeScreens();
    }

    private MainPhoneActivityNew signedIn() {
        return MobileStart.signedIn(MainPhoneActivityNew.class).get();
    }

    @Test
    public void catchUpListsPastProgrammesAndOnePlaysOnItsChannel() {
        // Set before sign-in so that the screens are built for this variant.
        BaseBuildConfigConstants.APP_VARIANT = EAppVariant.LIME;
        MainPhoneActivityNew main = signedIn();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Catch-up");
        // The list is taken as the parent of the first row found, which avoids depending on the
        // list's id.
        RecyclerView list = (RecyclerView) waitFor(() -> row(main.getWindow().getDecorView())).getParent();
        // newest first: a programme of a channel whose archive the account has (Sport Plus's is in a package it has not bought)
        View row = waitFor(() -> {
            // Only laid-out children are searched. Returning null sends waitFor round again while
            // rows are still binding.
            for (int i = 0; i < list.getChildCount(); i++)
                if (((BaseMyCatchUpFragment.CatchUpViewHolder) list.getChildViewHolder(list.getChildAt(i))).getCatchUpEPGDomaInVh().epg.getChannelId() != 4)
                    return list.getChildAt(i);
            return null;
        });
        EPG past = ((BaseMyCatchUpFragment.CatchUpViewHolder) list.getChildViewHolder(row)).getCatchUpEPGDomaInVh().epg;
        // Catch-up lists programmes that have already started, so the start must lie before now.
        assertTrue(past.getStartDate().getTime() < System.currentTimeMillis());
        // Sport Plus keeps its archive without limit: it is offered for the guide's week after the start
        CatchUpProgramDomain unlimited = waitFor(() -> {
            // Reads the adapter's items rather than its child views, so an item whose row is
            // scrolled off screen is still found.
            for (Object item : ((BaseRecyclerArrayAdapter<?, ?>) list.getAdapter()).getItems())
                if (((CatchUpProgramDomain) item).epg.getChannelId() == 4)
                    return (CatchUpProgramDomain) item;
            return null;
        });
        // Worked example: the offset is 7 × 24 × 3_600_000 = 604_800_000 ms. A programme starting
        // at 21:00 on one day is therefore expected to show the date a week later, followed by
        // 21:00.
        long weekOn = unlimited.startTime() + 7 * 24 * HOUR;
        // The date and time printed by the two formatters, joined by one space, must equal the
        // row's catch-up string.
        assertEquals(ATransientFields.DATE_FORMATTER.print(weekOn) + " " + ATransientFields.TIME_FORMATTER.print(weekOn), unlimited.catchUpDateTimeString);
        row.findViewById(R.id.play).performClick();

        EpgPlayFragment channel = waitFor(() -> shown(main, EpgPlayFragment.class));
        // The guide's heading names the played programme's channel, which shows the player
        // switched to that channel.
        waitFor(() -> textsOnScreen(main).contains("TV guide. " + ChannelWorker.getChannelById(main, past.getChannelId()).channel.getName()));
        ControlLimeChannelPlayer player = waitFor(() -> player(channel));
        // Matching the id confirms the tapped programme plays, not the channel's live stream.
        waitFor(() -> player.getPlayedEpgId() == past.getId());
        assertEquals(ARCHIVE, player.getEpgType());
    }

    @Test
    public void aProgrammeAndASeriesRecordedFromTheGuideAreListedAndOneIsCancelledThere() throws Exception {
        MainPhoneActivityNew main = signedIn();
        RecyclerView guide = guide(channels(main));
        // The programme is read from the row before the tap. coming() looks the row up again for
        // the tap, because rows can be rebound between calls.
        EPGDomain single = coming(guide, false).getEpgInVh();
        coming(guide, false).getAddRecordLayout().performClick();
        // Success is checked on the server, not in the UI.
        waitFor(() -> recorded(single.epg.getId()));
        // the message that the recording does not play on every device is answered, as a user
        // does, before the next tap (a tap on the same row within a double tap's time plays it)
        confirm(main.getString(R.string.warn_record_unsupported_devices, "iPad"));
        work(500);
        EPGDomain episode = coming(guide, true).getEpgInVh();
        coming(guide, true).getAddRecordLayout().performClick();
        // A series recording asks for confirmation before it is created.
        confirm(main.getString(R.string.dialog_title_rec_series));
        waitFor(() -> recorded(episode.epg.getId()));

        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Recordings");
        // Rows are looked up by name because both recordings are listed together.
        View singleRow = waitFor(() -> rowNamed(main.getWindow().getDecorView(), single.epg.getName()));
        waitFor(() -> rowNamed(main.getWindow().getDecorView(), episode.epg.getName()));
        // On a recordings row, the record button cancels that recording.
        singleRow.findViewById(R.id.addRecordLayout).performClick();
        confirm(main.getString(R.string.dialog_title_rec_item_remove_title));
        waitFor(() -> !recorded(single.epg.getId()));
        // The row is gone only once the list has reloaded after the server removed the recording.
        waitFor(() -> rowNamed(main.getWindow().getDecorView(), single.epg.getName()) == null);
        // Cancelling the single programme leaves the series episode recorded.
        assertTrue(recorded(episode.epg.getId()));
    }

    @Test
    public void aChannelMarkedFavouriteInThePlayerIsInTheFavouritesAndOpensFromThereWhereItIsUnmarked() {
        MainPhoneActivityNew main = signedIn();
        BaseEpgPlayFragment watched = channels(main);
        ControlLimeChannelPlayer player = waitFor(() -> player(watched));
        // Waits until the player reports a positive channel id. A non-positive id is mapped to
        // null so the wait goes on.
        long channelId = waitFor(() -> player.getPlayedChannelId() > 0 ? player.getPlayedChannelId() : null);
        CheckBox favourite = favouriteToggle(main);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        // The toggle only starts FavoritesService, and the change reaches the server once the
        // service runs.
        run(main, FavoritesService.class);
        // Exactly one favourite channel, the one playing.
        waitFor(() -> favouriteChannelsOnServer().equals(List.of(channelId)));

        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Favourite channels");
        GridView favourites = waitFor(() -> {
            GridView grid = main.findViewById(R.id.gvProgramms);
            // The grid counts as ready only when it exists, has an adapter and holds at least one
            // item.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? grid : null;
        });
        assertEquals(1, favourites.getAdapter().getCount());
        // The grid's item id is the channel id.
        assertEquals(channelId, favourites.getAdapter().getItemId(0));
        shadowOf(favourites).performItemClick(0);
        EpgPlayFragment opened = waitFor(() -> shown(main, EpgPlayFragment.class));
        // Tapping the favourite opens the channel screen with that same channel selected.
        waitFor(() -> player(opened) != null && player(opened).getSelectedChannelId() == channelId);

        CheckBox marked = favouriteToggle(main);
        // The toggle starts checked because the channel is now a favourite.
        assertTrue(marked.isChecked());
        marked.performClick();
        run(main, FavoritesService.class);
        waitFor(() -> favouriteChannelsOnServer().isEmpty());
        // The local favourites store no longer holds the channel either.
        assertNull(FavoritesDomain.load(main, channelId));
    }

    @Test
    public void clearAllRemovesTheFavouriteChannels() throws Exception {
        // the account's box marked two channels as the profile's favourites
        fromAnotherDevice("favorites/set?type=Channels&profileId=1&values=1,2");
        MainPhoneActivityNew main = signedIn();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Favourite channels");
        GridView favourites = waitFor(() -> {
            GridView grid = main.findViewById(R.id.gvProgramms);
            // Waits for exactly the two channels set from the other device.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2 ? grid : null;
        });
        main.findViewById(R.id.clearAll).performClick();
        // Clearing asks for confirmation before anything is removed.
        confirm(main.getString(R.string.dialog_title_alert_delete_favorite_channels));
        run(main, FavoritesService.class);
        waitFor(() -> favouriteChannelsOnServer().isEmpty());
        // the list is read again a second after
        work(1100);
        // The wait is for the same grid's adapter to empty, not for the grid to be rebuilt.
        waitFor(() -> favourites.getAdapter().getCount() == 0);
    }

    @Test
    public void aRecordingWhoseProgrammeEndedShowsAsRecordedAndPlaysFromTheRecordings() throws Exception {
        // the account's box recorded the first channel's programme that ended last
        long now = System.currentTimeMillis();
        // Stays 0 unless some programme in the window has ended. Otherwise the loop keeps the last
        // ended entry in the list's order.
        long ended = 0;
        // Asks for channel 1's guide from three hours before now up to now.
        for (JsonElement epg : JsonParser.parseString(fromAnotherDevice("epg/list?channelId=1&start=" + (now - 3 * HOUR) + "&end=" + now))
                .getAsJsonObject().getAsJsonArray("list")) {
            if (epg.getAsJsonObject().get("endDate").getAsLong() < now) {
                ended = epg.getAsJsonObject().get("id").getAsLong();
            }
        }
        // A second local is needed because ended is reassigned in the loop, and the lambdas below
        // may only capture effectively final variables.
        long recording = ended;
        fromAnotherDevice("npvr/create?epgId=" + recording);
        // A fresh start from the splash screen, so the recording made elsewhere is loaded while
        // the program starts.
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "anna", "anna-pass1");
        // Signing in starts SplashActivity again, and this waits for that new instance.
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        // the start reads the recording before the main screen opens, so the My list offers it
        waitFor(() -> shadowOf(reloaded).peekNextStartedActivity());
        // The start has marked that recorded content exists, and the My list offers Recordings on
        // that basis.
        assertTrue(PreferenceUtils.getBoolean("key_recorded_content", false));
        MainPhoneActivityNew main = nextActivity(reloaded, MainPhoneActivityNew.class);
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Recordings");
        View row = waitFor(() -> row(main.getWindow().getDecorView()));
        // A recording of an ended programme shows how long it remains available.
        assertTrue(((TextView) row.findViewById(R.id.tvRecordAvailableDate)).getText().toString().startsWith("Available until "));
        row.findViewById(R.id.play).performClick();

        EpgPlayFragment channel = waitFor(() -> shown(main, EpgPlayFragment.class));
        ControlLimeChannelPlayer player = waitFor(() -> player(channel));
        // Both id and type are checked, because the channel screen's player also plays the same
        // programme live or from the archive.
        waitFor(() -> player.getPlayedEpgId() == recording && player.getEpgType() == RECORDING);
        BaseEpgPlayFragment.EpgViewHolder recorded = guideRow(guide(channel), programme -> programme.epg.getId() == recording);
        // The guide row of the recorded programme shows the recorded badge, which is identified by
        // the resource it was created from.
        assertEquals(R.drawable.badge_04, shadowOf(recorded.getIvPlayIndicator().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecordingPastTheQuotaIsRefused() {
        MainPhoneActivityNew main = signedIn();
        RecyclerView guide = guide(channels(main));
        // the series' episodes (50 minutes each) that fit in the 10 hours of the quota are recorded
        EPGDomain episode = coming(guide, true).getEpgInVh();
        coming(guide, true).getAddRecordLayout().performClick();
        confirm(main.getString(R.string.dialog_title_rec_series));
        waitFor(() -> recorded(episode.epg.getId()));
        // Lets more than a double tap's time pass, so the next tap is not taken as a second tap on
        // the guide.
        work(500);
        EPGDomain single = coming(guide, false).getEpgInVh();
        coming(guide, false).getAddRecordLayout().performClick();
        // With the quota full, the failure is reported only as a toast.
        waitFor(() -> main.getString(R.string.channel_notification_create_record_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recorded(single.epg.getId()));

        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Recordings");
        // 12 episodes × 50 minutes = 10:00, equal to the limit.
        waitFor(() -> textsOnScreen(main).contains("Recorded 10:00 of 10:00 (limit 10:00)"));
    }

    @Test
    public void channelsMovedInTheChannelOrderKeepTheirNewOrder() {
        // Set before sign-in so that the screens are built for this variant.
        BaseBuildConfigConstants.APP_VARIANT = EAppVariant.ZALA;
        MainPhoneActivityNew main = signedIn();
        // The order before the move, as the channel worker returns it.
        List<String> before = names(ChannelWorker.getChannels(main));
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Channel order");
        DragSortListView order = waitFor(() -> {
            DragSortListView list = main.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1 ? list : null;
        });
        // Moves the first channel into second place.
        order.moveItem(0, 1);
        // The move is saved on the server only once the sorting service runs.
        run(main, SaveChannelsSortingService.class);

        List<String> moved = new ArrayList<>(before);
        // Removing index 1 and inserting it at 0 turns A, B, C into B, A, C, the same swap the
        // drag made.
        moved.add(0, moved.remove(1));
        // Waits until the channel worker's order matches the expected order.
        waitFor(() -> names(ChannelWorker.getChannels(main)).equals(moved));
    }

    /**
     * Runs the service of the class the screen started, as the system does.
     */
    private static void run(FragmentActivity activity, Class<? extends Service> service) {
        // Each getNextStartedService call removes the intent it returns. Intents for other
        // services are passed over and dropped until one for the wanted class turns up.
        Intent started = waitFor(() -> {
            for (Intent intent = shadowOf(activity).getNextStartedService(); intent != null; intent = shadowOf(activity).getNextStartedService()) {
                if (service.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            return null;
        });
        // Creates the service with the intent that started it, then delivers one start command
        // with no flags and start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /**
     * Keeps the channels' order, so two lists of names compare as orders.
     */
    private static List<String> names(List<ChannelDomain> channels) {
        List<String> names = new ArrayList<>();
        for (ChannelDomain channel : channels) {
            names.add(channel.channel.getName());
        }
        return names;
    }

    /**
     * Opens the channels from the main page (which opens first) by its TV tab.
     */
    private static BaseEpgPlayFragment channels(MainPhoneActivityNew main) {
        // The tab exists only once the main page has opened, hence the wait before the click.
        waitFor(() -> main.<View>findViewById(R.id.tabBtnTv)).performClick();
        return waitFor(() -> shown(main, BaseEpgPlayFragment.class));
    }

    private static RecyclerView guide(BaseEpgPlayFragment channel) {
        // The fragment's view is null until it is created, and returning null keeps the wait
        // going.
        return waitFor(() -> channel.getView() == null ? null : channel.getView().findViewById(R.id.recyclerView));
    }

    /**
     * The guide's row of the first programme to come that is (or is not) part of a series.
     */
    private static BaseEpgPlayFragment.EpgViewHolder coming(RecyclerView guide, boolean series) {
        // A programme belongs to a series when its series number is non-empty. With series true,
        // only such programmes match.
        return guideRow(guide, programme -> programme.startTime() > System.currentTimeMillis()
                && series != TextUtils.isEmpty(programme.epg.getSeriesNumber()));
    }

    /**
     * The guide's row of the first programme wanted; a finger drags the guide on to later
     * programmes, and at its end the next day loads, while no row laid out shows one.
     */
    private static BaseEpgPlayFragment.EpgViewHolder guideRow(RecyclerView guide, Predicate<EPGDomain> wanted) {
        return waitFor(() -> {
            for (int i = 0; i < guide.getChildCount(); i++) {
                // Only rows laid out now are searched, and rows that are not programme rows are
                // skipped.
                RecyclerView.ViewHolder holder = guide.getChildViewHolder(guide.getChildAt(i));
                EPGDomain programme = holder instanceof BaseEpgPlayFragment.EpgViewHolder
                        ? ((BaseEpgPlayFragment.EpgViewHolder) holder).getEpgInVh() : null;
                if (programme != null && wanted.test(programme)) {
                    return (BaseEpgPlayFragment.EpgViewHolder) holder;
                }
            }
            // A drag starts only when the guide is idle, so a scroll already under way is not
            // interrupted.
            if (guide.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                drag(guide, true);
            }
            // Gives the drag or a load time to progress before the next try.
            work(100);
            return null;
        });
    }

    /**
     * Taps the player, as a user does to show its controls, and returns their favourite toggle
     * once it shows.
     */
    private static CheckBox favouriteToggle(FragmentActivity activity) {
        View video = activity.findViewById(R.id.video_frame);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a single tap on the video.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return waitFor(() -> {
            // a single tap is told from a double tap once the double tap's time has passed
            work(100);
            CheckBox toggle = activity.findViewById(R.id.mc_favorite);
            // The toggle counts as visible only while the player's controls are shown.
            return toggle.isShown() ? toggle : null;
        });
    }

    /**
     * The current profile's favourite channels that the server keeps.
     */
    private static List<Long> favouriteChannelsOnServer() {
        try {
            // Reads the server's channel favourites for the current profile, keyed by its id
            // string.
            return MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()
                    .getFavorites(FavoritesDomain.ChannelsType, DataCache.getInst().getCurProfile().getIdString()).getValues();
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so callers inside waitFor lambdas
            // need no throws clause, and the test fails with the cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Answers OK to the message with the text once it shows.
     */
    private static void confirm(String text) {
        waitFor(() -> {
            // Robolectric keeps every dialog that was ever shown, so only those still showing are
            // considered.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.isShowing() ? dialog.findViewById(R.id.tvDialogText) : null;
                // contentEquals compares the text as a CharSequence, so styled text matches too.
                if (message != null && text.contentEquals(message.getText())) {
                    return dialog;
                }
            }
            return null;
        }).findViewById(R.id.btnDialogOk).performClick();
    }

    /**
     * Whether the server keeps a recording of the programme.
     */
    private static boolean recorded(long epgId) {
        try {
            // Loads the server's records anew on every call.
            for (RecordedProgramDomain record : NpvrWorker.loadRecords()) {
                if (record.getNpvrRecord().getEpg().getId() == epgId) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first row shown of a list of programmes or recordings.
     */
    private static View row(View view) {
        // A null name matches any row.
        return rowNamed(view, null);
    }

    /**
     * The row shown of a list of programmes or recordings with the programme's name (any, for null).
     */
    private static View rowNamed(View view, String name) {
        // A row is a shown direct child of a RecyclerView that has a record-availability text
        // view. When a name is given, the row's programme name must also match it.
        if (view.getParent() instanceof RecyclerView && view.isShown() && view.findViewById(R.id.tvRecordAvailableDate) != null
                && (name == null || name.contentEquals(((TextView) view.findViewById(R.id.tvProgrammName)).getText()))) {
            return view;
        }
        // Searches depth-first, returning the first match in child order.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = rowNamed(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
