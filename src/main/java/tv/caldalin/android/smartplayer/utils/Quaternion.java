package tv.caldalin.android.smartplayer.utils;

/**
 * Four animated values; the player animation uses X and Y for a position or X for a scale.
 */
public class Quaternion {
    public float W;
    public float X;
    public float Y;
    public float Z;

    public Quaternion(float w, float x, float y, float z) {
        W = w;
        X = x;
        Y = y;
        Z = z;
    }
}
