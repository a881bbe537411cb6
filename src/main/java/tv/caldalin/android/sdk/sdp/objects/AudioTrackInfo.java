package tv.caldalin.android.sdk.sdp.objects;

/**
 * Audio track chosen for a content item, as the SDP and the local database keep it. time is in
 * seconds.
 */
public class AudioTrackInfo {
    public Long contentId;
    public String type;
    public Long serviceAccountId;
    public String uuid;
    public Long profileId;
    public String langCode;
    public String codec;
    public String channel;
    public String name;
    public String extra;
    public Long time;

    public AudioTrackInfo() {
    }

    public AudioTrackInfo(Long contentId, String type, Long serviceAccountId, String uuid, Long profileId, String langCode,
                          String codec, String channel, String name, String extra, Long time) {
        this.contentId = contentId;
        this.type = type;
        this.serviceAccountId = serviceAccountId;
        this.uuid = uuid;
        this.profileId = profileId;
        this.langCode = langCode;
        this.codec = codec;
        this.channel = channel;
        this.name = name;
        this.extra = extra;
        this.time = time;
    }
}
