/*
 * Builds alerts from an arguments bundle. The factory methods store the type, title, text, button
 * labels, list items or image address, and initViews reads them back once the view exists. The
 * type decides only whether the cancel button shows; a list shows whenever items are stored, and
 * an image whenever an address is. The listeners and mOkBtnVisible are kept in fields, not in the
 * bundle. Every button and list entry dismisses the dialog before calling its listener.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;

/**
 * A title, a text, an optional image and an OK button, with a cancel button when the type asks
 * for one.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Extra argument keys. A missing or null button label falls back to the OK or Cancel string
     * when the view is bound.
     */
    protected static final String ARGS_OK_TEXT = "args_ok_text";
    protected static final String ARGS_CANCEL_TEXT = "args_cancel_text";
    protected static final String ARGS_IMAGE = "args_image";
    protected static final String ARGS_ITEMS = "args_items";

    /**
     * Set only by newInstanceList. With no listener, a tap on an entry still closes the dialog.
     */
    private OnSingleChoiceListItemClickListener mItemClickListener;

    /**
     * The ALERT_OK type leaves only the OK button visible.
     */
    public static AlertDialogFragment newInstanceOk(String title, String text, IBtnListener btnListener) {
        AlertDialogFragment f = new AlertDialogFragment();
        f.setArguments(bundleAlertOk(title, text));
        f.setBtnListener(btnListener);
        return f;
    }

    /**
     * Uses the same type as newInstanceOkCancel but stores its own labels; a null label gets the
     * default text.
     */
    public static AlertDialogFragment newInstanceTwoButtons(String title, String text, IBtnListener btnListener,
                                                            String okText, String cancelText) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = createBundle(EDialogType.ALERT_OK_CANCEL);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        args.putString(ARGS_OK_TEXT, okText);
        args.putString(ARGS_CANCEL_TEXT, cancelText);
        f.setArguments(args);
        f.setBtnListener(btnListener);
        return f;
    }

    /**
     * No labels are stored, so both buttons show the default OK and Cancel texts.
     */
    public static AlertDialogFragment newInstanceOkCancel(String title, String text, IBtnListener btnListener) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = createBundle(EDialogType.ALERT_OK_CANCEL);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        f.setArguments(args);
        f.setBtnListener(btnListener);
        return f;
    }

    /**
     * A list to choose one entry from; choosing one closes the dialog and tells the listener its
     * position.
     */
    public static AlertDialogFragment newInstanceList(String title, String[] items, OnSingleChoiceListItemClickListener listener) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = createBundle(EDialogType.ALERT_LIST);
        args.putString(ARGS_TITLE, title);
        args.putStringArray(ARGS_ITEMS, items);
        f.setArguments(args);
        f.mItemClickListener = listener;
        // ALERT_LIST already hides the cancel button, and hiding OK as well leaves tapping an
        // entry, back or a tap outside as the only ways to close.
        f.setOkBtnVisible(false);
        return f;
    }

    /**
     * An OK alert that also shows the image at the given address.
     */
    public static AlertDialogFragment newInstanceOkWithImage(String title, String text, String image, IBtnListener btnListener) {
        AlertDialogFragment f = newInstanceOk(title, text, btnListener);
        // getArguments returns the bundle that newInstanceOk just set, so the image key is added
        // to it.
        f.getArguments().putString(ARGS_IMAGE, image);
        return f;
    }

    /**
     * ALERT_OK type plus title and text; newInstanceOk builds its arguments with this.
     */
    protected static Bundle bundleAlertOk(String title, String text) {
        Bundle args = createBundle(EDialogType.ALERT_OK);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        return args;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void initViews(View v) {
        Bundle args = getArguments();
        setText(v.findViewById(R.id.tvDialogTitle), args.getString(ARGS_TITLE));
        setText(v.findViewById(R.id.tvDialogText), args.getString(ARGS_TEXT));
        TextView btnOk = v.findViewById(R.id.btnDialogOk);
        TextView btnCancel = v.findViewById(R.id.btnDialogCancel);
        // setText's visibility for both buttons is replaced by the next lines, so whether a button
        // shows depends only on mOkBtnVisible and the type, not on its label.
        setText(btnOk, args.getString(ARGS_OK_TEXT, getString(R.string.btn_ok)));
        setText(btnCancel, args.getString(ARGS_CANCEL_TEXT, getString(R.string.btn_cancel)));
        btnOk.setVisibility(mOkBtnVisible ? View.VISIBLE : View.GONE);
        // Compared by name because createBundle stores the type as type.name().
        boolean withCancel = EDialogType.ALERT_OK_CANCEL.name().equals(args.getString(ARGS_TYPE));
        btnCancel.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        btnOk.setOnClickListener(view -> {
            dismiss();
            if (mBtnListener != null) {
                mBtnListener.doOkClick();
            }
        });
        btnCancel.setOnClickListener(view -> {
            dismiss();
            if (mBtnListener != null) {
                mBtnListener.doCancelClick();
            }
        });
        // Only newInstanceList stores items, but any bundle holding them gets the list whatever
        // its type.
        String[] items = args.getStringArray(ARGS_ITEMS);
        if (items != null) {
            ListView lvItems = v.findViewById(R.id.lvDialogItems);
            lvItems.setVisibility(View.VISIBLE);
            lvItems.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, items));
            lvItems.setOnItemClickListener((parent, view, position, id) -> {
                dismiss();
                if (mItemClickListener != null) {
                    // The position is the index into the stored items array.
                    mItemClickListener.onSingleChoiceListItemClick(position);
                }
            });
        }
        ImageView ivIcon = v.findViewById(R.id.ivDialogIcon);
        String image = args.getString(ARGS_IMAGE);
        // With a null or empty address nothing is loaded, and the view keeps the visibility its
        // layout gives it.
        if (!TextUtils.isEmpty(image)) {
            ivIcon.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(image).into(ivIcon);
        }
    }

    /**
     * Null or empty text hides the view; for example, an alert with no title shows only its text.
     */
    protected void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
