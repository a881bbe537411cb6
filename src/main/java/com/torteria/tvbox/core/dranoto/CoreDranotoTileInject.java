/*
 * Static helpers for tile views: clearing and hiding them, binding text and images with visibility
 * tied to emptiness, and computing template widths from screen metrics and dimension resources. A
 * subclass decides through hasInfoBox whether a template has an info box, and getInfoBoxHeight
 * turns that answer into a pixel height.
 */
package com.torteria.tvbox.core.dranoto;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.GroupDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

public abstract class CoreDranotoTileInject {
    /**
     * Null entries are skipped. A view that is both a TextView and an ImageView gets both cleared
     * before being set GONE.
     */
    public static void hideViews(View... views) {
        for (View v : views)
            if (v != null) {
                if (v instanceof TextView)
                    ((TextView) v).setText(null);
                if (v instanceof ImageView)
                    ((ImageView) v).setImageDrawable(null);
                v.setVisibility(View.GONE);
            }
    }

    public static int getTemplateWidth(GroupDataModel.TemplateType templateType) {
        Resources res = CoreApplication.instance.getResources();
        DisplayMetrics dm = CoreApplication.instance.getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        // IN_PLAYER_16_9 on non-TV devices uses the longer screen side. For example, a 1080x2340
        // portrait phone sizes it from 2340, as in landscape.
        if (templateType == GroupDataModel.TemplateType.IN_PLAYER_16_9 && !CoreUtils.isTvDevice())
            width = Math.max(dm.widthPixels, dm.heightPixels);

        return GroupDataModel.TemplateType.computeWidth(templateType,
                width,
                res.getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin),
                res.getDimensionPixelOffset(R.dimen.global_safe_area_start_end),
                res.getDimensionPixelOffset(R.dimen.global_safe_area_start_end),
                res.getDimensionPixelOffset(R.dimen.playable_group_tile_desired_extra),
                CoreUtils.isTvDevice(),
                CoreUtils.isTablet());
    }

    public static void setTextOrHide(@Nullable TextView view, @Nullable String text) {
        if (view != null) {
            view.setText(text);
            // Null or empty text hides the view, so blank fields take no space.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
    
    public static void bindTile(@NonNull TileData tileData, @Nullable ImageView image, @Nullable TextView title, @Nullable TextView infoLine, @Nullable TextView imdbRating, @Nullable TextView desc, @Nullable String tileImageUrl) {
        if (image != null) {
            // Cancelling first keeps a recycled view from receiving a previous tile's image; an
            // empty URL hides the image and clears it.
            Picasso.get().cancelRequest(image);

            if (!TextUtils.isEmpty(tileImageUrl)) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(tileImageUrl).into(image);
            }
            else {
                image.setVisibility(View.GONE);
                image.setImageDrawable(null);
            }
        }

        setTextOrHide(title, tileData.title);
        setTextOrHide(infoLine, tileData.getInfoLine());
        setTextOrHide(imdbRating, tileData.ratingInfo);
        // The description view receives the subtitle, not TileData.description.
        setTextOrHide(desc, tileData.subtitle);
    }
    
    public abstract boolean hasInfoBox(GroupDataModel.TemplateType templateType);

    public final int getInfoBoxHeight(GroupDataModel.TemplateType templateType) {
        // Sum of the top margin, the info box height and a fixed 12 px, or 0 without an info box.
        // For example, a margin of 8 and a height of 100 give 120.
        return hasInfoBox(templateType) ? CoreApplication.instance.getResources().getDimensionPixelOffset(R.dimen.playable_tile_info_box_margin_top) + CoreApplication.instance.getResources().getDimensionPixelOffset(R.dimen.playable_tile_info_box_height) + 12 : 0;
    }
}
