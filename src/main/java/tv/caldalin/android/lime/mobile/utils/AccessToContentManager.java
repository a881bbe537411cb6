package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

/**
 * Checks on what the current profile may open.
 */
public final class AccessToContentManager {

    /**
     * Told whether a channel (or a programme of it) may be watched, and why not.
     */
    public interface IAccessChannelResult {
        void onAccessGranted(AccessToContentStateForChannel accessState);

        void onAccessDenied(AccessToContentStateForChannel accessState);
    }

    /**
     * Why a channel may or may not be watched: its channel unknown, the account's services
     * without it, the Wi-Fi-only setting, the profile's access level (closed, or open with the
     * PIN), a (partly) blocked account.
     */
    public enum AccessToContentStateForChannel {
        CHANNEL_ACCESS,
        CHANNEL_NULL,
        CHANNEL_BLOCKED_BY_DATE,
        CHANNEL_FROM_NOT_AVAILABLE_SERVICE,
        CHANNEL_FROM_NOT_AVAILABLE_SERVICE_BUT_OPEN_PLAYER,
        CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI,
        CHANNEL_BLOCKED_BY_ACCESS_LEVEL,
        CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,
        CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
        CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED
    }

    private AccessToContentManager() {
    }

    /**
     * Decides whether the channel, or the channel of the programme, may be watched and tells the
     * result.
     */
    public static void getAccessToContentForChannel(ABaseActivity context, ChannelDomain channel, EPGDomain epg,
                                                    IAccessChannelResult result) {
        AccessToContentStateForChannel state = getChannelState(context, channel, epg);
        if (state == AccessToContentStateForChannel.CHANNEL_ACCESS) {
            result.onAccessGranted(state);
        } else {
            result.onAccessDenied(state);
        }
    }

    private static AccessToContentStateForChannel getChannelState(Context context, ChannelDomain channel, EPGDomain epg) {
        if (channel == null && epg != null && epg.epg != null && epg.epg.getChannelId() != null) {
            channel = ChannelWorker.getChannelById(context, epg.epg.getChannelId());
        }
        if (channel == null || channel.channel == null) {
            return AccessToContentStateForChannel.CHANNEL_NULL;
        }
        if (isBlockedByUsingWifi(context)) {
            return AccessToContentStateForChannel.CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI;
        }
        if (!channel.isAvailable()) {
            return AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE;
        }
        Long accessLevelId = epg != null && epg.epg != null && epg.epg.getAccessLevelId() != null
                ? epg.epg.getAccessLevelId() : channel.channel.getAccessLevelId();
        AccessLevelUtils.AccessLevelState level = AccessLevelUtils.isAccessByAccessLevel(context, accessLevelId);
        ServiceAccount account = MetaDataManager.Companion.getServiceAccount();
        boolean accountBlocked = account != null && account.getServiceAccountState() == ServiceAccountState.BLOCKED;
        if (level == AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL) {
            return AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_ACCESS_LEVEL;
        }
        if (level == AccessLevelUtils.AccessLevelState.BLOCKED_BY_PIN) {
            return accountBlocked
                    ? AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED
                    : AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
        }
        if (accountBlocked) {
            return AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL;
        }
        return AccessToContentStateForChannel.CHANNEL_ACCESS;
    }

    /**
     * @return whether the channel may be watched now, without a question to the user
     */
    public static boolean isChannelAccess(Context context, ChannelDomain channel) {
        return getChannelState(context, channel, null) == AccessToContentStateForChannel.CHANNEL_ACCESS;
    }

    /**
     * @return whether the channel checked is unknown to the program (its data is outdated)
     */
    public static boolean isNullAccessType(AccessToContentStateForChannel state) {
        return state == AccessToContentStateForChannel.CHANNEL_NULL;
    }

    /**
     * With the build's Wi-Fi check on, the program is used over a mobile network only when the
     * user allowed it.
     */
    public static boolean isBlockedByUsingWifi(Context context) {
        if (!BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION || PreferenceUtils.getBoolean("key_use_app_without_wifi", false)) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Tells the user that the account's services do not include the channel.
     */
    public static void onChannelNotSubscribed(ABaseActivity context, ChannelDomain channel) {
        context.showMessage(EMessageType.MESSAGE_CHANNEL_NOT_AVAILABLE);
    }

    /**
     * Tells the user why the channel may not be watched.
     */
    public static void onAccessDenied(ABaseActivity context, AccessToContentStateForChannel state) {
        switch (state) {
            case CHANNEL_BLOCKED_BY_ACCESS_LEVEL:
                context.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED_BY_ACCESS_LEVEL);
                break;
            case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL:
                context.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED);
                break;
            case CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI:
                break;
            default:
                context.showMessage(EMessageType.MESSAGE_CHANNEL_NOT_AVAILABLE);
                break;
        }
    }

    /**
     * Asks for the current profile's PIN and tells the listener whether it was right, wrong or
     * cancelled.
     */
    public static void showMessageBlockedByPin(ABaseActivity activity, final APinListener listener) {
        final EditText etPin = new EditText(activity);
        etPin.setId(R.id.etPin);
        etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.message_header_pin)
                .setView(etPin)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    Profile profile = DataCache.getInst().getCurProfile();
                    if (profile != null && etPin.getText().toString().equals(profile.getPin())) {
                        listener.onOkPin();
                    } else {
                        listener.onFalsePin();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> listener.onCancelPin())
                .show();
    }

    /**
     * Whether the current profile may open a catalogue item: freely, after its PIN, or not at
     * all for its access level; MOVIE_NULL for an item that is not known.
     */
    public enum AccessToContentUtilsStateForMovie {
        MOVIE_ACCESS,
        MOVIE_NULL,
        MOVIE_BLOCKED_BY_PIN,
        MOVIE_BLOCKED_BY_ACCESS_LEVEL
    }

    public static AccessToContentUtilsStateForMovie getAccessToContentForMetaContent(ABaseActivity context, MetaContent metaContent) {
        if (metaContent == null) {
            return AccessToContentUtilsStateForMovie.MOVIE_NULL;
        }
        switch (AccessLevelUtils.isAccessByAccessLevel(context, metaContent.getAccessLevel())) {
            case BLOCKED_BY_PIN:
                return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_BY_PIN;
            case BLOCKED_BY_MAX_ACCESS_LEVEL:
                return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_BY_ACCESS_LEVEL;
            default:
                return AccessToContentUtilsStateForMovie.MOVIE_ACCESS;
        }
    }

    public static AccessToContentUtilsStateForMovie getAccessToContentForMovie(ABaseActivity context, MetaContentDomain content) {
        return getAccessToContentForMetaContent(context, content == null ? null : content.metaContent);
    }

    public static boolean isNullAccessType(AccessToContentUtilsStateForMovie state) {
        return state == null || state == AccessToContentUtilsStateForMovie.MOVIE_NULL;
    }

    /**
     * Opens the item (the listener's onOkPin) when the profile may, after the PIN where its level
     * asks for it; else tells that its access level is too high.
     */
    public static void onAccessDeniedForMovie(ABaseActivity context, AccessToContentUtilsStateForMovie state, APinListener listener) {
        switch (state) {
            case MOVIE_ACCESS:
                listener.onOkPin();
                break;
            case MOVIE_BLOCKED_BY_PIN:
                showMessageBlockedByPin(context, listener);
                break;
            default:
                context.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED_BY_ACCESS_LEVEL);
                break;
        }
    }

    /**
     * @return true for the demo account, which may not buy
     */
    public static boolean isBlockedByDemoUser(ABaseActivity context) {
        return PreferenceUtils.getBoolean("key_demo_user", false);
    }
}
