package tv.caldalin.android.lime.mobile.managers;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;

/**
 * Opens a film or serial that the user picked, once the profile may watch it.
 */
public final class OpenMetaContentManager {

    /**
     * Receives the picked item when it may be opened.
     */
    public interface IItemClickCallback {
        void onResult(Object content);
    }

    private OpenMetaContentManager() {
    }

    /**
     * Hands the item on to the callback when the profile's access level allows it, after the
     * profile's PIN where the level asks for it; else tells that the access level is too high.
     */
    public static void onItemClickWithPin(ABaseActivity context, MetaContentDomain content, IItemClickCallback callback) {
        AccessToContentManager.onAccessDeniedForMovie(context,
                AccessToContentManager.getAccessToContentForMovie(context, content),
                () -> callback.onResult(content));
    }
}
