/*
 * Fills the rating, subtitle and caption labels of a tile from a TileData and hides the views that
 * have nothing to show. Any label view may be null and is then skipped. The returned flag is true
 * when a caption is shown. Otherwise it reflects the subtitle when a subtitle view is given, and a
 * positive rating when it is not.
 */
package com.torteria.tvbox.core.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torteria.tvbox.core.helper.TileData;

import java.util.Locale;

public abstract class FlexboxController
{
    /**
     * sourceData is read only when at least one label view is given. The showSubtitle and
     * showCaption flags are not read.
     */
    public static boolean bindTileLabels(final View ratingContainer, final TextView rating,
                                         final TextView subtitle, final TextView caption,
                                         final TileData sourceData,
                                         final boolean showSubtitle, final boolean showCaption)
    {
        boolean isBold = false;
        if (ratingContainer != null && rating != null)
        {
            if (sourceData.rating > 0.0f)
            {
                isBold = true;
                // One decimal place in the default locale, so 7.46 is shown as "7.5". The decimal
                // separator may differ by locale.
                rating.setText(String.format(Locale.getDefault(), "%.1f", sourceData.rating));
                rating.setVisibility(View.VISIBLE);
                ratingContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                rating.setText(null);
                rating.setVisibility(View.GONE);
                ratingContainer.setVisibility(View.GONE);
            }
        }
        else if (ratingContainer != null)
            ratingContainer.setVisibility(View.GONE);

        if (subtitle != null)
        {
            final String text = sourceData.subtitle;
            // Replaces any value set by the rating branch, so the subtitle decides the result when
            // this view is present.
            isBold = !TextUtils.isEmpty(text);
            subtitle.setText(text);
            subtitle.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }

        if (caption != null)
        {
            final String text = sourceData.getInfoLine();
            if (!TextUtils.isEmpty(text))
            {
                caption.setText(text);
                caption.setVisibility(View.VISIBLE);
                // Returns right after showing the caption, so a shown caption always yields true.
                return true;
            }
            else
            {
                caption.setText(null);
                caption.setVisibility(View.GONE);
            }
        }

        return isBold;
    }
}
