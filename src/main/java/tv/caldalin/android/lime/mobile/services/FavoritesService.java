package tv.caldalin.android.lime.mobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Keeps the current profile's favourites (films or channels) on the server the same as the stored
 * ones after the caller changed the stored list (action 0, for adds and removals), a favourite was
 * removed (1), or the list the favourite belongs to was cleared (2).
 */
public class FavoritesService extends Service {

    public static final int ACTION_ADD = 0;
    public static final int ACTION_REMOVE = 1;
    public static final int ACTION_REMOVE_ALL = 2;

    private static final String TAG = FavoritesService.class.getSimpleName();
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_TYPE = "extra_type";

    public static Intent newIntent(Context context, Long contentId, int action) {
        Intent intent = new Intent(context, FavoritesService.class);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    /**
     * Same as newIntent, for a favourite of the given type whose stored row is already removed.
     */
    public static Intent newIntent(Context context, Long contentId, int action, String type) {
        return newIntent(context, contentId, action).putExtra(EXTRA_TYPE, type);
    }

    /**
     * Adds the film to the current profile's favourites or removes it: the stored list changes at
     * once (a new favourite comes first), the server's list after, through the service. Only a
     * change of state does anything; without a current profile nothing changes.
     */
    public static void setMovieFavorite(Context context, long contentId, boolean favorite) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null) {
            return;
        }
        FavoritesDomain item = FavoritesDomain.load(context, contentId);
        if (item != null && !favorite) {
            item.remove(context.getContentResolver());
            // The service sends the stored list; a remove action would also delete a re-mark made before it runs
            context.startService(newIntent(context, contentId, ACTION_ADD));
        } else if (item == null && favorite) {
            new FavoritesDomain(FavoritesDomain.MoviesType, profile.getIdString(), contentId, 0).save(context);
            context.startService(newIntent(context, contentId, ACTION_ADD));
        }
    }

    /**
     * @return whether the film is among the stored favourites
     */
    public static boolean isMovieFavorite(Context context, long contentId) {
        return FavoritesDomain.load(context, contentId) != null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final long contentId = intent.getLongExtra(EXTRA_CONTENT_ID, 0);
        final int action = intent.getIntExtra(EXTRA_ACTION, ACTION_ADD);
        final String removedType = intent.getStringExtra(EXTRA_TYPE);
        BaseApp.getThreadPoolScheduler().execute(() -> {
            update(contentId, action, removedType);
            BaseApp.getThreadPoolScheduler().handleResult(() -> stopSelf(startId));
        });
        return START_NOT_STICKY;
    }

    private void update(long contentId, int action, String removedType) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null) {
            return;
        }
        String profileId = profile.getIdString();
        FavoritesDomain favorite = FavoritesDomain.load(this, contentId);
        String type = favorite != null ? favorite.type : removedType != null ? removedType : FavoritesDomain.MoviesType;
        if (action == ACTION_REMOVE && favorite != null) {
            favorite.remove(getContentResolver());
        } else if (action == ACTION_REMOVE_ALL) {
            FavoritesDomain.removeAll(getContentResolver(), type, profileId);
        }
        List<Long> ids = new ArrayList<>();
        List<FavoritesDomain> favorites = FavoritesDomain.load(this, type, profileId);
        if (favorites != null) {
            for (FavoritesDomain domain : favorites) {
                ids.add(domain.contentId);
            }
        }
        FavoriteItem item = new FavoriteItem();
        item.setType(type);
        item.setProfileId(profileId);
        item.setValues(ids);
        try {
            MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO().setFavorites(item);
        } catch (SdkException e) {
            Logger.e(TAG, "update: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
