package sdk.extension;

import android.os.Build;
import android.os.ext.SdkExtensions;

public abstract class ExtensionVersion {

    // SDK extension version for API level 30 (Android R)
    public static int extensionVersion() {
        // SdkExtensions exists only from API 30, so callers must guard older devices.
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
