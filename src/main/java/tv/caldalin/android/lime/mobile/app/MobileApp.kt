/*
 * Sets up the concrete application. It lazily creates one FirebaseAnalytics instance on demand and
 * starts Crashlytics through Fabric in onCreate. Its override of overrideBaseBuildConfig supplies
 * app mode, provider, authority, URLs and flags to BaseBuildConfigConstants, and supplies separate
 * DRM settings.
 */
package tv.caldalin.android.lime.mobile.app

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric

class MobileApp : BaseApp() {

    /**
     * Gets tracker for mobile analytics
     */
    private lateinit var mTracker: FirebaseAnalytics

    val defaultTracker: FirebaseAnalytics
        get() {
            // The instance is created on first access and reused afterwards, so every caller gets
            // the same tracker.
            if (!this::mTracker.isInitialized) {
                mTracker = FirebaseAnalytics.getInstance(this)
            }
            return mTracker
        }

    override fun onCreate() {
        super.onCreate()
        // Crashlytics is registered only after the base onCreate has finished.
        Fabric.with(this, Crashlytics())
    }

    override fun overrideBaseBuildConfig() {
        // The arguments are positional, so their order must match the parameter list of
        // overrideConfig.
        BaseBuildConfigConstants.overrideConfig(
            "TABLET_MODE",
            "MEDIANET",
            false,
            BaseBuildConfigConstants.buildAuthority("mv.medianet.app.android"),
            false,
            false,
            "https://portal.tvprovider.example",
            "http://vod.tvprovider.example/hls",
            "lime",
            "system",
            "5.7.1",
            true
        )

        // This sets the DRM app id, a numeric code, a key file name and the DRM server URL, passed
        // positionally.
        BaseBuildConfigConstants.overrideDrmConfig(
            "YOUR_DRM_APP_ID",
            "3003",
            "server_moyo.pub",
            "http://drm.tvprovider.example/drm/"
        )
    }

}
