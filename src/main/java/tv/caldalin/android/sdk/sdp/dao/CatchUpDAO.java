package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class CatchUpDAO extends BasicDAO {
    public CatchUpDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Programmes still watchable in catch-up that ended before endSec (epoch seconds), newest
     * first; from and to select an index range of them.
     */
    public List<EPG> list(int from, int to, long endSec) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("catchup/list");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);
        uriBuilder.addParameter("end", endSec);
        return loadList(uriBuilder, EPG.class);
    }
}
