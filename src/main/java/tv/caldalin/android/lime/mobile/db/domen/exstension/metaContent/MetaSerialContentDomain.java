/*
 * Presents a united-catalogue item as a series by wrapping a MetaContentDomain and extending
 * SerialDomain. Both public constructors build the MetaContentDomain first, then share the private
 * constructor, which keeps it and exposes its MetaContent. Provider id, logo and IMDb rating are
 * read straight from that wrapped domain.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * A series of the united catalogue: what MetaContentDomain gives for a film, for a series.
 */
public class MetaSerialContentDomain extends SerialDomain {

    /**
     * metaContent is the same object as mContent.metaContent, so changes made through either are
     * seen by both.
     */
    public final MetaContent metaContent;
    private final MetaContentDomain mContent;

    public MetaSerialContentDomain(MetaContent metaContent) {
        this(new MetaContentDomain(metaContent));
    }

    public MetaSerialContentDomain(ContentResolver cr, Cursor cursor) {
        this(new MetaContentDomain(cr, cursor));
    }

    private MetaSerialContentDomain(MetaContentDomain content) {
        mContent = content;
        metaContent = content.metaContent;
    }

    /**
     * Delegates to the wrapped domain; the getLogo and getImdbRating getters below work the same
     * way.
     */
    public long getProviderId() {
        return mContent.getProviderId();
    }

    public String getLogo() {
        return mContent.getLogo();
    }

    public Float getImdbRating() {
        return mContent.getImdbRating();
    }

    /**
     * Reads every row of the cursor and closes it.
     */
    public static List<MetaSerialContentDomain> getListContentDomains(Context context, Cursor cursor) {
        List<MetaSerialContentDomain> result = new ArrayList<>();
        // Wraps each element in the order MetaContentDomain.getListContentDomains returns them.
        for (MetaContentDomain domain : MetaContentDomain.getListContentDomains(context, cursor)) {
            result.add(new MetaSerialContentDomain(domain));
        }
        return result;
    }
}
