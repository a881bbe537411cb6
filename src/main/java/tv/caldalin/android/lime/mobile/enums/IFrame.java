package tv.caldalin.android.lime.mobile.enums;

/**
 * Where a fragment lives: the tablet's menu column, its content column, a frame with no toolbar
 * actions, or nowhere in particular.
 */
public enum IFrame {
    EMPTY,
    NO_ACTIONS,
    TABLET_MENU,
    TABLET_CONTENT
}
