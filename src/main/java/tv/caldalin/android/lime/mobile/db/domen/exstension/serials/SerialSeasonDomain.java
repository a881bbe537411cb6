package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * A season of a series; metaContent is the season itself, bundle what a season card shows of it.
 */
public class SerialSeasonDomain {

    public final MetaContent metaContent;
    public final Bundle bundle;
    /**
     * Counted from 1; 0 when the server gives none.
     */
    public final int seasonNumber;

    public SerialSeasonDomain(MetaContent season) {
        metaContent = season;
        bundle = new Bundle(season);
        seasonNumber = season.getSeasonNumber() == null ? 0 : season.getSeasonNumber();
    }

    /**
     * The season's id, name and logo.
     */
    public static class Bundle {
        private final MetaContent season;

        Bundle(MetaContent season) {
            this.season = season;
        }

        public Long getId() {
            return season.getId();
        }

        public String getName() {
            return season.getName();
        }

        /**
         * @return the season's logo, or null when it has no pictures
         */
        public String getLogo() {
            return season.getImages() == null ? null : season.getImages().getLogo();
        }
    }
}
