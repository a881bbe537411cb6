package tv.caldalin.android.lime.mobile.managers;

import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Keeps the bitrate chosen in the player for each item (a channel, or a video of a type).
 */
public class BitrateManager {

    private static String key(long id, long typeVideo) {
        return "key_bitrate_" + typeVideo + "_" + id;
    }

    public void saveBitrate(long id, long typeVideo, int bitrate) {
        PreferenceUtils.putInt(key(id, typeVideo), bitrate);
    }

    /**
     * @return the saved bitrate, or -1 when none was saved
     */
    public int getBitrateForItem(long id, long typeVideo) {
        return PreferenceUtils.getInt(key(id, typeVideo), -1);
    }
}
