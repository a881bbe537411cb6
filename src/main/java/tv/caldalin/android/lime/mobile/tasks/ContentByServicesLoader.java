/*
 * The background step turns the subscribe call into a ServicesUpdatedEvent, a success after the
 * services are read again or a failure that carries the SdkException's message. The post-execute
 * step gives that event first to the callback and then to the bus.
 */
package tv.caldalin.android.lime.mobile.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.sdk.SdkException;

/**
 * Subscribes the account to the service of a subscription offer (its subscribe option), then
 * reads the account's services again; the callback and the bus are told the result.
 */
public class ContentByServicesLoader extends WeakAsyncTask<Void, Void, ServicesUpdatedEvent, Context> {

    private final CostAndDescription mCostData;
    private final ServicesUpdatedEvent.Callback mCallback;

    public ContentByServicesLoader(Context context, CostAndDescription costData, ServicesUpdatedEvent.Callback callback) {
        super(context);
        mCostData = costData;
        mCallback = callback;
    }

    @Override
    protected ServicesUpdatedEvent doInBackground(Context target, Void... params) {
        try {
            // The casts keep only the low 32 bits of the ids, so ids above the int range wrap.
            MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().subscribe((int) mCostData.getServiceId(),
                    (int) mCostData.getSubscribeOptionsId(), false);
            // An SdkException from the subscribe call skips this reload.
            ContentWorker.loadUserServices();
            return new ServicesUpdatedEvent(true, null);
        } catch (SdkException e) {
            return new ServicesUpdatedEvent(false, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Context target, ServicesUpdatedEvent result) {
        // The callback hears the result before the bus listeners do.
        mCallback.onResult(result.success, result.message);
        BusProvider.getInstanceBus().post(result);
    }
}
