/*
 * Creates or deletes reminders for a profile off the main thread through the user services DAO,
 * holding the context through WeakAsyncTask. The result is true only when a profile id and a
 * non-empty id list were present.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context

import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask

class ReminderLoader(
        isCreate: Boolean,
        profileId: Long,
        id: Long,
        context: Context
) : WeakAsyncTask<Void, Void, Boolean, Context>(context) {

    private var mIsCreate = isCreate;
    private var mProfileId: Long? = profileId;
    private var mIds: List<Long> = listOf(id);

    constructor(
            context: Context,
            isCreate: Boolean,
            profileId: Long,
            ids: List<Long>
    ) : this(isCreate, profileId, -1, context) {

        mIsCreate = isCreate;
        mProfileId = profileId;
        mIds = ids;
    }

    override fun doInBackground(target: Context, vararg params: Void): Boolean? {
        var result: Boolean = false
        // An empty id list skips the DAO and returns false.
        if (mProfileId != null && mIds.isNotEmpty())
        {
            if (mIsCreate) MetaDataManager.factoryDAO?.userServicesDAO?.createReminder(mProfileId!!, mIds)
            else MetaDataManager.factoryDAO?.userServicesDAO?.deleteReminder(mProfileId!!, mIds)
            result = true;
        }

        return result
    }
}
