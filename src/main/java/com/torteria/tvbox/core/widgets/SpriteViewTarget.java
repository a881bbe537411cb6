/*
 * Picasso target for a sprite sheet that stores the loaded bitmap, records when loading was
 * prepared, and calls an optional listener on success and on failure alike. matchesFrame tests
 * whether a time and url fall within this sheet, and cropFrame cuts the tile for a time out of the
 * stored bitmap.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.torteria.tvbox.models.SpriteDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SpriteViewTarget
      implements Target
{
   // the sprite description
   public final SpriteDataModel spriteData;
   // when loading of the target was prepared
   public long prepareTime = -1;
   // bitmap to use
   public Bitmap bitmap = null;
   // bitmap loading listener
   public LoadListener loadListener = null;

   public SpriteViewTarget(
         SpriteDataModel spriteData,
         Context context)
   {
      this.spriteData = spriteData;
   }

   // load listener
   public interface LoadListener
   {
      void onLoaded();
   }

   // stores the loaded bitmap and notifies the listener
   @Override
   public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
   {
      this.bitmap = bitmap;
      // The listener runs after the field is set, so it can read the new bitmap.
      if (this.loadListener != null)
         this.loadListener.onLoaded();
   }

   // notifies the listener without a bitmap
   @Override
   public final void onBitmapFailed(Exception e, Drawable errorDrawable)
   {

      // Failure uses the same onLoaded call and leaves any earlier bitmap in place, so a listener
      // has to check bitmap for null.
      if (this.loadListener != null)
         this.loadListener.onLoaded();
   }

   // remembers when loading was prepared
   @Override
   public final void onPrepareLoad(Drawable placeHolderDrawable)
   {
      // matchesFrame uses this time as the reference for clipping the end offset; -1 means not
      // prepared yet.
      this.prepareTime = System.currentTimeMillis();
   }

   /**
    * Returns a new Bitmap with one tile, or null for a negative time, no or empty bitmap, a tile
    * outside the sheet, or a failed crop.
    */
   public final Bitmap cropFrame(long theTime)
   {
      // Number of frames per row and per column in the bitmap
      int xIndex, yIndex;

      // Check bounds
      if (theTime < 0)
      {
         return null;
      }

      // Ensure bitmap is valid
      if (bitmap == null)
      {
         return null;
      }
      else
      {
         Bitmap  target = null;

         int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();

         if (bitmapWidth < 1 || bitmapHeight < 1)
         {
            return null;
         }

         // Times later than now are treated as now.
         long currentTime = Math.min(theTime, System.currentTimeMillis());

         long   totalFrames = spriteData.columns * spriteData.rows * spriteData.frames;
         int    idx = 0;
         int    rows = (int) (totalFrames / spriteData.columns);
         float  timePerColumn = (float) (currentTime - spriteData.startOffset) / totalFrames;
         // Correct row count if it's not exactly dividable
         if (totalFrames % spriteData.columns > 0)
         {
            rows++;
         }
         // The index is rows times elapsed time over totalFrames, truncated; e.g. columns 5, rows
         // 2, frames 1 give 10 frames and 2 rows, and 15 ms elapsed gives 2 × 1.5 = 3, clamped
         // below to 1.
         idx = (int) (rows * timePerColumn);

         // Index must be within bounds
         if (idx >= rows)
         {
            idx = rows - 1;
         }

         // Fill proper images slice
         xIndex = bitmapWidth / spriteData.tileWidth;
         // xIndex and yIndex count how many tiles fit across and down the sheet, at least 1 each.
         if (xIndex < 1)
         {
            xIndex = 1;
         }
         yIndex = bitmapHeight / spriteData.tileHeight;
         if (yIndex < 1)
         {
            yIndex = 1;
         }

         int column;
         // An index inside the sheet is split row-major, e.g. 5 tiles across and index 7 give row
         // 1, column 2; larger indexes fall back to the last tile.
         if (idx < xIndex * yIndex)
         {
            int row;
            row = idx / xIndex;
            column = idx % xIndex;
            idx = row;
         }
         else
         {
            idx = yIndex - 1;
            column = xIndex - 1;
         }

         try
         {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The crop is made only when the tile's far edge fits, e.g. a 160×90 tile at column 2,
            // row 1 needs 480×180 of the sheet.
            if (spriteData.tileWidth + column * spriteData.tileWidth <= bitmapWidth &&
                spriteData.tileHeight + idx * spriteData.tileHeight <= bitmapHeight)
            {
               target = Bitmap.createBitmap(bitmap,
                                            column * spriteData.tileWidth,
                                            idx * spriteData.tileHeight,
                                            spriteData.tileWidth,
                                            spriteData.tileHeight
               );
               Picasso.get();
            }
            else
            {
               Log.w("SpriteViewTarget", "Bitmap is too small?! need " +
                                         Integer.toString(spriteData.tileWidth) + "x" +
                                         Integer.toString(spriteData.tileHeight) +
                                         " @ " + Integer.toString(column * spriteData.tileWidth) +
                                         ", " + Integer.toString(idx * spriteData.tileHeight));
               Log.w("SpriteViewTarget", "                      have " +
                                         Integer.toString(bitmapWidth) + "x" +
                                         Integer.toString(bitmapHeight));
            }
         }
         catch (Exception e)
         {
            Log.e("SpriteViewTarget", "Cannot crop to frame?! (" + e.getMessage() + ")");
         }
         return target;
      }
   }

   // Check if bitmap contains specific time used
   public final boolean matchesFrame(long theTime, String url, boolean align)
   {
      // The range is half-open, startOffset inclusive and endOffset exclusive; the url test uses
      // TextUtils.equals, so two nulls count as equal.
      long startOffset = this.spriteData.startOffset, endOffset = this.spriteData.endOffset;

      if (align)
      {

         long columns = this.spriteData.columns;
         // Before onPrepareLoad() runs, the current time serves as the reference.
         long reference = this.prepareTime < 0 ? System.currentTimeMillis() : this.prepareTime;

         // Clip at the reference time, rounded up to a row
         if (endOffset > reference)
         {
            // An end past the reference is cut back to the reference, rounded up to a multiple of
            // columns after startOffset; e.g. startOffset 1000, columns 5, reference 1012 give (12
            // + 4) / 5 × 5 + 1000 = 1015.
            if (columns > 0)
            {
               endOffset =
                     ((reference - startOffset + columns - 1) / columns * columns) + startOffset;
            }
            else
            {
               endOffset = reference;
            }
         }

      }

      // Compare positions
      if (theTime < startOffset || theTime >= endOffset)
      {
         return false;
      }

      // Compare url
      return TextUtils.equals(this.spriteData.url, url);
   }


}
