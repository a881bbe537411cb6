package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.R;

/**
 * Reusable view class which adapts to height of the content.
 */
public class VerticallyCenteredGrid
      extends FadingVerticalGridView
{
   /**
    * Height of a single row.
    */
   public int rowHeight = -1;

   /**
    * Available top margin in row.
    */
   public int topMargin = 0;
   /**
    * Available bottom margin in row.
    */
   public int bottomMargin = 0;

   /**
    * Available bottom padding in row.
    */
   public int bottomPadding = 0;
   /**
    * Available top padding in row.
    */
   public int topPadding = 0;

   /**
    * Maximum height for this row.
    */
   public int maxHeight = -1;

   /**
    * Count for rows in a group.
    */
   public int rowCount = 0;

   /**
    * Window alignment offset used when the grid reaches maximum height, if positive.
    */
   public int preferredWindowAlignment = -1;

   public VerticallyCenteredGrid(Context context, AttributeSet attrs)
   {
      super(context, attrs, 0);
      Resources.Theme theme = context.getTheme();

      // Obtain the correct row height style
      TypedArray themeStyles = theme.obtainStyledAttributes(attrs, R.styleable.VerticallyCenteredGrid, 0, 0);

      // -1 means unset, and updateHeight then does nothing.
      this.rowHeight = themeStyles.getDimensionPixelSize(0, -1);
      themeStyles.recycle();

      themeStyles = context.obtainStyledAttributes(attrs, R.styleable.GridSpacing, 0, 0);
      // GridSpacing indices 11, 13, 5 and 3 are read as top margin, bottom margin, bottom padding
      // and top padding.
      this.topMargin = themeStyles.getDimensionPixelSize(11, 0);
      this.bottomMargin = themeStyles.getDimensionPixelSize(13, 0);

      this.bottomPadding = themeStyles.getDimensionPixelSize(5, 0);
      this.topPadding = themeStyles.getDimensionPixelSize(3, 0);
      themeStyles.recycle();
   }

   /**
    * Calculates the height needed to show all rows, limited by the maximum height.
    *
    * @return Required height, or 0 if it cannot be calculated.
    */
   private int getRequiredHeight()
   {
      // No rows or an unknown row height yields 0.
      if (rowCount <= 0 || rowHeight <= 0)
      {
         return 0;
      }

      // For example, 3 rows of 100 with spacing 10 and paddings 20+20 total 360. Under maxHeight
      // this returns 320; over it, it returns maxHeight itself.
      int
            // Total height of all rows including paddings
            padding = rowCount * rowHeight + (rowCount - 1) * getVerticalSpacing() +
                      (topPadding + bottomPadding);

      if (padding > maxHeight)
      {
         // The capped result equals maxHeight, which updateHeight treats as the full-height case.
         return maxHeight;
      }
      else if (padding <= 0)
      {
         Log.e("TVBoxCoreVerticallyCenteredGrid", "getRequiredHeight: Something went wrong");
         return 0;
      }

      return padding - (topPadding + bottomPadding);
   }

   /**
    * Updates height, margins, paddings and window alignment of this grid.
    *
    * @param rowCount Number of rows shown in the grid.
    */
   public final void updateHeight(int rowCount)
   {
      // Exit if max height is not yet set
      if (maxHeight < 0)
      {
         // maxHeight is only set in onMeasure, so nothing happens before the first measure.
         return;
      }

      // Exit if all conditions were not met
      if (!(rowCount > 0 && rowHeight != -1))
      {
         return;
      }

      int
            requiredHeight = getRequiredHeight();
      // The cast requires the parent's layout params to be MarginLayoutParams.
      ViewGroup.MarginLayoutParams
            layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

      // Set new height
      if (layoutParams.height != requiredHeight)
      {

         // Height is smaller than maximum, set calculated height
         if (requiredHeight < maxHeight)
         {
            // Set alignment to middle
            setWindowAlignment(WINDOW_ALIGN_BOTH_EDGE);
            // Below the maximum the content fits, so focus is kept in the middle.
            setWindowAlignmentOffset(0);
            setWindowAlignmentOffsetPercent(50.0f);

            // Set layout parameters
            layoutParams.height = requiredHeight;
            // Margins are only applied at full height.
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
         }
         // Height reaches maximum, set maximum height
         else
         {
            // Use preferred alignment offset if set
            if (preferredWindowAlignment > 0)
            {
               // A positive preferred offset pins focus at a fixed pixel offset instead of the
               // middle.
               setWindowAlignment(WINDOW_ALIGN_NO_EDGE);
               setWindowAlignmentOffset(preferredWindowAlignment);
               setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            }
            else
            {
               setWindowAlignment(WINDOW_ALIGN_BOTH_EDGE);
               setWindowAlignmentOffset(0);
               setWindowAlignmentOffsetPercent(50.0f);
            }

            // Set layout parameters
            layoutParams.height = maxHeight;
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
         }

         // Actually apply layout parameters
         setLayoutParams(layoutParams);
      }

      // Use paddings only when we are maxing out current height
      setPadding(
            getPaddingLeft(),
            requiredHeight >= maxHeight ? topPadding : 0,
            getPaddingRight(),
            requiredHeight >= maxHeight ? bottomPadding : 0
      );
   }

   /**
    * Calculate maximum height and tell the parent what should be he height
    * of this RecyclerView based on what it contains.
    *
    * @param widthSpec  MeasureSpec forced by parent View.
    * @param heightSpec MeasureSpec forced by parent View.
    */
   @Override
   public final void onMeasure(int widthSpec, int heightSpec)
   {
      // Handle editor-view calculation
      if (isInEditMode())
      {
         // The preview measures normally.
         super.onMeasure(widthSpec, heightSpec);
         return;
      }

      int heightSize = View.MeasureSpec.getSize(heightSpec);

      // Set maximum height
      if (heightSize > this.maxHeight)
      {
         // maxHeight only grows, so it tracks the largest height offered by the parent.
         this.maxHeight = heightSize;
      }

      // Calculate new heightSize
      heightSize = getRequiredHeight();

      // Force height changes
      updateHeight(rowCount);

      // Call original method
      super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY));
   }

   /**
    * Sets a new adapter.
    * The adapter should be an ObservableListAdapter, so it can observe this grid.
    *
    * @param adapter New adapter provided.
    */
   @Override
   public void setAdapter(final RecyclerView.Adapter adapter)
   {

      // Only ObservableListAdapter instances are linked back to this grid. Other adapters are
      // still set, but without a link.
      boolean validAdapter = adapter instanceof ObservableListAdapter;

      // Warn about wrong types of adapters
      if (!validAdapter && adapter != null)
      {
         Log.e("TVBoxCoreVerticallyCenteredGrid",
               "Adapter should be ObservableListAdapter. Current -> " + String.valueOf(
                     adapter.getClass()));
      }

      // Detach the previous adapter from this grid
      if (getAdapter() instanceof ObservableListAdapter)
      {
         ((ObservableListAdapter) getAdapter()).observedGrid = null;
      }

      // Attach this grid to the new adapter
      if (validAdapter)
      {
         ((ObservableListAdapter) adapter).observedGrid = this;
      }

      // Assign adapter anyway
      super.setAdapter(adapter);
   }

   public void setPreferredWindowAlignment(int alignment)
   {
      // Takes effect on the next updateHeight that changes the layout height.
      this.preferredWindowAlignment = alignment;
   }
}
