/*
 * Tests signing in through the web form with the build variant switched in setUp and put back in
 * tearDown. The first test signs in on the form, hands the form's result to the main screen, and
 * checks that the program restarts through the splash screen with a stored refresh token. The
 * second test enters as a demo user and checks that signing in on the form leads to the
 * subscription page while the form stays open. openForm and signInOnForm drive the form. The
 * StandIn rule's server answers the form's requests.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Web-form and token log-in of the variant that signs in on the operator's form (MAGTICOM),
 * opened where its screens open it: the form's code is exchanged for the operator's token, which
 * links the device; a demo user is led to the subscription form instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaseAuthorizationWebFormActivityTest {

    /**
     * A class rule, so one server serves every test in this class; the requests here reach it
     * through the STAND_IN address.
     */
    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    /**
     * APP_VARIANT is a static field shared by every test in the process, so the value set by the
     * build is kept here for tearDown.
     */
    private EAppVariant built;

    @Before
    public void setUp() {
        prepare();
        // Saved before it is overwritten, so that tearDown puts back the build's own value.
        built = BaseBuildConfigConstants.APP_VARIANT;
        BaseBuildConfigConstants.APP_VARIANT = EAppVariant.MAGTICOM;
    }

    @After
    public void tearDown() {
        // Without this, the later test classes in the same run would still see the web-form
        // variant.
        BaseBuildConfigConstants.APP_VARIANT = built;
        closeScreens();
    }

    @Test
    public void theOperatorsFormLinksTheDeviceByItsTokenAndTheProgramStartsAgainOnTheAccount() throws IOException {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        BaseAuthorizationWebFormActivity form = openForm(main);
        signInOnForm(form, "anna", "anna-pass1");
        // The result code and result intent read on the next line are only final once the form is
        // finishing.
        waitFor(form::isFinishing);
        // the system hands the form's result to the screen that opened it
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The restart is the splash screen opened by the main screen; the token checks follow it
        // because the restart comes after the token exchange.
        SplashActivity restarted = waitFor(() -> nextActivity(main, SplashActivity.class));
        // The default of "" fails startsWith, so a missing token fails the test as surely as a
        // wrong one.
        assertTrue(PreferenceUtils.getString("key_refresh_token", "").startsWith("refresh-"));
        // The default of false makes an unset flag fail the test.
        assertTrue(PreferenceUtils.getBoolean("key_open_subscribe_web_from", false));
        waitFor(() -> nextActivity(restarted, MainPhoneActivityNew.class));
    }

    @Test
    public void aDemoUserSigningInIsShownTheAccountsSubscriptionForm() throws IOException {
        SplashActivity splash = startPointedAtStandIn().get();
        // Demo entry reloads the splash screen before the main screen opens, so both hops are
        // awaited in order.
        waitFor(() -> shownDialogWith(R.id.btnDialogDemo)).findViewById(R.id.btnDialogDemo).performClick();
        SplashActivity reloaded = waitFor(() -> nextActivity(splash, SplashActivity.class));
        MainPhoneActivityNew main = waitFor(() -> nextActivity(reloaded, MainPhoneActivityNew.class));
        // This confirms the account counts as a demo user before the form is opened.
        assertTrue(MetaDataManager.Companion.isOssUser());
        BaseAuthorizationWebFormActivity form = openForm(main);
        signInOnForm(form, "anna", "anna-pass1");

        ShadowWebView webView = shadowOf((WebView) form.findViewById(R.id.webView));
        // The lambda yields null until the last loaded URL is the subscription page, so waitFor
        // returns that URL.
        String subscriptions = waitFor(() -> webView.getLastLoadedUrl().contains("auth/subscribe") ? webView.getLastLoadedUrl() : null);
        // Robolectric's WebView loads no content, so the page is fetched directly to check what it
        // holds.
        assertTrue(get(subscriptions).contains("Basic TV (subscribed)"));
        // Unlike the token path, a demo user's form does not finish.
        assertTrue(!form.isFinishing());
    }

    /**
     * Opens the form as the program's screens do and checks the page it loads.
     */
    private static BaseAuthorizationWebFormActivity openForm(MainPhoneActivityNew main) {
        AuthorizationWithWebFormManager.showWebForm(main);
        BaseAuthorizationWebFormActivity form = waitFor(() -> nextActivity(main, BaseAuthorizationWebFormActivity.class));
        ShadowWebView webView = shadowOf((WebView) form.findViewById(R.id.webView));
        assertEquals(STAND_IN + "/auth/oauth/authorize?response_type=code&redirect_uri=magtenticator%3A%2F%2Fauth", webView.getLastLoadedUrl());
        // The form sends the device's UID as a Device-Id header with the page request.
        assertEquals(MetaDataManager.Companion.getInst().getUID(), webView.getLastAdditionalHttpHeaders().get("Device-Id"));
        return form;
    }

    /**
     * Does what the browser does: posts the form and follows its redirect into the WebView.
     */
    private static void signInOnForm(BaseAuthorizationWebFormActivity form, String login, String password) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(STAND_IN + "/auth/oauth/authorize").openConnection();
        // Redirects are not followed, so the 302 and its Location can be read here; the target
        // uses the app's own URI scheme.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(("login=" + login + "&password=" + password + "&redirect_uri=magtenticator://auth").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        WebView webView = form.findViewById(R.id.webView);
        // The redirect is passed to the form's WebViewClient, as a real WebView would pass it on
        // navigation, so the form's own code picks up the returned code.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, post.getHeaderField("Location"));
    }

    private static String get(String url) throws IOException {
        // Reads the whole body and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
