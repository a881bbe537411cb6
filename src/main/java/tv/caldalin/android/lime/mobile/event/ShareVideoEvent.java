package tv.caldalin.android.lime.mobile.event;

/**
 * The user shares the played film, or an episode of a series.
 */
public class ShareVideoEvent {

    public final long contentId;
    public final long episodeId;
    public final int seasonNum;
    public final String name;
    public final String description;
    public final String logo;

    public ShareVideoEvent(long serialId, long episodeId, int seasonNum, String serialName, String description, String logo) {
        this.contentId = serialId;
        this.episodeId = episodeId;
        this.seasonNum = seasonNum;
        this.name = serialName;
        this.description = description;
        this.logo = logo;
    }

    public ShareVideoEvent(long movieId, String movieName, String description, String logo) {
        this(movieId, 0, 0, movieName, description, logo);
    }
}
