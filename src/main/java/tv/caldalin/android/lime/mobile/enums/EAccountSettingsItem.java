/*
 * Lists the account-cabinet entries, each tied to a string resource for its label, and picks which
 * of them an app variant shows.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum EAccountSettingsItem {
    BALANCE(R.string.settings_act_cabinet_balance),
    OFFERS(R.string.settings_act_cabinet_offers),
    SERVICES(R.string.settings_act_cabinet_services),
    ORDERS(R.string.settings_act_cabinet_orders);

    int name;

    public int getName() {
        return name;
    }

    EAccountSettingsItem(int name){
        this.name = name;
    }

    /**
     * Every variant reaches the ZALA branch through default, so all four entries come back in
     * declaration order. A null variant throws NullPointerException from the switch.
     */
    public static EAccountSettingsItem[] getAccountSettingsByVariant(EAppVariant variant, EAppMode appMode) {
        switch (variant) {
            case ZALA:
            default:
                return getZalaValues();
        }
    }

    private static EAccountSettingsItem[] getZalaValues() {
        return new EAccountSettingsItem[] {BALANCE, OFFERS, SERVICES, ORDERS};
    }

}
