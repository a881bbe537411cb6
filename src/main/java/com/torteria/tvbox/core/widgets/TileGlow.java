package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torteria.tvbox.core.CoreApplication;

import mv.medianet.app.android.R;

/**
 * Glow drawn around a tile image.
 */
public class TileGlow
      extends View
{
   // Whether the glow is enabled
   public boolean glowEnabled = false;

   // Drawable and bounds
   public Drawable glowDrawable = null;
   /**
    * Null until attachGlow runs. onDraw only uses it once targetView is set, which attachGlow also
    * does.
    */
   public Rect glowBounds;

   // View which will be the target for the glow.
   public ImageView targetView;

   public TileGlow(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   /**
    * Attach glow to view.
    */
   public final void attachGlow(Drawable glow, ImageView target)
   {
      this.glowDrawable = glow;
      this.targetView = target;
      // Bounds are in this view's coordinates, starting at its top-left corner.
      this.glowBounds = new Rect(); // Bounds are calculated when drawing.

      // Tint glow
      if (glowDrawable != null)
      {
         // The tint is applied to the passed drawable itself.
         int tintColor = ContextCompat.getColor(CoreApplication.instance.appContext, R.color.tile_glow_tint);
         DrawableCompat.setTint(
               glowDrawable,
               tintColor
         );
      }

   }

   @Override
   public final void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);

      // Glow extends by 10% of the target size on each side
      if (this.glowEnabled && this.glowDrawable != null && this.targetView != null)
      {
         int width = this.targetView.getWidth();
         int height = this.targetView.getHeight();
         // A 200x100 target gives bounds from -20,-10 to 220,110.
         int radius = (int) (width * 0.1);
         int height_offset = (int) (height * 0.1);

         this.glowBounds.set(-radius, -height_offset, width + radius, height + height_offset);
         this.glowDrawable.setBounds(glowBounds);
         this.glowDrawable.draw(canvas);
      }
   }
}
