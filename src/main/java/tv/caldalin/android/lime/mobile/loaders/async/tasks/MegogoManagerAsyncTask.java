/*
 * Fetches a playable stream URL for one content id on a background thread and hands it to a player
 * callback. It reads device settings from preferences, or on a miss from the settings DAO, and
 * caches them back. It authorizes with the content service when no successful authorization is
 * cached, then requests the content. The authorization and device name are static, so all
 * instances share one authorization until a task is built for a different device name.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.os.AsyncTask;
import android.util.Log;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.loaders.MegogoLoader;
import tv.caldalin.android.lime.mobile.model.MegogoAuthorizeModel;
import tv.caldalin.android.lime.mobile.model.MegogoContentModel;
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public class MegogoManagerAsyncTask extends AsyncTask<Void, Void, MegogoContentModel>{

    /**
     * Shared across all instances. It is reset to null whenever the constructor sees a new device
     * name, which forces re-authorization on the next run.
     */
    private static MegogoAuthorizeModel authorizeModel;

    private static String deviceName = "";
    private String contentId;
    private ControlZalaMoviePlayer.IGetUrlByVideoTypeResponse megogoResponse;

    public MegogoManagerAsyncTask(String deviceName, String contentId, ControlZalaMoviePlayer.IGetUrlByVideoTypeResponse megogoResponse) {
        // deviceName starts as the empty string, so the first task with a non-empty name clears
        // any cached authorization.
        if(!MegogoManagerAsyncTask.deviceName.equals(deviceName)){
            authorizeModel = null;
            MegogoManagerAsyncTask.deviceName = deviceName;
        }

        this.contentId = contentId;
        this.megogoResponse = megogoResponse;
    }

    @Override
    protected MegogoContentModel doInBackground(Void... params) {
        try {
            DeviceSetting deviceSettings = PreferenceUtils.getDeviceSetting();
            if (deviceSettings == null) {
                deviceSettings = MetaDataManager.Companion.getFactoryDAO().getSettingDAO().getGetSettings();
                PreferenceUtils.setDeviceSetting(deviceSettings);
            }
            if (deviceSettings == null) {
                return null;
            }

            MegogoLoader megogoLoader = new MegogoLoader();
            // Re-authorizes when nothing is cached or the cached result is not "ok"; otherwise the
            // cached authorization is reused.
            if (authorizeModel == null || !authorizeModel.getResult().equals("ok")) {
                authorizeModel = megogoLoader.authorize(deviceName, deviceSettings);
            }
            return megogoLoader.getContent(deviceName, contentId, deviceSettings);
        } catch (SdkException e) {
            // Any SDK failure yields null, which onPostExecute turns into an empty URL.
            Log.e(e.getMessage(), e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(MegogoContentModel megogoContentModel) {
        // The callback gets "" rather than null when settings are unavailable or loading failed.
        megogoResponse.getResult(megogoContentModel != null ? megogoContentModel.getSrcUrl() : "");
    }
}
