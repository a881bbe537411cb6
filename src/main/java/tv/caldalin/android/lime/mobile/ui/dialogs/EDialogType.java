package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * The buttons an alert dialog offers.
 */
public enum EDialogType {
    ALERT_OK,
    ALERT_OK_CANCEL
}
