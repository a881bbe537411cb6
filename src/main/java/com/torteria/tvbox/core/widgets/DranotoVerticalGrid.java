package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dranoto.CoreDranotoTileInject;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.models.GroupDataModel;

import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Row grid that keeps one window alignment offset per tile template, so the focused row lands on
 * the same baseline. It also clips drawing above clipTop for templates other than SCREEN_WIDE and
 * HUGE_16_9.
 */
public class DranotoVerticalGrid
      extends FadingVerticalGridView
{
   /**
    * Vertical position of the row.
    */
   public int baseline = 0;

   /**
    * Vertical position to start clipping the row at.
    */
   public int clipTop = 0;
   /**
    * Vertical center of the grid.
    */
   public int centerOffset = 0;

   /**
    * Height of the tile's tag text added to every template.
    */
   public int tileTextHeight = 0;

   /**
    * Scaling factor for lines.
    */
   public float scaleFactor = 1;
   /**
    * Should align tiles to left.
    */
   public boolean alignToStart = false;

   /**
    * Should align tiles to right.
    */
   public boolean alignToEnd = false;
   /**
    * Current template displayed in row.
    */
   public GroupDataModel.TemplateType currentTemplate = GroupDataModel.TemplateType.NONE;
   /**
    * Calculated window alignment offsets for each template of the chunk of tiles.
    */
   public HashMap<GroupDataModel.TemplateType, Integer> alignmentsByTemplate = null;
   /**
    * Inject with all necessary data about the tiles.
    */
   public DranotoTileInject tileInject = null;
   /**
    * Whether we need to clip current tile so it won't be partially on the row.
    */
   public boolean clipForTemplate = false;
   /**
    * Cached rectangle object for drawing process.
    * Stores clipping information.
    */
   public Rect clipRect;
   /**
    * Whether we need to override default alignment.
    */
   public boolean useAlignments = true;

   /** The device kind the grid is shown on (set by the Dranoto page) */
   public boolean tvDevice = false;
   public boolean tablet = false;

   public DranotoVerticalGrid(Context context, AttributeSet attrs)
   {
      super(context, attrs, 0);
      Resources.Theme theme = context.getTheme();
      TypedArray theArray = theme.obtainStyledAttributes(
            attrs, com.torteria.tvbox.core.R.styleable.DranotoVerticalGrid, 0, 0);

      // Styleable indices 0 and 1 are read as baseline and clip top. Both default to 0, and
      // clipping only starts once clipTop is positive.
      baseline = theArray.getDimensionPixelSize(0, 0);
      clipTop  = theArray.getDimensionPixelSize(1, 0);
      theArray.recycle();

      initDimensions();

      initDimensions();
   }

   /**
    * Calculates the window alignment offset for a template.
    *
    * @param type           Template size type to get alignment for.
    * @param alignToStart   Flag showing whether tiles are aligned to start.
    * @param alignToEnd     Flag showing whether tiles are aligned to end.
    *
    * @return The window alignment offset.
    */
   public final int getAlignmentForTemplate(GroupDataModel.TemplateType type, boolean alignToStart, boolean alignToEnd)
   {
      // Hacks to make DranoToVerticalGrid work in editor mode
      if (this.isInEditMode())
      {
         // Fixed offset so the layout preview works without the application instance and its tile
         // inject.
         return 320;
      }
      if (tileInject == null)
      {
         Log.w("TVBoxCore", "DranotoVerticalGrid#getAlignmentForTemplate: Expecting tile inject.");
         // Without an inject no template height can be computed, so half the screen width is
         // returned instead.
         return getResources().getDisplayMetrics().widthPixels / 2;
      }
      int relativeWidth = CoreDranotoTileInject.getTemplateWidth(type);
      int tileHeight =
            GroupDataModel.TemplateType.calculateHeight(type, relativeWidth, alignToEnd, alignToStart);
      // Tile height is scaled, then the tag text height is added unscaled.
      int tileContentHeight = (int) (tileHeight * scaleFactor) + tileTextHeight;
      int total =
            (this.tileInject.getInfoBoxHeight(type) + tileContentHeight);
      // Row baseline minus spacing, plus half of the info box and tile content. For example,
      // baseline 400, spacing 20 and total 300 give 380 + 150 = 530.
      int alignment = (baseline - getVerticalSpacing()) + total / 2;

      // These two templates align on half of the unscaled tile height and ignore the baseline.
      // They are also the ones that are not clipped.
      if (type == GroupDataModel.TemplateType.SCREEN_WIDE || type == GroupDataModel.TemplateType.HUGE_16_9)
      {
         return tileHeight / 2;
      }
      else
      {
         return alignment;
      }
   }


   /**
    * Initializes tile dimensions, scale factor and window alignment.
    */
   public final void initDimensions()
   {
      if (!isInEditMode())
      {
         // Edit mode has no CoreApplication instance, so tileInject stays null there.
         tileInject = CoreApplication.instance.dranotoTileInject;
      }

      // Needed so that draw() runs and the clip rectangle is applied.
      setWillNotDraw(false);

         if (this.isInEditMode())
         {
            this.tileTextHeight = 64;
         }
         else
         {

            Resources    resources = this.getResources();
            int          textSize = resources.getDimensionPixelOffset(R.dimen.playable_item_group_tag_text_size);
            int          textMargin = resources.getDimensionPixelOffset(R.dimen.playable_item_group_margin_top);
            Rect         bounds = new Rect();
            Paint paint = new Paint();

            paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat));
            paint.setTextSize(TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_SP,
                  textSize,
                  this.getResources().getDisplayMetrics()
            ));
            paint.getTextBounds(
                  "ABC", 0, 2, bounds);

            // Tag height is the top margin plus the measured glyph height of the sample text.
            this.tileTextHeight = textMargin + bounds.height();

         }


      TypedValue floatValue = new TypedValue();
      this.getResources().getValue(R.dimen.default_scale_factor, floatValue, true);

      // The resource holds only the extra scale, so 0.1 becomes 1.1.
      scaleFactor = floatValue.getFloat() + 1f;

      // Reset here. updateAlignments fills it and applyTemplateAlignment reads it, so neither may
      // run before this.
      this.alignmentsByTemplate = new HashMap<>();

      // Disable fading
      setFadingHighEdge(0);
      // DranoTo styles
      setWindowAlignment(WINDOW_ALIGN_HIGH_EDGE);
      // centerOffset stays 0 until the first onSizeChanged sets it.
      setWindowAlignmentOffset(centerOffset);
      setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
   }

   public void setCurrentTemplate(GroupDataModel.TemplateType template)
   {
      currentTemplate = template;
      // Keep this in step with applyTemplateAlignment, which sets the same flag.
      clipForTemplate = !(currentTemplate == GroupDataModel.TemplateType.SCREEN_WIDE
                          || currentTemplate == GroupDataModel.TemplateType.HUGE_16_9);
   }

   public void setBaseline(int value)
   {
      // Negative values are clamped to 0. All template offsets are then recomputed with the stored
      // alignment flags.
      baseline = Math.max(0, value);
      updateAlignments(
            alignToStart,
            alignToEnd
      );
   }

   public final void applyTemplateAlignment(GroupDataModel.TemplateType template)
   {
      this.currentTemplate = template;
      clipForTemplate = !(currentTemplate == GroupDataModel.TemplateType.SCREEN_WIDE
                          || currentTemplate == GroupDataModel.TemplateType.HUGE_16_9);

      // The offset is only set when it differs, which avoids a needless realignment.
      int newAlignment = this.getWindowAlignmentOffset();
      // Templates not yet computed fall back to the vertical center.
      int targetAlignment = alignmentsByTemplate.getOrDefault(currentTemplate, centerOffset);
      if (newAlignment != targetAlignment)
      {
         setWindowAlignmentOffset(targetAlignment);
      }
   }

   @Override
   public final void draw(Canvas canvas)
   {
      // Do not clip if not needed
      if (!useAlignments || !clipForTemplate || clipRect == null)
      {
         super.draw(canvas);
         return;
      }
      // Clipping keeps tiles from being drawn above clipTop while scrolling.
      canvas.clipRect(clipRect);
      super.draw(canvas);
   }

   @Override
   public final void onSizeChanged(int w, int h, int oldWidth, int oldHeight)
   {
      super.onSizeChanged(w, h, oldWidth, oldHeight);

      // Cache clipping rectangle
      if (clipTop > 0)
      {
         // The rect is recreated on each size change. With clipTop 0 any previous rect stays.
         clipRect = new Rect(0, clipTop, w, h);
      }

      // If we don't use alignments, then we're done here
      if (!useAlignments)
      {
         // With alignments off, centerOffset and the template offsets keep their previous values.
         return;
      }

      // Half the height, so 1080 gives 540. This must be set before updateAlignments, because NONE
      // takes this value.
      centerOffset = h >> 1 /* h / 2 */;
      updateAlignments(
            alignToStart,
            alignToEnd
      );

      setWindowAlignmentOffset(alignmentsByTemplate.getOrDefault(currentTemplate, centerOffset));
   }

   public void setUseAlignments(boolean value)
   {
      useAlignments = value;
   }

   /**
    * Update alignments for all templates.
    *
    * @param alignToLeft        Flag showing whether we need to align tiles to left.
    * @param alignToRight       Flag showing whether we need to align tiles to right.
    */
   public final void updateAlignments(boolean alignToLeft, boolean alignToRight)
   {
      // Every template, including NONE, gets an entry, so lookups match the latest centerOffset
      // and baseline.
      alignmentsByTemplate.put(GroupDataModel.TemplateType.NONE, centerOffset);
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.MEDIUM_2_3, getAlignmentForTemplate(GroupDataModel.TemplateType.MEDIUM_2_3, alignToLeft, alignToRight));
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.MEDIUM_16_9, getAlignmentForTemplate(GroupDataModel.TemplateType.MEDIUM_16_9, alignToLeft, alignToRight));
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.BIG_16_9, getAlignmentForTemplate(GroupDataModel.TemplateType.BIG_16_9, alignToLeft, alignToRight));
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.BIG_2_3, getAlignmentForTemplate(GroupDataModel.TemplateType.BIG_2_3, alignToLeft, alignToRight));
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.HUGE_16_9, getAlignmentForTemplate(GroupDataModel.TemplateType.HUGE_16_9, alignToLeft, alignToRight));
      alignmentsByTemplate.put(
            GroupDataModel.TemplateType.SCREEN_WIDE, getAlignmentForTemplate(GroupDataModel.TemplateType.SCREEN_WIDE, alignToLeft, alignToRight));
   }

}
