/*
 * Alert dialog with OK and Cancel buttons whose labels are passed in as arguments and applied
 * after the base views are set up.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mv.medianet.app.android.R;

public class MediaPositionDialogFragment extends AlertDialogFragment {
    public static final String ARGS_OK_TEXT = "args_ok_text";
    public static final String ARGS_CANCEL_TEXT = "args_cancel_text";
    private String mOkText;
    private String mCancelText;

    /**
     * Title, text and both button labels go into the arguments bundle; the button listener is set
     * on the instance.
     */
    public static ADialog newInstanceMediaPosition(String title, String text, String okText, String cancelText, IBtnListener btnListener) {
        MediaPositionDialogFragment f = new MediaPositionDialogFragment();
        f.setArguments(bundleMediaPosition(title, text, okText, cancelText));
        f.setBtnListener(btnListener);
        return f;
    }

    /**
     * Uses the OK/Cancel alert type and always stores input type false.
     */
    protected static Bundle bundleMediaPosition(String title, String text, String okText, String cancelText) {
        Bundle args = createBundle(EDialogType.ALERT_OK_CANCEL);
        initArgs(args, title, text, okText, cancelText, false);
        return args;
    }

    private static Bundle initArgs(Bundle args, String title, String text, String okText, String cancelText, boolean inputType) {
        args.putString("args_title", title);
        args.putString("args_text", text);
        args.putBoolean("args_input_type", inputType);
        args.putString(ARGS_OK_TEXT, okText);
        args.putString(ARGS_CANCEL_TEXT, cancelText);
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // The labels must be read before initViews runs, because initViews passes them to
            // setText; without arguments they stay null.
            mOkText = getArguments().getString(ARGS_OK_TEXT);
            mCancelText = getArguments().getString(ARGS_CANCEL_TEXT);
        }
        initViews(getView());
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        View tvDialogOk = v.findViewById(R.id.btnDialogOk);
        View tvDialogCancel = v.findViewById(tv.caldalin.android.lime.mobile.R.id.btnDialogCancel);

        setText((TextView) tvDialogOk, mOkText);
        setText((TextView) tvDialogCancel, mCancelText);
    }
}
