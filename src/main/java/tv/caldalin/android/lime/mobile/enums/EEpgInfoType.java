/*
 * Kinds of credited people an EPG entry can list, with no extra data attached.
 */
package tv.caldalin.android.lime.mobile.enums;

public enum EEpgInfoType {
    ANCHORMEN,
    ACTORS,
    DIRECTOR,
    PRODUCER,
    SCREEN_WRITER
}
