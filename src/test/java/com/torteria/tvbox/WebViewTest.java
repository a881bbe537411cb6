/*
 * Checks that a programme carrying an app page opens that page in a web view over the player, and
 * that the page's playVod call closes it. The test finds the programme in the app's EPG and
 * navigates to it as a playable item. It then reads the web view through its Robolectric shadow,
 * both for the loaded URL and for the registered JavaScript interface. After each call into that
 * interface it idles the main looper, so any posted work runs before the checks.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.webview.CoreWebViewFragment;
import com.torteria.tvbox.core.webview.CoreWebViewJSInterface;
import com.torteria.tvbox.dranoto.DranotoUtils;
import com.torteria.tvbox.models.EpgDataModel;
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

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Web pages: a programme with an EPG app (the stand-in's "Business Today" on channel 1
 * carries tv_app markets.html) opens its page in the player's web view; the page's
 * JSInterface.playVod closes it with the player.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class WebViewTest {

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

    @Test
    public void aProgrammesAppPageOpensOverThePlayerAndPlayVodClosesIt() {
        logInToHome(main);
        CoreApplication app = CoreApplication.instance;
        EpgDataModel business = waitFor(() -> {
            // Probes channel 1 from one hour back to three hours back in 5-minute steps, returning
            // the first Business Today found. For example, it tries t−60 min, t−65 min and so on,
            // stopping before t−180 min.
            for (long t = System.currentTimeMillis() - 3600_000L; t > System.currentTimeMillis() - 3 * 3600_000L; t -= 300_000L) {
                EpgDataModel epg = app.findEpg(1, t);
                if (epg != null && epg.metadata.title.equals("Business Today")) return epg;
            }
            return null;
        });
        DranotoUtils.navigateToItem(new PlayableItemDataModel(business), Navigation.findNavController(main, R.id.navFragment), main.getSupportFragmentManager(), null, null);
        PlayerFragment player = waitFor(() -> shown(main, PlayerFragment.class));
        CoreWebViewFragment page = waitFor(() -> (CoreWebViewFragment) player.getChildFragmentManager().findFragmentById(R.id.playerWebView));
        // Waiting for the resume lets the page load before its URL is read.
        waitFor(() -> page.isResumed());
        assertEquals("http://127.0.0.1:18080/media/apps/markets.html", shadowOf(page.webView).getLastLoadedUrl());
        // The page's web view client is linked to this same player fragment.
        assertSame(player, page.webViewClient.playerFragment);

        // The page's script asks for a VOD: only "vod:<id>" is taken
        CoreWebViewJSInterface script = (CoreWebViewJSInterface) shadowOf(page.webView).getJavascriptInterface("JSInterface");
        // A bare id is ignored, and the same page stays in the player's web view container.
        script.playVod("101");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, player.getChildFragmentManager().findFragmentById(R.id.playerWebView));
        script.playVod("vod:101");
        shadowOf(Looper.getMainLooper()).idle();
        // With the vod: prefix the app leaves the player, and the page goes with it.
        waitFor(() -> Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId() != R.id.playerFragment);
        assertFalse(page.isAdded());
    }
}
