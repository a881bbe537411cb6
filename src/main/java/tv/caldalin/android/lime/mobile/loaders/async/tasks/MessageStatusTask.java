/*
 * Sends a new status for one message through the message DAO on a background thread. It returns
 * true if the call completed and false if it threw an SdkException.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.sdk.SdkException;

public class MessageStatusTask extends WeakAsyncTask<Void, Void, Boolean, Context>{

    private int messageId;
    private int status;

    public MessageStatusTask(Context context, int messageId, int status) {
        super(context);

        this.messageId = messageId;
        this.status = status;
    }

    @Override
    protected Boolean doInBackground(Context context, Void... params) {
        try {
            MetaDataManager.Companion.getFactoryDAO().getMessageDAO().setStatus(messageId, status);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return false;
    }
}
