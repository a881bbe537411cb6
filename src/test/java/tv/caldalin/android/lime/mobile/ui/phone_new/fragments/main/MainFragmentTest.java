package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader;
import tv.caldalin.android.lime.mobile.model.BannersAndContentModel;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.ZalaChannelPlayer;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

/**
 * The main page: the main screens open on it; its rows show what the account may watch,
 * with the recommended films and series in a row of their own and as banners.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private static final int ARCHIVE = 0;
    private static final int LIVE = 1;

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePhoneOpensOnTheMainPageWithItsRowsAndTheRecommendations() {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        MainFragment page = top(main, MainFragment.class);
        List<String> texts = waitForText(page.getView(), "Recommended");
        for (String row : new String[]{"Channels", "Top programmes", "Series", "Movies", "TV programmes", "Recommended"}) {
            assertTrue(row + " in " + texts, texts.contains(row));
        }
        // The recommended films and series of the catalogue, newest first.
        assertEquals(List.of("Harbour Lights", "The Quiet Harbour", "Night Train"),
                waitFor(() -> cardTitles(row(page.getView(), "Recommended"), 3)));
        // Their pictures are the banners.
        waitFor(() -> page.getView().findViewById(R.id.banner_page).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletOpensOnTheMainPageToo() {
        MainTabletActivity main = signInTo(MainTabletActivity.class, "anna", "anna-pass1");
        waitForText(top(main, MainFragment.class).getView(), "Recommended");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void recommendationsStayWithinTheProfilesAccessLevel() throws Exception {
        signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        PreferenceUtils.putLong("key_max_level_id", 2);
        BannersAndContentModel model = new RecommendationsLoader(main().getApplicationContext(), true).loadInBackgroundCustom();
        List<String> names = new ArrayList<>();
        for (Object content : model.getRecomContents()) {
            names.add(content instanceof MetaSerialContentDomain ? ((MetaSerialContentDomain) content).metaContent.getName()
                    : ((MetaContentDomain) content).metaContent.getName());
        }
        // Night Train is 18+, above the profile's 12+.
        assertEquals(List.of("Harbour Lights", "The Quiet Harbour"), names);
        List<String> banners = new ArrayList<>();
        for (RecomContent banner : model.getBanners()) {
            banners.add(banner.getId() + " " + banner.getImage().substring(banner.getImage().indexOf("/media/")));
        }
        // With no screenshot or poster, each one's logo is its banner.
        assertEquals(List.of("200 /media/poster/200.png", "101 /media/poster/101.png"), banners);
        // Without recommendations asked for banners, there are none.
        assertTrue(new RecommendationsLoader(main().getApplicationContext(), false).loadInBackgroundCustom().getBanners().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aChannelCardPlaysItsChannelWhateverCategoryIsPickedAndAProgrammeCardOpensItsChannelOnTheProgramme() throws Exception {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        View page = top(main, MainFragment.class).getView();
        // the channel screens with the category News picked, which does not hold Cartoons
        page.findViewById(R.id.tabBtnTv).performClick();
        waitFor(() -> played(main) != null);
        main.onBackPressed();
        pick(main, "News");
        waitFor(() -> marked(main) != null && "News 24".equals(marked(main)));
        main.onBackPressed();
        // the main page takes no tap (a card's or a tab's) within a second and a half of the last one, by the wall clock
        Thread.sleep(1600);
        tapCard(waitFor(() -> row(page, "Channels")), "Cartoons");
        waitFor(() -> played(main) != null && played(main).getPlayedChannelId() == 3);
        // the channel list under the channel's screen marks it
        main.onBackPressed();
        waitFor(() -> "Cartoons".equals(marked(main)));

        main.onBackPressed();
        Thread.sleep(1600);
        RecyclerView programmes = waitFor(() -> row(page, "TV programmes")).findViewById(R.id.categoryList);
        View card = waitFor(() -> programmes.getChildAt(1));
        List<String> shown = titles(card);
        card.performClick();
        ControlLimeChannelPlayer player = waitFor(() -> played(main) != null && played(main).getPlayedEpgId() > 0 ? played(main) : null);
        EPG programme = ChannelWorker.getEpgById(main.getContentResolver(), player.getPlayedEpgId()).epg;
        assertEquals(shown.get(0), programme.getName());
        assertTrue(shown + " at " + programme.getStartDate(),
                shown.contains(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(programme.getStartDate())));
        // as the guide plays a programme: on air live, ended from the archive
        assertEquals(programme.getEndDate().getTime() < System.currentTimeMillis() ? ARCHIVE : LIVE, player.getEpgType());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletAProgrammeLeftOnAnotherDeviceGoesOnFromItsPosition() throws Exception {
        // the programme of News 24 that ended last, left ten minutes in on the account's box
        long now = System.currentTimeMillis();
        JsonObject left = null;
        for (JsonElement epg : JsonParser.parseString(fromAnotherDevice("epg/list?channelId=2&start=" + (now - 3 * 3_600_000L) + "&end=" + now))
                .getAsJsonObject().getAsJsonArray("list")) {
            if (epg.getAsJsonObject().get("endDate").getAsLong() < now) {
                left = epg.getAsJsonObject();
            }
        }
        long id = left.get("id").getAsLong();
        fromAnotherDevice("media_positions/set?profileId=1&contentId=" + id + "&type=PROGRAM&action=STOP&value="
                + (left.get("startDate").getAsLong() / 1000 + 600));
        MainTabletActivity main = signInTo(MainTabletActivity.class, "anna", "anna-pass1");
        View page = top(main, MainFragment.class).getView();
        tapCard(waitFor(() -> row(page, "Continue watching")), left.get("name").getAsString());
        ControlLimeChannelPlayer player = waitFor(() -> played(main) != null && played(main).getPlayedEpgId() == id ? played(main) : null);
        assertEquals(ARCHIVE, player.getEpgType());
        // the archive's position is the time of day played
        long resumed = left.get("startDate").getAsLong() + 600_000;
        ZalaChannelPlayer channelPlayer = LimeChannelPlayer.getInstance(main);
        playUntil(main, () -> channelPlayer.getCurrentPosition() >= resumed);
        assertTrue(channelPlayer.getCurrentPosition() < resumed + 60_000);
    }

    /**
     * @return the player of the channel screen shown, or null
     */
    private static ControlLimeChannelPlayer played(BaseTabletActivity main) {
        BaseEpgPlayFragment channel = shown(main, BaseEpgPlayFragment.class);
        return channel == null ? null : player(channel);
    }

    /**
     * @return the name of the channel that the channel list shown marks, or null
     */
    private static String marked(BaseTabletActivity main) {
        ViewGroup channels = main.findViewById(R.id.lvCurProgramms);
        for (int i = 0; channels != null && channels.isShown() && i < channels.getChildCount(); i++) {
            if ("1".contentEquals(channels.getChildAt(i).getContentDescription())) {
                return ((android.widget.TextView) channels.getChildAt(i).findViewById(R.id.tvChannelName)).getText().toString();
            }
        }
        return null;
    }

    private static android.app.Application main() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * @return the row of the main page under the title
     */
    private static View row(View page, String title) {
        ViewGroup rows = page.findViewById(R.id.gvRecomMovies);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * @return the titles of the row's cards (shown or not), once it has that many
     */
    private static List<String> cardTitles(View row, int count) {
        if (row == null) {
            return null;
        }
        ViewGroup list = row.findViewById(R.id.categoryList);
        if (list.getChildCount() < count) {
            return null;
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tvMovieName)).getText().toString());
        }
        return titles;
    }
}
