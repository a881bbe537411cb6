package tv.caldalin.android.lime.mobile.utils;

import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Checks on what the current profile may open.
 */
public final class AccessToContentManager {

    private AccessToContentManager() {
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
