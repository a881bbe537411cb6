package tv.caldalin.android.lime.mobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Run-time permission checks for the program's files on external storage.
 */
public final class PermissionUtils {

    public static final int REQUEST_SD_CARD = 0;

    /**
     * Told the answer to a permission request, by its request code.
     */
    public interface PermResult {
        void granted(int requestCode);

        void notGranted(int requestCode);
    }

    private PermissionUtils() {
    }

    public static boolean checkIsAndroidSupportRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From Android 10 the program's own folder on external storage needs no permission.
     */
    public static boolean checkAccessSdCard(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionsSdCard(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SD_CARD);
    }

    public static boolean shouldShownRationaleSdCardRequest(Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Passes the answer to a storage request on to the listener.
     *
     * @return false when the request code is not the storage request's
     */
    public static boolean checkRequestPermissionsResult(int requestCode, int[] grantResults, PermResult result) {
        if (requestCode != REQUEST_SD_CARD) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result.granted(requestCode);
        } else {
            result.notGranted(requestCode);
        }
        return true;
    }
}
