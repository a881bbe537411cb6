package tv.caldalin.android.lime.mobile.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;

/**
 * Pointing the program at a server: the address set by a long press on the splash version
 * is what the data manager's requests go to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsChangeServerParamsDialogTest {

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void longPressOnTheVersionSetsTheServerTheRequestsGoTo() {
        setServer(startSplash().get(), "http://sdp.example.test:8080/");
        assertEquals("http://sdp.example.test:8080", MetaDataManager.Companion.getInst().getServerUrl());
        assertEquals("http://sdp.example.test:8080/api/v1/", MetaDataManager.Companion.getFactoryDAO().metadataProvider.getServiceEndpoint());
    }
}
