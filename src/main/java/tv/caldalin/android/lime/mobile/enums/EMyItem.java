/*
 * Defines the entries of the personal "My" section, each with a label resource and a group id, and
 * builds the ordered entry list for an app variant. getSettingsByVariant dispatches on the
 * variant. The LIME, BEANFIELD and MEDIANET lists and the default list all start from
 * getLimeValuesByMaster, which picks one of four fixed arrays from two stored preference flags;
 * the variant methods then add or remove entries. Because those flags and the payment settings are
 * read from preferences on each call, the result can change between calls with the same arguments.
 */
package tv.caldalin.android.lime.mobile.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum EMyItem {
    SERVICES(R.string.settings_act_services, Groups.GROUP_MY),
    FAVORITE_CHANNELS(R.string.settings_act_favorite_channels, Groups.GROUP_MY),
    FAVORITE_MOVIES(R.string.settings_act_favorite_movies, Groups.GROUP_MY),
    HISTORY(R.string.settings_act_history, Groups.GROUP_MY),
    REMINDERS(R.string.settings_act_reminders, Groups.GROUP_MY),
    DEVICES(R.string.settings_act_devices, Groups.GROUP_HARDWARE),
    RECORDS(R.string.fv_records, Groups.GROUP_MY),
    PROPORTIONS(R.string.settings_act_proportion_of_image, Groups.GROUP_HARDWARE),
    LANG(R.string.settings_act_lang, Groups.GROUP_ABOUT),
    ABOUT(R.string.settings_act_about, Groups.GROUP_ABOUT),
    PAYS(R.string.fv_pays, Groups.GROUP_MY),
    CATCH_UP(R.string.my_catch_up, Groups.GROUP_MY),
    JOIN_MOYO(R.string.settings_act_join_moyo, Groups.GROUP_UNDEFINED),
    CONTACTS(R.string.settings_act_contacts, Groups.GROUP_UNDEFINED),
    SORTING(R.string.settings_act_sorting, Groups.GROUP_UNDEFINED),
    PROFILE(R.string.settings_act_profile, Groups.GROUP_UNDEFINED),
    MESSAGES(R.string.settings_act_messages, Groups.GROUP_UNDEFINED),
    SETTINGS_ACCOUNT(R.string.settings_act_cabinet, Groups.GROUP_MY),
    APP_MODE(R.string.settings_act_app_mode, Groups.GROUP_UNDEFINED);

    int name;
    /**
     * One of the Groups constants below; GROUP_UNDEFINED (-1) marks entries that belong to no
     * group.
     */
    int groupId;

    public int getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    EMyItem(int name, int groupId){
        this.name = name;
        this.groupId = groupId;
    }

    /**
     * ZALA gets a fixed eight-entry list. Variants not named here get the base LIME list
     * unchanged, so only LIME itself gains CATCH_UP. A null variant throws NullPointerException
     * from the switch.
     */
    public static EMyItem[] getSettingsByVariant(EAppVariant variant, EAppMode appMode, boolean isMaster){
        switch (variant) {
            case ZALA:
                return getZalaMobileValuesByMaster();
            case MOYO_NEW:
                return getMoyoNewValuesByMaster(isMaster);
            case LIME:
                return getLimeValues(isMaster, appMode);
            case BEANFIELD:
                return getBeanfieldValues(isMaster, appMode);
            case MEDIANET:
                return getMedianetValues(isMaster, appMode);
            default:
                return getLimeValuesByMaster(isMaster, appMode);
        }
    }

    private static EMyItem[] getZalaMobileValuesByMaster() {
        return new EMyItem[] {SORTING, LANG, DEVICES, PROPORTIONS, PROFILE, MESSAGES, APP_MODE, ABOUT};
    }

    /**
     * Copies the base LIME list in order and drops only HISTORY. With neither preference flag set,
     * the seven-entry base list becomes six entries.
     */
    private static EMyItem[] getBeanfieldValues(boolean isMaster, EAppMode appMode) {
        List<EMyItem> items = new ArrayList<>();
        EMyItem[] settings = getLimeValuesByMaster(isMaster, appMode);
        // A null or empty base list yields an empty array rather than failing.
        if (settings != null && settings.length > 0) {
            for (EMyItem item : settings) {
                if (item != HISTORY) {
                    items.add(item);
                }
            }
        }
        return items.toArray(new EMyItem[0]);

    }

    private static EMyItem[] getLimeValuesByMaster(boolean isMaster, EAppMode appMode) {
        // Both flags default to false when never stored, which selects the smallest list.
        boolean isPurchased = PreferenceUtils.getBoolean("key_purchased_content", false);
        boolean isRecorded = PreferenceUtils.getBoolean("key_recorded_content", false);
        // Four cases come from the two flags. Both set gives nine entries, adding RECORDS before
        // REMINDERS and PAYS after it. Recorded only adds RECORDS (eight), purchased only adds
        // PAYS (eight), and neither gives seven. SERVICES, FAVORITE_CHANNELS, FAVORITE_MOVIES and
        // HISTORY always lead, and PROFILE and MESSAGES always end the list.
        if (isPurchased && isRecorded) {
            return new EMyItem[] {
                    SERVICES,
                    FAVORITE_CHANNELS,
                    FAVORITE_MOVIES,
                    HISTORY,
                    RECORDS,
                    REMINDERS,
                    PAYS,
                    PROFILE,
                    MESSAGES,
            };
        } else if (isRecorded) {
            return new EMyItem[] {
                    SERVICES,
                    FAVORITE_CHANNELS,
                    FAVORITE_MOVIES,
                    HISTORY,
                    RECORDS,
                    REMINDERS,
                    PROFILE,
                    MESSAGES,
            };
        } else if (isPurchased){
            return new EMyItem[] {
                    SERVICES,
                    FAVORITE_CHANNELS,
                    FAVORITE_MOVIES,
                    HISTORY,
                    REMINDERS,
                    PAYS,
                    PROFILE,
                    MESSAGES,
            };
        } else {
            return new EMyItem[] {
                    SERVICES,
                    FAVORITE_CHANNELS,
                    FAVORITE_MOVIES,
                    HISTORY,
                    REMINDERS,
                    PROFILE,
                    MESSAGES,
            };
        }
    }

    /**
     * Appends CATCH_UP after the base list, so it is always last. For example, with both flags set
     * the nine base entries become ten.
     */
    private static EMyItem[] getLimeValues(boolean isMaster, EAppMode appMode) {
        EMyItem[] items = getLimeValuesByMaster(isMaster, appMode);
        ArrayList<EMyItem> settingsItems = new ArrayList<>();
        settingsItems.addAll(Arrays.asList(items));
        settingsItems.add(EMyItem.CATCH_UP);
        return settingsItems.toArray(new EMyItem[0]);
    }

    /**
     * Keeps the base LIME order and drops SERVICES only when the stored payment settings have
     * paymentRule equal to 2. Any other rule value keeps all entries.
     */
    private static EMyItem[] getMedianetValues(boolean isMaster, EAppMode appMode) {
        EMyItem[] items = getLimeValuesByMaster(isMaster, appMode);
        List<EMyItem> newItems = new ArrayList<>();
        // Read once before the loop, so every item is judged against the same settings.
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
        if (items != null && items.length > 0) {
            for (EMyItem item : items) {
                if (paymentSettings.paymentRule == 2 && item == SERVICES) {
                    //ignore
                } else {
                    newItems.add(item);
                }
            }
        }
        return newItems.toArray(new EMyItem[0]);
    }

    private static EMyItem[] getMoyoNewValuesByMaster(boolean isMaster){
        if (isMaster) {
            return new EMyItem[]{
                    SERVICES,
                    FAVORITE_CHANNELS,
                    HISTORY,
                    REMINDERS,
                    PROFILE,
                    MESSAGES
            };
        } else {
            return new EMyItem[]{
                    SERVICES,
                    FAVORITE_CHANNELS,
                    HISTORY,
                    REMINDERS,
                    PROFILE,
                    MESSAGES
            };
        }
    }

    /**
     * Group ids: 0 for the My group, 1 for hardware, 2 for about and -1 for none. They are private
     * to this enum.
     */
    private interface Groups{
        int GROUP_MY = 0;
        int GROUP_HARDWARE = 1;
        int GROUP_ABOUT = 2;
        int GROUP_UNDEFINED = -1;
    }
}
