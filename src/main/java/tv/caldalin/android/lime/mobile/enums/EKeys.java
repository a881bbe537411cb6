/*
 * Integer codes for the four directional keys, shared as interface constants.
 */
package tv.caldalin.android.lime.mobile.enums;

public interface EKeys {
    int UP = 19;
    int DOWN = 20;
    int LEFT = 21;
    int RIGHT = 22;
}
