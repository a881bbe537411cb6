package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

/**
 * Favourite channels and movies of a profile, kept at the SDP as one ordered id list a type.
 */
public class FavoritesDAO extends BasicDAO {
    public FavoritesDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    public FavoriteItem getFavorites(String type, String profileId) throws SdpException {
        return loadSingle(new URIBuilder("favorites/get").addParameter("type", type).addParameter("profileId", profileId), FavoriteItem.class);
    }

    /** Replaces the whole list of the item's type and profile. */
    public BasicResponse setFavorites(FavoriteItem item) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("favorites/set");
        uriBuilder.addParameter("type", item.getType());
        uriBuilder.addParameter("profileId", item.getProfileId());
        uriBuilder.addParameter("values", item.getValues());
        return loadResponse(uriBuilder);
    }
}
