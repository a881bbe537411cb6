/*
 * Shared dranoto helpers. They hold two paging configs and turn the back key into a jump to the
 * first item of a grid or pager. They also record a click statistic and build the matching access
 * dialog, and pick which visible holder may autoplay. updateCenteredPage reaches the pager's inner
 * RecyclerView and reuses updateCenteredHolder.
 */
package com.torteria.tvbox.core.dranoto;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BaseGridView;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl.LockStatus;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

public abstract class CoreDranotoUtils {
    /**
     * Page size 30 for full groups, 10 for the small config.
     */
    public static final PagingConfig largePagingConfig = new PagingConfig(30, 1000);
    public static final PagingConfig smallPagingConfig = new PagingConfig(10, 30);

    /**
     * Only a back key-down is considered. It returns true after moving a grid or pager that is
     * past position 0 back to 0. It returns false at position 0, for other keys and for other view
     * types, leaving back handling to the caller.
     */
    public static boolean handleBackKey(View parent, KeyEvent event) {
        boolean backKeyDown = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            backKeyDown = true;

        if (!backKeyDown)
            return false;

        if (parent instanceof BaseGridView) {
            BaseGridView grid = (BaseGridView) parent;

            if (grid.getSelectedPosition() > 0) {
                grid.setSelectedPosition(0);
                return true;
            }
        }
        else
        if (parent instanceof ViewPager2) {
            ViewPager2 pages = (ViewPager2) parent;

            if (pages.getCurrentItem() > 0) {
                pages.setCurrentItem(0, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Always tracks the click first, then maps the lock status. UNLOCKED or UNKNOWN returns null
     * so the caller proceeds, NEEDS_PIN gives a PIN dialog holding the active profile's pin, and
     * NEEDS_CONFIRMATION gives a confirmation dialog. Any other status gives a blocked dialog.
     * Only the PIN and confirmation dialogs get the resultListener.
     */
    public static NotificationDialog buildAccessDialog(PlayableItemDataModel playableItem, int adapterIndex, int holderTile, String sourceGroupId, boolean hasTimeline, String parentGroupId, @Nullable NotificationDialog.ResultListener resultListener) {
        CoreApplication app = CoreApplication.instance;
        int cycle;

        // The cycle is copied under app.lock, and only that copy is used after unlocking.
        app.lock.lock();
        cycle = app.cycle;
        app.lock.unlock();

        // Shifts the tile index back by the cycle modulo 5, with the added 5 keeping small results
        // non-negative. For example, holderTile 1 with cycle 3 gives (5+1-3)%5 = 3, and holderTile
        // 0 with cycle 2 gives 3.
        if (hasTimeline && cycle > 0)
            holderTile = (5 + holderTile - cycle) % 5;

        ProfileDataModel profile = app.profileManager.getActiveProfile();

        app.stats.track(new StatsMessages.DranotoClickMessage(BaseAppConfig.getDeviceType(), "8.04.0", profile.sortOrder, profile.profileId, playableItem, app.resolveChannel(playableItem), app.getEpgFor(playableItem), adapterIndex, holderTile, parentGroupId, sourceGroupId));

        LockStatus lockStatus = app.contentAccessControl.getLockStatus(playableItem);

        if (lockStatus == LockStatus.UNLOCKED || lockStatus == LockStatus.UNKNOWN)
            return null;
        else if (lockStatus == LockStatus.NEEDS_PIN) {
            String currentPin = app.profileManager.getActiveProfile().pin;
            NotificationDialog dlg = new ContentNeedsPin(currentPin, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());

            dlg.resultListener = resultListener;
            return dlg;
        }
        else if (lockStatus == LockStatus.NEEDS_CONFIRMATION) {
            NotificationDialog dlg = new NeedsConfirmationDialog(CoreUtils.isTvDevice());

            dlg.resultListener = resultListener;
            return dlg;
        }
        else
            return new ContentIsBlockedDialog(CoreUtils.isTvDevice());
    }

    /**
     * Checks every adapter position, skipping holders that are not laid out. A holder must show
     * more than two thirds of both its height and its width; otherwise its autoplay is turned off.
     * For example, a 300 px tall holder needs over 200 px visible. Only the first qualifying
     * holder in adapter order gets canAutoplay, and other qualifying holders are left as they
     * were.
     */
    public static void updateCenteredHolder(@Nullable RecyclerView grid, @Nullable DranotoAdapter dranotoAdapter, boolean canAutoplay) {
        if (grid == null || dranotoAdapter == null)
            return;

        final int itemCount = dranotoAdapter.getItemCount();
        DranotoAdapter.DranotoViewHolder centeredHolder = null;

        for (int i = 0; i < itemCount; i++) {    // Single large centered holder
            final RecyclerView.ViewHolder vh = grid.findViewHolderForAdapterPosition(i);    // These may become null during scrolling

            if (!(vh instanceof DranotoAdapter.DranotoViewHolder))
                continue;

            final DranotoAdapter.DranotoViewHolder holder = (DranotoAdapter.DranotoViewHolder) vh;
            final Rect hitRect = new Rect();

            if (!vh.itemView.getLocalVisibleRect(hitRect) || vh.itemView.getHeight() <= 0 || hitRect.bottom - hitRect.top <= vh.itemView.getHeight() * 2 / 3 || vh.itemView.getWidth() <= 0 || hitRect.right - hitRect.left <= vh.itemView.getWidth() * 2 / 3) {
                holder.updateAutoPlay(false);
                continue;
            }

            if (centeredHolder == null)
                centeredHolder = holder;
        }

        if (centeredHolder != null)
            centeredHolder.updateAutoPlay(canAutoplay);
    }

    public static void updateCenteredPage(@NonNull ViewPager2 pages, @Nullable DranotoAdapter dranotoAdapter, boolean canAutoplay) {
        // ViewPager2 hosts its pages in a RecyclerView as its first child; if that child is
        // something else, nothing is updated.
        final View view = pages.getChildAt(0);

        if (view instanceof RecyclerView)
            updateCenteredHolder((RecyclerView) view, dranotoAdapter, canAutoplay);
    }
}
