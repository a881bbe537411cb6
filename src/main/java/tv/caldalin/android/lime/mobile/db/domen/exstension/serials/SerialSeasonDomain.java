package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * A season of a series; bundle and metaContent are the season itself.
 */
public class SerialSeasonDomain {

    public final MetaContent metaContent;
    public final MetaContent bundle;
    /**
     * Counted from 1; 0 when the server gives none.
     */
    public final int seasonNumber;

    public SerialSeasonDomain(MetaContent season) {
        metaContent = season;
        bundle = season;
        seasonNumber = season.getSeasonNumber() == null ? 0 : season.getSeasonNumber();
    }
}
