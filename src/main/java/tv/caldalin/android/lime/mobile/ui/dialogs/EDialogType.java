package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * The buttons an alert dialog offers, or a list to choose one entry from.
 */
public enum EDialogType {
    ALERT_OK,
    ALERT_OK_CANCEL,
    ALERT_LIST
}
