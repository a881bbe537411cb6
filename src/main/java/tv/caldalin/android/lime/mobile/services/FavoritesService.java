package tv.caldalin.android.lime.mobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Sends the current profile's favourite channels to the server after one was added (action 0),
 * removed (1, which also removes it here) or the list was reordered (2).
 */
public class FavoritesService extends IntentService {

    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_ACTION = "extra_action";

    public static Intent newIntent(Context context, long contentId, int action) {
        return new Intent(context, FavoritesService.class)
                .putExtra(EXTRA_CONTENT_ID, contentId)
                .putExtra(EXTRA_ACTION, action);
    }

    public FavoritesService() {
        super(FavoritesService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null || intent == null) {
            return;
        }
        String profileId = profile.getIdString();
        if (intent.getIntExtra(EXTRA_ACTION, 0) == 1) {
            FavoritesDomain favorite = FavoritesDomain.load(this, intent.getLongExtra(EXTRA_CONTENT_ID, 0));
            if (favorite != null) {
                getContentResolver().delete(favorite.buildUri(), null, null);
            }
        }
        List<Long> ids = new ArrayList<>();
        for (FavoritesDomain favorite : FavoritesDomain.load(this, FavoritesDomain.ChannelsType, profileId)) {
            ids.add(favorite.contentId);
        }
        FavoriteItem item = new FavoriteItem();
        item.setType(FavoritesDomain.ChannelsType);
        item.setProfileId(profileId);
        item.setValues(ids);
        try {
            MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO().setFavorites(item);
        } catch (SdkException e) {
            Logger.e("FavoritesService", e.getMessage());
        }
    }
}
