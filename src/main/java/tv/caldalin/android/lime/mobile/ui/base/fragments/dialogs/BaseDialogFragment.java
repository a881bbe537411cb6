package tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;

/**
 * A dialog that can cover its form with a progress view (R.id.loadingBlock in its layout) while
 * a request runs.
 */
public abstract class BaseDialogFragment extends ADialog {

    protected void showLoadingBlock() {
        View loadingBlock = getView() == null ? null : getView().findViewById(R.id.loadingBlock);
        if (loadingBlock != null) {
            loadingBlock.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingBlock() {
        View loadingBlock = getView() == null ? null : getView().findViewById(R.id.loadingBlock);
        if (loadingBlock != null) {
            loadingBlock.setVisibility(View.GONE);
        }
    }

    protected void hideKeyboardByDialog() {
        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sets the listener on a view that the layout may leave out.
     */
    protected void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
