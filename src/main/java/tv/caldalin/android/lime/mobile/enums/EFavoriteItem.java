/*
 * Defines the favourites sections, each with a label resource and a mutable count, and picks the
 * section list for an app variant. getFavoritesByVariant builds a fresh array on each call, so
 * callers may change it freely, but the counts live on the shared enum constants.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum EFavoriteItem {
    CHANNELS(R.string.fv_channels),
    MOVIES(R.string.fv_movies),
    PAYS(R.string.fv_pays),
    NOTIFICATIONS(R.string.fv_notifications),
    MESSAGES(R.string.settings_act_messages),
    RECORDS(R.string.fv_records),
    SERVICES(R.string.settings_act_services);

    int name;
    /**
     * Held on the enum constant itself, so a value set through setCount is seen by every reader of
     * that section across the app; it starts at 0.
     */
    int count = 0;

    public int getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    EFavoriteItem(int name) {
        this.name = name;
    }

    /**
     * LIME and every variant other than ZALA and MOYO_NEW get the five-section LIME list. A null
     * variant throws NullPointerException from the switch.
     */
    public static EFavoriteItem[] getFavoritesByVariant(EAppVariant variant) {
        switch (variant) {
            case LIME:
                return getLimeValues();
            case ZALA:
                return getZalaValues();
            case MOYO_NEW:
                return getMoyoValues();
            default:
                return getLimeValues();
        }
    }

    private static EFavoriteItem[] getDefaultValues() {
        return new EFavoriteItem[]{CHANNELS};
    }

    private static EFavoriteItem[] getMoyoValues() {
        return new EFavoriteItem[]{MESSAGES, CHANNELS, SERVICES};
    }

    private static EFavoriteItem[] getZalaValues() {
        return new EFavoriteItem[]{CHANNELS, PAYS, NOTIFICATIONS, RECORDS};
    }

    private static EFavoriteItem[] getLimeValues() {
        return new EFavoriteItem[]{CHANNELS, MOVIES, PAYS, NOTIFICATIONS, RECORDS};
    }

    /**
     * The switch has only a default branch, so this returns true for every non-null variant.
     */
    public static boolean isShowFavouriteChannelsByVariant(EAppVariant variant) {
        switch (variant) {
            default:
                return true;
        }
    }
}
