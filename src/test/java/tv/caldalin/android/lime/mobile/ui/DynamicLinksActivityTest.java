/*
 * Builds the intent a device delivers for an opened dynamic link, with DynamicLinkData serialized
 * into the extra the Firebase library reads. It starts DynamicLinksActivity with that intent,
 * waits until it hands on to SplashActivity, and checks that the deep link inside the data is
 * published on LiveEvents.eventDeepLink.
 */
package tv.caldalin.android.lime.mobile.ui;

import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.event.LiveEvents;

/**
 * Dynamic links: a link the device opens comes to the program's start with the link it
 * carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DynamicLinksActivityTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        prepare();
        // what the device's Firebase set-up does for the installed program
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setApiKey("test").setProjectId("test").build());
    }

    @Test
    public void anOpenedLinkStartsTheProgramWithItsDeepLink() {
        // The deep link is the value expected at the end, while the intent's own URI is the short
        // link the device opened.
        Uri deepLink = Uri.parse("https://portal.tvprovider.example/movie/104");
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.tvprovider.example/l/abc"), app, DynamicLinksActivity.class);
        // The data goes into the intent under the extra name the Firebase library looks up. The
        // link fields are filled and the rest are left at 0 or null.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://portal.tvprovider.example/l/abc",
                deepLink.toString(), 0, 0, null, null), opened, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        DynamicLinksActivity links = Robolectric.buildActivity(DynamicLinksActivity.class, opened).setup().get();
        // The wait lasts until the activity started after the links screen is SplashActivity.
        waitFor(() -> nextActivity(links, SplashActivity.class));
        // The value on the event must equal the deep link, not the short link the intent was
        // opened with.
        assertEquals(deepLink, LiveEvents.eventDeepLink.getValue().peekContent());
    }
}
