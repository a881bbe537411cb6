/*
 * Draws a seek bar background in three layers. The normal drawable fills up to the width set by
 * the drawable level. The advert drawable then covers each start/end interval of
 * advertisementList, and a fixed-width bookmark block marks each position in bookmarkList.
 * Positions are fractions of the full width. Setting either list triggers a redraw, but the
 * drawable setters do not.
 */
package tv.caldalin.android.smartplayer.views.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class SeekBarDurationProgressBackground : Drawable() {
    private var normalProgressBarBackground: Drawable? = null

    private var advProgressBarBackground: Drawable? = null

    private var bookmarkProgressBarBackground: Drawable? = null

    /**
     * Список рекламы: представлены в виде дробных процентных значений,
     * для правильного отображения на разных разрешениях экрана
     * cписок вида: {#1 - начало рекламы #1, #1 - конец рекламы , #2 - начало рекламы #2, #2 - конец рекламы ...}
     */
    var advertisementList: List<Double> = emptyList()
        set(value) {
            field = value
            invalidateSelf()
        }

    /**
     * Список закладок, представлен в виде дробных процентных значений,
     * для правильного отображения на разных разрешениях экрана
     * cписок вида: {#1 - позиция закладки #1, #2 - позиция закладки #2 ...}
     */
    var bookmarkList: List<Double> = emptyList()
        set(value) {
            field = value
            invalidateSelf()
        }

    /**
     * The width of each bookmark block in pixels, not a fraction. It is not scaled to the bar
     * width, and changing it does not redraw.
     */
    var widthBookmarkBlockPx = 10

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

    fun getBookmarkProgressBarBackground(): Drawable? {
        return bookmarkProgressBarBackground
    }

    fun setBookmarkProgressBarBackground(bookmarkProgressBarBackground: Drawable?) {
        this.bookmarkProgressBarBackground = bookmarkProgressBarBackground
    }

    override fun draw(canvas: Canvas) {
        val widthPx = bounds.width()
        val heightPx = bounds.height()

        var drawBounds = Rect(bounds)
        // The filled width comes from level (0 to 10000): with width 600, left 0 and level 5000,
        // right is 300.
        drawBounds.right = (bounds.width() * level * 0.0001 + drawBounds.left).toInt()

        normalProgressBarBackground?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
        normalProgressBarBackground?.draw(canvas)

        // Advert entries come in start/end pairs; with an odd-sized list, i + 1 runs past the end.
        for (i in 0..advertisementList.lastIndex step 2) {
            val advStart = advertisementList[i]
            val advEnd = advertisementList[i + 1]
            drawBounds = Rect(drawBounds)
            drawBounds.left = (widthPx * advStart).toInt()
            drawBounds.right = (widthPx * advEnd).toInt()
            advProgressBarBackground?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
            advProgressBarBackground?.draw(canvas)
        }

        // Bookmarks are drawn last, so they sit on top of advert intervals. With width 600,
        // position 0.75 and the default width 10, a block covers pixels 450 to 460.
        for (i in 0..bookmarkList.lastIndex) {
            val bookmarkPos = bookmarkList[i]
            // Copying keeps top and bottom from bounds, so each block spans the full height.
            drawBounds = Rect(drawBounds)
            drawBounds.left = (widthPx * bookmarkPos).toInt()
            drawBounds.right = drawBounds.left + widthBookmarkBlockPx
            bookmarkProgressBarBackground?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
            bookmarkProgressBarBackground?.draw(canvas)
        }

    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Alpha is not passed on to the three inner drawables.
     */
    override fun setAlpha(alpha: Int) { }

    override fun setColorFilter(colorFilter: ColorFilter?) { }
}
