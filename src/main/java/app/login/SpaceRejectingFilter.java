/*
 * Rejects a whole insertion if any character from start to end is a Unicode space character, by
 * returning an empty replacement; returning null keeps the insertion as typed.
 */
package app.login;

import android.text.InputFilter;
import android.text.Spanned;

public final class SpaceRejectingFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dstart, int dend) {
        if (cs.length() != 0 && start < end) {
            for (int index = start; index < end; index++) {
                if (Character.isSpaceChar(cs.charAt(index))) {
                    return "";
                }
            }
        }
        return null;
    }
}
