package tv.caldalin.android.lime.mobile.loaders.async.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that keeps its result, runs loadInBackgroundCustom off the main thread (a failure
 * gives a null result) and can report progress to a handler as messages with what == 2.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    public static final int WHAT_PROGRESS = 2;
    private static final String TAG = BaseAsyncTaskLoader.class.getSimpleName();

    private final Handler mHandler;
    private T mData;

    public BaseAsyncTaskLoader(Context context) {
        this(context, null);
    }

    public BaseAsyncTaskLoader(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    public abstract T loadInBackgroundCustom() throws Exception;

    @Override
    public T loadInBackground() {
        try {
            return loadInBackgroundCustom();
        } catch (Exception e) {
            Log.e(TAG, "loadInBackground: ", e);
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }

    /**
     * Reports a step: its progress in percent and the text of the string resource.
     */
    protected void publishMessage(int progress, int resId) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_PROGRESS, progress, 0, getContext().getString(resId)));
        }
    }

    public static int getIntDataMessage(Message msg) {
        return msg.arg1;
    }

    public static String getStrDataMessage(Message msg) {
        return msg.obj instanceof String ? (String) msg.obj : null;
    }
}
