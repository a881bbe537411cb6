package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;

import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;

/**
 * Keeps the subtitle language chosen in the player for each content, so the player picks it
 * again next time.
 */
public class SubtitlesManager {

    private final Context context;

    public SubtitlesManager(Context context) {
        this.context = context;
    }

    public void saveSubtitles(long contentId, String type, long profileId, String langCode, String name, String extra) {
        new SubtitlesDomain(contentId, type, profileId, langCode, name).save(context.getContentResolver());
    }

    public void deleteSubtitles(long profileId, long contentId, String type) {
        SubtitlesDomain.delete(context.getContentResolver(), contentId, type);
    }
}
