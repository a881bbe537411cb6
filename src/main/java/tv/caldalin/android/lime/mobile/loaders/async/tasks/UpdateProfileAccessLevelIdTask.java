/*
 * On a background thread, sets the access level on the cached current profile and sends the
 * changed profile to the server. Success is reported as a Boolean. WeakAsyncTask holds the context
 * weakly and skips the work if it is gone, but this task never uses the context itself.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * After the PIN was entered for content of a higher access level, raises the current profile's
 * access level to it on the server.
 */
public class UpdateProfileAccessLevelIdTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    private final Long accessLevelId;

    public UpdateProfileAccessLevelIdTask(Context context, Long accessLevelId) {
        super(context);
        this.accessLevelId = accessLevelId;
    }

    @Override
    protected Boolean doInBackground(Context target, Void... params) {
        Profile profile = DataCache.getInst().getCurProfile();
        // Without a profile or a level there is nothing to update, so the result is false and no
        // server call is made.
        if (profile == null || accessLevelId == null) {
            return false;
        }
        // The cached profile object is changed before the server call and stays changed even if
        // the call throws.
        profile.setCurrentAccessLevelId(accessLevelId);
        try {
            MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().updateProfile(profile);
            return true;
        } catch (SdkException e) {
            Logger.e("UpdateProfileAccessLevelIdTask", e.getMessage());
            return false;
        }
    }
}
