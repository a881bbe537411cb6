/*
 * Shows a programme (EPG) picture in an ImageView through Glide, falling back to the channel logo
 * and then to a stored placeholder drawable. The public overloads resolve raw logo paths into full
 * URLs with IconFetcher and all end in the six-argument setImageForView, which picks the source
 * and delegates to setChannelLogoForEpg for the fallback chain. URLs whose loads failed are kept
 * in two instance lists, so later calls on the same manager skip them without requesting again.
 * tryFlowText separately wraps a text block around a thumbnail using a leading-margin span.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher

class EpgImageManager {
    /**
     * Stays null until setPlaceholder is called, in which case every fallback simply clears the
     * view.
     */
    private var placeholder: Drawable? = null

    fun setPlaceholder(drawable: Drawable) {
        this.placeholder = drawable
    }

    /**
     * Expects epg.epg.channelId to be set whenever epg.epg is present; the channel it names
     * supplies the fallback logo.
     */
    @JvmOverloads
    fun setImageForView(context: Context, epg: EPGDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?, placeHolder: ImageView? = null, callback: ImageManagerCallback? = null) {
        image ?: return
        if (epg?.epg == null) {
            return
        }
        // A missing channel gives a null logo path, which leads to the placeholder if the
        // programme image is not used.
        val curepg = ChannelWorker.getChannelById(context, epg.epg!!.channelId!!)
        val epgLogoUrl = iconFetcher.fullUrlByWidth(epg.epg?.logo)
        val channelLogoUrl = iconFetcher.fullUrlByWidth(curepg?.channel?.logo)
        setImageForView(channelLogoUrl, epgLogoUrl, requestManager, image, placeHolder, callback)
    }

    fun setChannelLogoForView(context: Context, epg: EPGDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?) {
        if (image == null || (epg?.epg == null)) {
            return
        }
        val curepg = ChannelWorker.getChannelById(context, epg.epg!!.channelId!!)
        val channelLogoUrl = iconFetcher.fullUrlByWidth(curepg?.channel?.logo)
        // Cleared first so the previous logo does not stay visible while the new request runs.
        image.setImageDrawable(null)
        setChannelLogoForEpg(channelLogoUrl, requestManager, image)

    }

    /**
     * Uses the channel's current-programme image with the channel logo as fallback, and passes no
     * placeholder view or callback.
     */
    fun setImageForView(channelD: ChannelDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?) {
        if (image == null) {
            return
        }
        val epgLogoUrl = iconFetcher.fullUrlByWidth(channelD?.getCurProgramUrl())
        val channelLogoUrl = iconFetcher.fullUrlByWidth(channelD?.channel?.logo)

        setImageForView(channelLogoUrl, epgLogoUrl, requestManager, image, null)
    }

    /**
     * Unlike the six-argument overload, this one takes raw paths and resolves both through
     * fullUrlByWidth itself.
     */
    fun setImageForView(channelLogoUrl: String?, epgLogoUrl: String?, iconFetcher: IconFetcher, requestManager: RequestManager?, image: ImageView, placeHolder: ImageView?) {
        val actualUrl = iconFetcher.fullUrlByWidth(epgLogoUrl)
        setImageForView(iconFetcher.fullUrlByWidth(channelLogoUrl), actualUrl, requestManager, image, placeHolder)
    }

    // set image for view check epg logo if have not them or not working -> set channel logo
    private val epgsNotHaveLogo = mutableListOf<String>()
    /**
     * Both lists are only appended to, from posted view callbacks, so a failed URL stays skipped
     * for the life of this instance.
     */
    private val channelsNotHaveLogo = mutableListOf<String>()
    fun setImageForView(channelLogoUrl: String?, epgLogoUrl: String?, requestManager: RequestManager?, image: ImageView, placeHolder: ImageView?, callback: ImageManagerCallback? = null) {
        placeHolder?.setImageDrawable(null)
        image.setImageDrawable(null)
        // A URL containing "imageName=&" carries an empty image name and is treated as having no
        // programme image.
        if (epgLogoUrl?.isNotEmpty() == true &&
                requestManager != null &&
                !epgLogoUrl.contains("imageName=&") &&
                !epgsNotHaveLogo.contains(epgLogoUrl)) {
            // Only the first comma-separated entry is requested, e.g. "a.jpg,b.jpg" loads "a.jpg",
            // but the failure list records the whole string.
            val actualUrl = epgLogoUrl.split(",")[0]
            // Removes the 8dp side padding that the placeholder path may have left on a reused
            // view.
            image.setPadding(0, image.paddingTop, 0, image.paddingBottom)
            requestManager.load(actualUrl).addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    image.post {
                        epgsNotHaveLogo.add(epgLogoUrl)
                        setChannelLogoForEpg(channelLogoUrl, requestManager, image)
                        callback?.onSetChannelImage()
                    }
                    // True marks the failure as handled, so Glide sets no error drawable and the
                    // channel-logo load fills the view instead.
                    return true
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    image.post {
                        // When both URLs are the same, the picture shown is reported as the
                        // channel image.
                        if (channelLogoUrl != epgLogoUrl)
                            callback?.onSetEpgImage()
                        else callback?.onSetChannelImage()
                    }
                    // False lets Glide put the loaded drawable into the view.
                    return false
                }

            }).into(image)
            return
        }

        setChannelLogoForEpg(channelLogoUrl, requestManager, image)
        // Reported even when setChannelLogoForEpg ends up showing only the placeholder.
        callback?.onSetChannelImage()
    }

    private fun setChannelLogoForEpg(url: String?, requestManager: RequestManager?, imageView: ImageView) {
        // Any of these cases shows the placeholder with 8dp horizontal padding and zero vertical
        // padding instead of making a request.
        if (url == null || url.contains("imageName=&") || requestManager == null || channelsNotHaveLogo.contains(url)) {
            val padding = DpPxUtils.convertDpToPixel(8f, imageView.context).toInt()
            imageView.setPadding(padding, 0, padding, 0)
            imageView.setImageDrawable(placeholder)
            return
        }
        imageView.setPadding(0, imageView.paddingTop, 0, imageView.paddingBottom)
        requestManager.load(url).addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                imageView.post {
                    channelsNotHaveLogo.add(url)
                    imageView.setImageDrawable(placeholder)
                }
                // Handled here so the placeholder, not a Glide error drawable, is what remains.
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }

        }).into(imageView)
    }

    /**
     * Methods are called on the view's thread through post, after the choice of source is known.
     */
    interface ImageManagerCallback {
        fun onSetEpgImage()
        fun onSetChannelImage()
    }

    /**
     * Newlines become spaces so the text is a single paragraph and the span's line count applies
     * from its start; the work is posted so the thumbnail has been measured, and an unmeasured
     * thumbnail (width 0) leaves the text unchanged.
     */
    fun tryFlowText(text: String, thumbnailView: View, messageView: TextView, paddingRight: View?, style: Any?) {
        val resultText = text.replace("\n", " ")
        thumbnailView.post {
            val ss = SpannableString(resultText)
            val width = thumbnailView.measuredWidth
            if (width == 0) {
                return@post
            }
            val height = thumbnailView.measuredHeight
            val textHeight = messageView.paint.textSize
            // Counts lines by font size, not line height: a 120 px thumbnail with 40 px text
            // indents ceil(3.0) = 3 lines.
            val lines = Math.ceil((height / textHeight).toDouble()).toInt()
            val margin: LeadingMarginSpan = MyLeadingMarginSpan2(lines, width)
            ss.setSpan(margin, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Replaces the existing layout params, dropping any RelativeLayout rules set on the
            // view before.
            messageView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (paddingRight != null && paddingRight.visibility == View.VISIBLE) {
                val paddingRightWidth = paddingRight.measuredWidth
                messageView.setPadding(0, 0, paddingRightWidth, 0)
            }
            if (style != null) {
                ss.setSpan(style, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            messageView.text = ss
        }
    }

    /**
     * Indents the first `lines` lines of the paragraph by `margin` pixels and leaves later lines
     * at full width.
     */
    inner class MyLeadingMarginSpan2(private val lines: Int, private val margin: Int) : LeadingMarginSpan.LeadingMarginSpan2 {
        override fun getLeadingMargin(first: Boolean): Int {
            return if (first) {
                margin
            } else 0
        }

        override fun getLeadingMarginLineCount(): Int {
            return lines
        }

        override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
            // Only reserves space; nothing is drawn in the margin
        }
    }
}
