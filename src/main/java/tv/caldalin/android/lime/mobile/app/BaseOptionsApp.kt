/*
 * Provides an open Application base that holds one Encryptor per application instance. It gives
 * subclasses a hook, run during construction, for overriding build configuration. A static helper
 * reads the app's version code from the package manager.
 */
package tv.caldalin.android.lime.mobile.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import tv.caldalin.android.lime.mobile.utils.Encryptor

open class BaseOptionsApp : Application() {

    val encryptor = Encryptor()


    /**
     * Init runs while the base class is being constructed, so overrides must not rely on the
     * subclass's own properties, which are not yet initialized.
     */
    init {
        overrideBaseBuildConfig()
    }

    /**
     * Override BaseBuildConfigConstants configuration
     */
    open fun overrideBaseBuildConfig() {
    }

    companion object {

        /**
         * @return the version code of the application from the manifest
         */
        fun getVersion(context: Context): Int {
            // Stays 0 when the package lookup throws NameNotFoundException, so callers get 0
            // rather than an exception.
            var version = 0
            try {
                version = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return version
        }
    }
}
