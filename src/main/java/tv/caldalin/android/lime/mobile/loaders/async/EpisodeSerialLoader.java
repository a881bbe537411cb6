/*
 * Background task that works out which serial item to open. It fetches the serial's seasons and
 * picks the requested season, or the first one. It then fetches that season's episodes and chooses
 * the requested episode or the first episode; when the season has no episodes, it chooses the
 * first season itself. The result is wrapped in a MetaContentDomain and handed to the ICallback on
 * the main thread, together with a flag telling whether an episode or a season was chosen.
 * doInBackground writes that flag to a field, and onPostExecute reads it after AsyncTask runs it.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class EpisodeSerialLoader extends AsyncTask<Void, Void, MetaContentDomain> {
    private final long idEpisode;
    private final long idSerial;
    private final int selectSeason;
    private String episodeName;
    private ICallback callback;
    private boolean firstEpisodeOfFirstSeason = false;
    private boolean isEpisode;

    public EpisodeSerialLoader(Context context, long idSerial, int selectSeason, long idEpisode, ICallback callback) {
        // The standard episode name is read here, on the calling thread, and later prefixed to the
        // number of any episode that has no name.
        episodeName = context.getResources().getString(R.string.episode_name_standard);
        this.idSerial = idSerial;
        // Stored zero-based, so season 3 becomes index 2.
        this.selectSeason = selectSeason - 1;
        this.idEpisode = idEpisode;
        this.callback = callback;
    }

    public EpisodeSerialLoader(Context context, long idSerial, ICallback callback) {
        this(context, idSerial, 0, 0, callback);
    }

    public EpisodeSerialLoader(Context context, long idSerial, boolean firstEpisodeOfFirstSeason, ICallback callback) {
        this(context, idSerial, 0, 0, callback);
        this.firstEpisodeOfFirstSeason = firstEpisodeOfFirstSeason;
    }

    @Override
    protected MetaContentDomain doInBackground(Void... params) {
        List<MetaContent> listSeason = ContentWorker.loadSerialSeasonsFromUC(idSerial);
        SerialSeasonDomain serialSeasonDomain = null;
        MetaContent curEpisode = null;

        if (listSeason != null && !listSeason.isEmpty()) {
            // selectSeason is -1 when no season was given; fall back to the first one
            if (selectSeason >= 0 && listSeason.size() > selectSeason) {
                serialSeasonDomain = new SerialSeasonDomain(listSeason.get(selectSeason));
            } else {
                serialSeasonDomain = new SerialSeasonDomain(listSeason.get(0));
            }

            List<MetaContent> seriaContents = ContentWorker.loadSeasonsEpisodesFromUC(serialSeasonDomain.bundle.getId());
            if (seriaContents != null && seriaContents.size() > 0) {
                isEpisode = true;

                // The loop does not stop at a match, so if ids repeat, the last matching episode
                // wins.
                for (int j = 0; j < seriaContents.size(); j++) {
                    MetaContent mt = seriaContents.get(j);
                    if (mt.getId() == idEpisode) {
                        curEpisode = mt;
                    }
                }

                // This flag overrides any match found by the loop.
                if (firstEpisodeOfFirstSeason) {
                    curEpisode = seriaContents.get(0);
                }

                if (curEpisode == null) {
                    curEpisode = seriaContents.get(0);
                }

                String curEpisodeName = curEpisode.getEpisodeName();
                if (curEpisodeName == null || curEpisodeName.equals("")) {
                    // For example, an unnamed episode number 4 gets the standard name followed by
                    // 4.
                    curEpisode.setEpisodeName(episodeName + curEpisode.getEpisodeNumber());
                }

                curEpisode.setSeasonId(serialSeasonDomain.metaContent.getId());
            } else {
                isEpisode = false;
                curEpisode = listSeason.get(0);
            }
        }

        // When the season list is null or empty, curEpisode stays null and a domain wrapping null
        // is returned.
        return new MetaContentDomain(curEpisode);
    }

    @Override
    protected void onPostExecute(MetaContentDomain mustHaveChild) {
        super.onPostExecute(mustHaveChild);

        if (mustHaveChild != null) {
            callback.onResult(mustHaveChild, isEpisode);
        }
    }

    public interface ICallback{
        void onResult(MetaContentDomain mustHaveChild, boolean isEpisode);
    }
}
