/*
 * Runs the device-group removal as a background task and reports the outcome as a Boolean. The
 * result is true when the DAO call returns and false when it throws SdkException, whose message is
 * logged under this class's simple name.
 */
package tv.caldalin.android.lime.mobile.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;

/**
 * Takes this device out of the account's device group on the server; true when it was removed.
 */
public class RemoveDeviceFromGroupAsyncTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    public RemoveDeviceFromGroupAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Context context, Void... params) {
        // Only SdkException is caught here, so any other exception from the DAO call leaves
        // doInBackground.
        try {
            MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().removeDeviceFromGroup();
            return true;
        } catch (SdkException e) {
            Logger.e(RemoveDeviceFromGroupAsyncTask.class.getSimpleName(), e.getMessage());
            return false;
        }
    }
}
