/*
 * Draws a progress bar background in two layers. First, the normal drawable is stretched from the
 * left edge to a width set by the drawable level. Then the advert drawable is painted over each
 * start/end interval in advertisementList, whose values are fractions of the full width. Both
 * inner drawables are optional.
 */
package tv.caldalin.android.smartplayer.views.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class AdvProgressBarBackground: Drawable() {
    private var normalProgressBarBackground: Drawable? = null

    private var advProgressBarBackground: Drawable? = null

    /**
     * Список рекламных заставок представлен в виде дробных процентных значений,
     * для правильного отображения на разных разрешениях экрана
     * cписок вида: {#1 - начало рекламы #1, #1 - конец рекламы , #2 - начало рекламы #2, #2 - конец рекламы ...}
     */
    var advertisementList: List<Double> = emptyList()
        set(value) {
            field = value
            // Redraws at once. The drawable setters below do not redraw, so set them before the
            // first draw.
            invalidateSelf()
        }

    fun getNormalProgressBarBackground(): Drawable? {
        return normalProgressBarBackground
    }

    fun setNormalProgressBarBackground(normalProgressBarBackground: Drawable?) {
        this.normalProgressBarBackground = normalProgressBarBackground
    }

    fun getAdvProgressBarBackground(): Drawable? {
        return advProgressBarBackground
    }

    fun setAdvProgressBarBackground(advProgressBarBackground: Drawable?) {
        this.advProgressBarBackground = advProgressBarBackground
    }

    override fun draw(canvas: Canvas) {
        val widthPx = bounds.width()
        val heightPx = bounds.height()

        var drawBounds = Rect(bounds)
        // level runs from 0 to 10000, so level*0.0001 is the filled fraction: with width 400, left
        // 0 and level 2500, right is 100.
        drawBounds.right = (bounds.width() * level * 0.0001 + drawBounds.left).toInt()

        normalProgressBarBackground?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
        normalProgressBarBackground?.draw(canvas)

        // Reads entries in start/end pairs, so the list must have an even size; with an odd size,
        // i + 1 runs past the end.
        for (i in 0..advertisementList.lastIndex step 2) {
            val advStart = advertisementList[i]
            val advEnd = advertisementList[i + 1]
            // Copying keeps top and bottom from bounds, so each interval spans the full height.
            drawBounds = Rect(drawBounds)
            drawBounds.left = (widthPx * advStart).toInt()
            // Fractions scale by the full width, not the filled part: with width 400, the pair
            // 0.25..0.5 paints pixels 100 to 200 whatever the level.
            drawBounds.right = (widthPx * advEnd).toInt()
            advProgressBarBackground?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
            advProgressBarBackground?.draw(canvas)
        }


    }

    /**
     * Reported as translucent. Alpha and colour filters are ignored.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) { }

    override fun setColorFilter(colorFilter: ColorFilter?) { }
}
