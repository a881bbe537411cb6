package tv.caldalin.android.lime.mobile.player;

import android.content.Context;

/**
 * The preview places of this program's players (see ZalaPlayerScreenUtils).
 */
public class LimePlayerScreenUtils extends ZalaPlayerScreenUtils {

    public LimePlayerScreenUtils(Context context) {
        super(context);
    }
}
