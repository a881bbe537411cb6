package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the program's dialogs: a layout from onCreateCustomView, an arguments bundle describing
 * the dialog, and a listener told which button closed it.
 */
public abstract class ADialog extends DialogFragment {

    protected static final String ARGS_TYPE = "args_type";
    protected static final String ARGS_TITLE = "args_title";
    protected static final String ARGS_TEXT = "args_text";

    protected FragmentActivity mContext;
    protected IBtnListener mBtnListener;
    protected boolean mOkBtnVisible = true;

    /**
     * Told which button closed the dialog; doCloseClick is a close by back or a tap outside.
     */
    public interface IBtnListener {
        void doOkClick(String text);

        void doOkClick();

        void doCloseClick();

        void doCancelClick();
    }

    /**
     * An IBtnListener whose buttons do nothing unless overridden; OK with a text counts as OK.
     */
    public static abstract class ABtnListener implements IBtnListener {
        @Override
        public void doOkClick(String text) {
            doOkClick();
        }

        @Override
        public void doOkClick() {
        }

        @Override
        public void doCloseClick() {
        }

        @Override
        public void doCancelClick() {
        }
    }

    public interface OnSingleChoiceListItemClickListener {
        void onSingleChoiceListItemClick(int pos);
    }

    protected static Bundle createBundle(EDialogType type) {
        Bundle args = new Bundle();
        args.putString(ARGS_TYPE, type.name());
        return args;
    }

    public void setBtnListener(IBtnListener btnListener) {
        mBtnListener = btnListener;
    }

    public void setOkBtnVisible(boolean okBtnVisible) {
        mOkBtnVisible = okBtnVisible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateCustomView(inflater, container);
    }

    protected abstract View onCreateCustomView(LayoutInflater inflater, ViewGroup container);

    /**
     * Binds the views of the dialog's layout.
     */
    protected void initViews(View v) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mBtnListener != null) {
            mBtnListener.doCloseClick();
        }
    }
}
