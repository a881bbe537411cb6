package tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs;

import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;

/**
 * An alert whose content a loader brings: the progress view shows until the result arrives, a
 * message view (R.id.messageBlock) when there is none.
 */
public abstract class BaseLoaderDialogFragment<T> extends AlertDialogFragment implements LoaderManager.LoaderCallbacks<T> {

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        hideLoadingBlock();
    }

    protected void showMessageBlock() {
        View messageBlock = getView() == null ? null : getView().findViewById(R.id.messageBlock);
        if (messageBlock != null) {
            messageBlock.setVisibility(View.VISIBLE);
        }
    }
}
