package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * An alert with two actions (OK and another one) and a way out: the back key or a tap outside.
 */
public class ThreeButtonsDialogFragment extends AlertDialogFragment {

    public interface IResponseListener {
        void onOkClick();

        void onOtherActionClick();

        void onCancelClick();
    }

    /**
     * @param okText    the text of the OK action
     * @param otherText the text of the other action
     */
    public static ThreeButtonsDialogFragment newInstance(String title, String text, String okText, String otherText,
                                                         final IResponseListener listener) {
        ThreeButtonsDialogFragment f = new ThreeButtonsDialogFragment();
        f.setArguments(newInstanceTwoButtons(title, text, null, okText, otherText).getArguments());
        f.setBtnListener(new ABtnListener() {
            @Override
            public void doOkClick() {
                listener.onOkClick();
            }

            @Override
            public void doCancelClick() {
                listener.onOtherActionClick();
            }

            @Override
            public void doCloseClick() {
                listener.onCancelClick();
            }
        });
        return f;
    }
}
