/*
 * Wraps one episode's MetaContent in a public final field and has no other logic.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * An episode of a season.
 */
public class EpisodeSeasonDomain {

    public final MetaContent metaContent;

    public EpisodeSeasonDomain(MetaContent episode) {
        metaContent = episode;
    }
}
