/*
 * Holds one of two shapes: a channel programme, with epg and channel set and the rest zero or
 * null, or catalogue content, with contentId, episodeId, seasonNum and the texts set and epg and
 * channel null. A receiver can tell the two apart by which fields are null.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;

/**
 * The user shares what plays: the programme of a channel, the film, or an episode of a series.
 */
public class ShareVideoEvent {

    public final EPGDomain epg;
    public final ChannelDomain channel;

    public final long contentId;
    public final long episodeId;
    public final int seasonNum;
    public final String name;
    public final String description;
    public final String logo;

    /**
     * For a channel programme, the content ids stay 0 and the name, description and logo stay
     * null.
     */
    public ShareVideoEvent(EPGDomain epg, ChannelDomain channel) {
        this.epg = epg;
        this.channel = channel;
        this.contentId = 0;
        this.episodeId = 0;
        this.seasonNum = 0;
        this.name = null;
        this.description = null;
        this.logo = null;
    }

    public ShareVideoEvent(long serialId, long episodeId, int seasonNum, String serialName, String description, String logo) {
        this.epg = null;
        this.channel = null;
        this.contentId = serialId;
        this.episodeId = episodeId;
        this.seasonNum = seasonNum;
        this.name = serialName;
        this.description = description;
        this.logo = logo;
    }

    /**
     * A film goes through the series constructor with episode 0 and season 0. For example, film 42
     * gives contentId 42, episodeId 0 and seasonNum 0.
     */
    public ShareVideoEvent(long movieId, String movieName, String description, String logo) {
        this(movieId, 0, 0, movieName, description, logo);
    }
}
