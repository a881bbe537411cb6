/*
 * Unrelated static helpers: a string-seeded hash step, view inflation, protobuf field descriptor
 * building, string concatenation, non-negative argument checks, a warning log and filling a map
 * with two entries.
 */
package app.util2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Assertions;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;

public abstract class EncoderHelper {
    /**
     * Adds seed to the string's hashCode and multiplies by hashable, wrapping on int overflow: "a"
     * (hash 97) with seed 3 and hashable 31 gives 3100.
     */
    public static int hashCombine(int seed, int hashable, String value) {
        return ((value.hashCode() + seed) * hashable);
    }

    /**
     * The inflater comes from parent's context, while the layout is inflated against root and
     * attached to it only when attachToRoot is true.
     */
    public static View inflateView(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    public static FieldDescriptor buildFieldDescriptor(AtProtobuf atProtobuf, FieldDescriptor.Builder builder) {
        Annotation annotation = atProtobuf.build();
        return builder.withProperty(annotation).build();
    }

    /**
     * The fragment is appended through its toString, and a null fragment is appended as "null".
     */
    public static String concatWithFragment(String prefix, Fragment middle, String suffix) {
        return new StringBuilder(prefix)
                .append(middle)
                .append(suffix)
                .toString();
    }

    public static String concatFour(String a, String b, String c, String d) {
        return new StringBuilder(a)
                .append(b)
                .append(c)
                .append(d)
                .toString();
    }

    public static StringBuilder concatFiveToBuilder(
            String a, String b, String c, String d, String e) {
        return new StringBuilder(a)
                .append(b)
                .append(c)
                .append(d)
                .append(e);
    }

    /**
     * Checks run in order, and the first negative value throws IllegalArgumentException, so later
     * arguments go unchecked.
     */
    public static void requireNonNegative(int a, int b, int c, int d, int e) {
        Assertions.checkArgument(a >= 0);
        Assertions.checkArgument(b >= 0);
        Assertions.checkArgument(c >= 0);
        Assertions.checkArgument(d >= 0);
        Assertions.checkArgument(e >= 0);
    }

    /**
     * Logs prefix followed by the number at warning level, so "count=" and 5 give "count=5".
     */
    public static void logInt(int value, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix)
                .append(value)
                .toString());
    }

    /**
     * The strings are keys and the ints are values. If value1 equals value2, the second put wins
     * and that key maps to key2.
     */
    public static void putTwoEntries(
            int key1, HashMap map, String value1, int key2, String value2) {
        map.put(value1, key1);
        map.put(value2, key2);
    }
}
