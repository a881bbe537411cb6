/*
 * Remembers the chosen audio track for each channel or video, and records track choices on the
 * server and in a local content provider. Track indices live in two private SharedPreferences
 * files, one for live channels and one for everything else, keyed by the item id as a string.
 * saveAudioTrackOnServer passes its arguments to a background task, which writes to the server DAO
 * first and then to the local store.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class AudioTrackManager {

    public static String TAG = AudioTrackManager.class.getSimpleName();

    /**
     * Type selectors for the preference calls: only CHANNEL goes to chanPrefs, while VIDEO and
     * every other value go to videoPrefs.
     */
    public final static long CHANNEL = 0;
    public final static long VIDEO = 1;

    private SharedPreferences videoPrefs;
    private SharedPreferences chanPrefs;
    private Context context;

    /**
     * With a null context both preference files stay null, so saves are skipped and reads return
     * -1. Server tasks also get a null context and skip the local save.
     */
    public AudioTrackManager(Context context) {
        if(context != null){
            videoPrefs = context.getSharedPreferences("videoPrefs", Context.MODE_PRIVATE);
            chanPrefs = context.getSharedPreferences("chanPrefs", Context.MODE_PRIVATE);
            this.context = context;
        }
    }

    public void saveAudioTrack(long id, long typeVideo, int track){
        if (typeVideo == CHANNEL) { // live streaming
            if (chanPrefs != null) {
                chanPrefs.edit().putInt(String.valueOf(id), track).apply();
            }
        } else {
            if (videoPrefs != null) {
                videoPrefs.edit().putInt(String.valueOf(id), track).apply();
            }
        }
    }

    public void saveAudioTrackOnServer(Long contentId, String type, Long profileId, String isoLang, String codecs, String audioChannelProperties, String name, String extra){
        Log.d(TAG,"saveAudioTrackOnServer, lang: "+isoLang);
        new SaveAudioTrackInfoOnServerTask(context, contentId,type, profileId,isoLang,codecs,audioChannelProperties,name,extra).execute();
    }

    /**
     * Returns -1 when nothing was saved for the id; e.g. id 42 with CHANNEL reads key "42" from
     * chanPrefs.
     */
    public int getAudioTrackForItem(long id, long typeVideo) {

        if (typeVideo == CHANNEL) {
            if (chanPrefs != null) {
                return chanPrefs.getInt(String.valueOf(id), -1);
            }
        } else {
            if (videoPrefs != null) {
                return videoPrefs.getInt(String.valueOf(id), -1);
            }
        }

        return -1;
    }

    private static class SaveAudioTrackInfoOnServerTask extends AsyncTask<Void, Void, Void> {

        Context context;
        Long contentId;
        String type;
        Long profileId;
        String isoLang;
        String codecs;
        String audioChannelProperties;
        String name;
        String extra;

        public SaveAudioTrackInfoOnServerTask(Context context, Long contentId, String type, Long profileId, String isoLang, String codecs, String audioChannelProperties, String name, String extra){
            this.context = context;
            this.contentId = contentId;
            this.type = type;
            this.profileId = profileId;
            this.isoLang = isoLang;
            this.codecs = codecs;
            this.audioChannelProperties = audioChannelProperties;
            this.name = name;
            this.extra = extra;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Long id = 0L;
                
                // The result is not used; this call runs before the server write.
                MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO().getServiceAccount();

                // If this write throws SdkException, the local save below is skipped as well.
                MetaDataManager.Companion.getFactoryDAO().getAudioTracksDAO().setAudioTrack(profileId,contentId,type,isoLang,codecs,audioChannelProperties,name,extra);

                String mac = MetaDataManager.Companion.getInst().getUID();

                Profile profile = DataCache.getInst().getCurProfile();
                // Falls back to profile id 0 when no current profile is cached.
                if(profile==null){
                    id = 0L;
                }else{
                    id = profile.getId();
                }

                // The timestamp is in whole seconds, e.g. 1234567 ms becomes 1234.
                AudioTrackInfo item = new AudioTrackInfo(contentId, type, 0L, mac, id, isoLang, codecs, audioChannelProperties, name, extra, new Date().getTime()/1000);
                if (context != null) {
                    AudioTracksDomain.save(item, context.getContentResolver());
                }
            } catch (SdkException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

}
