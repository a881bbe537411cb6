/*
 * Wraps AsyncTask so that each step first resolves a weakly held target. The step then hands the
 * target to a subclass hook, or skips the hook if the target has been collected. The final
 * overrides fix this behaviour. Subclasses implement doInBackground with the target and may
 * override the pre-execute and post-execute hooks.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (usually a context) weakly: once the target is gone, the
 * remaining steps are skipped.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget target = mTarget.get();
        // A collected target yields a null result without running the subclass's background work.
        return target == null ? null : doInBackground(target, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPreExecute(WeakTarget target) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }
}
