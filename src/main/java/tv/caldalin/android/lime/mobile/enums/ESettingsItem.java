/*
 * Defines the general settings entries, each with a label resource and a group id, and builds the
 * list shown for an app variant, app mode and user role. The two-argument getSettingsByVariant
 * fills in master mode and no device entry, then the four-argument form dispatches. ZALA branches
 * on app mode and role, MOYO_NEW on whether devices are shown, and every other variant on whether
 * it logs in through a web form. Each call returns a newly built array.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum ESettingsItem {
    SERVICES(R.string.settings_act_services, Groups.GROUP_MY),
    FAVOURITES(R.string.settings_act_favorite_channels, Groups.GROUP_MY),
    HISTORY(R.string.settings_act_history, Groups.GROUP_MY),
    REMINDERS(R.string.settings_act_reminders, Groups.GROUP_MY),
    DEVICES(R.string.settings_act_devices, Groups.GROUP_HARDWARE),
    PROPORTIONS(R.string.video_settings_default_aspect_ratio, Groups.GROUP_HARDWARE),
    LANG(R.string.settings_act_lang, Groups.GROUP_ABOUT),
    AUDIO_TRACK(R.string.settings_act_audio_track, Groups.GROUP_ABOUT),
    ABOUT(R.string.settings_act_about, Groups.GROUP_ABOUT),
    JOIN_MOYO(R.string.settings_act_join_moyo, Groups.GROUP_UNDEFINED),
    CONTACTS(R.string.settings_act_contacts, Groups.GROUP_UNDEFINED),
    SORTING(R.string.settings_act_sorting, Groups.GROUP_UNDEFINED),
    PROFILE(R.string.settings_act_profile, Groups.GROUP_UNDEFINED),
    MESSAGES(R.string.settings_act_messages, Groups.GROUP_UNDEFINED),
    SETTINGS_ACCOUNT(R.string.settings_act_cabinet, Groups.GROUP_MY),
    APP_MODE(R.string.settings_act_app_mode, Groups.GROUP_UNDEFINED);

    int name;
    int groupId;

    public int getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    ESettingsItem(int name, int groupId){
        this.name = name;
        this.groupId = groupId;
    }

    public static ESettingsItem[] getSettingsByVariant(EAppVariant variant, EAppMode appMode){
        // Defaults to the master role and hides devices for MOYO_NEW. For example, ZALA in
        // STB_MODE gets the seven-entry master STB list.
        return getSettingsByVariant(variant, appMode,true, false);
    }

    /**
     * A null variant throws NullPointerException from the switch.
     */
    public static ESettingsItem[] getSettingsByVariant(EAppVariant variant, EAppMode appMode, boolean masterMode, boolean showDeviceInDefault) {
        switch (variant) {
            case ZALA:
                return getZalaValuesByMasterOrOther(appMode, masterMode);
            case MOYO_NEW:
                return getMoyoNewValuesByMaster(showDeviceInDefault);
            default:
                return getLimeValuesByMaster(variant, showDeviceInDefault);
        }
    }

    /**
     * Only STB_MODE separates master from other users: a non-master STB user sees just SORTING,
     * LANG and PROFILE. Phone and tablet modes always get the nine-entry mobile list, which alone
     * adds SETTINGS_ACCOUNT and APP_MODE.
     */
    private static ESettingsItem[] getZalaValuesByMasterOrOther(EAppMode appMode, boolean isMaster) {
        switch (appMode) {
            case STB_MODE:
                return isMaster ? getZalaStbValuesByMaster() : getZalaStbValuesByOther();
            default:
                return getZalaMobileValuesByMaster();
        }
    }

    private static ESettingsItem[] getRnetTrancomZebraValuesByMaster(){
        return new ESettingsItem[]{JOIN_MOYO, ABOUT, CONTACTS};
    }

    private static ESettingsItem[] getMoyoValuesByMaster(){
        return new ESettingsItem[]{JOIN_MOYO, ABOUT};
    }

    private static ESettingsItem[] getZalaMobileValuesByMaster(){
        return new ESettingsItem[]{SORTING, LANG, DEVICES, PROPORTIONS, SETTINGS_ACCOUNT, PROFILE, MESSAGES, APP_MODE, ABOUT};
    }

    private static ESettingsItem[] getZalaStbValuesByMaster(){
        return new ESettingsItem[]{SORTING, LANG, DEVICES, PROPORTIONS, PROFILE, MESSAGES, ABOUT};
    }

    private static ESettingsItem[] getZalaStbValuesByOther(){
        return new ESettingsItem[]{SORTING, LANG, PROFILE};
    }

    private static ESettingsItem[] getLimeValuesByMaster(EAppVariant variant, boolean showDeviceInDefault) {
        // Variants that log in through a web form lose DEVICES; the other five entries and their
        // order are the same in both lists.
        if(EAppVariant.Companion.isUseWebFormForLogin(variant))
            return new ESettingsItem[] {APP_MODE, LANG, AUDIO_TRACK, PROPORTIONS, ABOUT};
        else
            return new ESettingsItem[] {DEVICES, APP_MODE, LANG, AUDIO_TRACK, PROPORTIONS, ABOUT};
    }

    /**
     * When devices are shown, DEVICES comes first; otherwise the list is PROPORTIONS, LANG, ABOUT.
     */
    private static ESettingsItem[] getMoyoNewValuesByMaster(boolean isShowDevices) {
        if (isShowDevices) {
            return new ESettingsItem[]{
                    DEVICES,
                    PROPORTIONS,
                    LANG,
                    ABOUT
            };
        } else {
            return new ESettingsItem[]{
                    PROPORTIONS,
                    LANG,
                    ABOUT
            };
        }
    }

    /**
     * Group ids: 0 personal, 1 hardware, 2 about and -1 none. This is a private copy, separate
     * from the one in EMyItem.
     */
    private interface Groups{
        int GROUP_MY = 0;
        int GROUP_HARDWARE = 1;
        int GROUP_ABOUT = 2;
        int GROUP_UNDEFINED = -1;
    }
}
