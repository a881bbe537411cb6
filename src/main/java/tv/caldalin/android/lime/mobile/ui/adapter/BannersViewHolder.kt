/*
 * Runs a banner carousel inside bannerPage. setImages keeps the RecomContent entries that have a
 * non-empty image name, and setNewImage asks Glide for the resized URL of the image at
 * selectedBannerPosition. TargetListener receives each result. A success shows the bitmap scaled
 * to screen width and schedules the next switch through DelayedRepeatableActionExecutor, whose
 * listener calls selectNextBanner. A failure either skips ahead or drops the image. images,
 * selectedBannerPosition and switchBannerTask are shared by clicks, the timer and Glide callbacks,
 * and the callbacks post to bannerPage before touching them.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.managers.BannersCallback
import tv.caldalin.android.lime.mobile.managers.DelayedRepeatableActionExecutor
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.RecomContent

class BannersViewHolder(baseActivity: ABaseActivity, private var bannerPage: FrameLayout, bannersCallback: BannersCallback) : View.OnClickListener {

    /**
     * Holds only non-empty image names, so its indexes can differ from recomendetContentList; code
     * that moves between the two matches by image name, not by index.
     */
    private var images: MutableList<String> = ArrayList()
    private var recomendetContentList: MutableList<RecomContent> = ArrayList()

    private lateinit var imageView: ImageView
    private lateinit var nextBannerButton: ImageView
    private lateinit var prevBannerButton: ImageView

    private var nextBannerId = 0
    private var backBannerId = 0
    /**
     * Set through setContent and passed back unchanged to selectItemById when a banner without an
     * external URL is tapped.
     */
    private var content: List<Any>? = null

    private val mBannerImageFetcher: IconFetcher

    private var switchBannerTask: DelayedRepeatableActionExecutor? = null
    /**
     * Switch interval in milliseconds (20 000 ms), used when a banner has no duration of its own.
     */
    private val imageSwitchDelayTime = 20 * 1000
    internal var selectedBannerPosition = 0
    private val mRequestManager: RequestManager
    private val targetListener: TargetListener
    /**
     * Set once the first bitmap loads, so the view keeps that first banner's aspect ratio for all
     * later banners.
     */
    private var isImageViewHeightSet: Boolean = false
    private var listener: DelayedRepeatableActionExecutor.DelayedRepeatableActionListener? =
            object : DelayedRepeatableActionExecutor.DelayedRepeatableActionListener {
                override fun doAction() {
                    selectNextBanner()
                }
            }

    init {
        mRequestManager = Glide.with(baseActivity)
        targetListener = TargetListener(baseActivity)

        if (bannerPage != null) {
            imageView = bannerPage.findViewById(R.id.image_button_banner)!!
            imageView.setOnClickListener { v ->
                if (System.currentTimeMillis() - MainPageCategoryView.lastClickTime > MainPageCategoryView.MAX_CLICK_DELAY) {
                    if (!images.isEmpty()) {
                        val fileName = images[selectedBannerPosition]

                        if (recomendetContentList.isEmpty().not()) {
                            // The first entry whose image equals the shown name wins. It reports
                            // its URL if extUrl is non-empty, otherwise its id if the id is
                            // non-null.
                            for (content in recomendetContentList) {
                                if (fileName == content.image) {
                                    if (content.extUrl.isNullOrEmpty()) {
                                        val id = content.id
                                        id?.let {
                                            bannersCallback.selectItemById(this.content, it)
                                        }
                                    } else {
                                        bannersCallback.onBannerWithExternalUrlClicked(content.extUrl)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }

            nextBannerButton = bannerPage.findViewById(R.id.image_button_next_banner)!!
            prevBannerButton = bannerPage.findViewById(R.id.image_button_back_banner)!!

            nextBannerId = nextBannerButton.id
            backBannerId = prevBannerButton.id

            prevBannerButton.setOnClickListener(this)
            nextBannerButton.setOnClickListener(this)
        }

        // Half the content size, with the larger side always passed first. For example, 1080×1920
        // content gives 540 and 960, so the fetcher is built with 960, 540.
        val width = baseActivity.contentWidth / 2
        val height = baseActivity.contentHeight / 2
        mBannerImageFetcher = if (width > height) IconFetcher.buildItemResize(baseActivity, width, height) else IconFetcher.buildItemResize(baseActivity, height, width)

        images = ArrayList()
        content = ArrayList()
    }

    fun setContent(content: List<Any>) {
        this.content = content
    }

    /**
     * Rebuilds both lists and stops any timer. A new timer starts only when the next load succeeds
     * or fails.
     */
    fun setImages(recomContents: List<RecomContent>) {
        recomendetContentList.clear()
        recomendetContentList.addAll(recomContents)
        images.clear()

        var i = 0
        while (i < recomContents.size) {
            val image = recomContents[i].image
            if (TextUtils.isEmpty(image).not())
                images.add(image)
            i++
        }

        // Stops the old timer first so it cannot advance the position over the new list before the
        // first image arrives.
        switchBannerTask?.let {
            it.pause()
            it.destroy()
            switchBannerTask = null
        }

        if (images.isEmpty().not()) {
            // Keeps the current position, or starts from the first image if the new list is shorter.
            if (selectedBannerPosition >= images.size) selectedBannerPosition = 0
            setNewImage(selectedBannerPosition)
        } else {
            imageView.setImageDrawable(null)
            selectedBannerPosition = 0
        }
    }

    override fun onClick(v: View) {
        // Manual navigation stops auto-switching. A new timer starts once the image loads, or
        // fails to.
        switchBannerTask?.let {
            it.pause()
            it.destroy()
            switchBannerTask = null
        }
        if (v.id == nextBannerId) {
            selectNextBanner()
        } else if (v.id == backBannerId) {
            selectBackBanner()
        }
    }

    internal fun selectNextBanner() {
        // Wraps around. With 3 images, position 2 becomes 0.
        if (selectedBannerPosition == images.size - 1) {
            selectedBannerPosition = 0
        } else {
            selectedBannerPosition++
        }
        setNewImage(selectedBannerPosition)
    }

    private fun selectBackBanner() {
        // Wraps backwards. With 3 images, position 0 becomes 2.
        if (selectedBannerPosition == 0) {
            selectedBannerPosition = images.size - 1
        } else {
            selectedBannerPosition--
        }
        setNewImage(selectedBannerPosition)
    }

    fun resumeSwitch() {
        switchBannerTask?.resume()
    }

    fun pauseSwitch() {
        switchBannerTask?.pause()
    }

    fun destroySwitch() {
        switchBannerTask?.destroy()
    }

    /**
     * Drops the timer reference without stopping it, so destroySwitch must be called first for the
     * executor to be destroyed.
     */
    fun destroy() {
        imageView.setImageDrawable(null)
        images.clear()
        recomendetContentList.clear()
        content = null
        switchBannerTask = null
        listener = null
    }

    internal fun setNewImage(position: Int) {
        // An out-of-range position or an empty list sends no request.
        if (position < images.size && images.size != 0) {
            val image = images[position]

            // submit() has no view target. The loaded image reaches imageView only through
            // targetListener.
            mRequestManager.load(mBannerImageFetcher.fullUrlMaxDim(image))
                    .error(R.drawable.ic_banners_robocop)
                    .addListener(targetListener)
                    .submit()
        }
    }

    private inner class TargetListener(private val baseActivity: ABaseActivity) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Runs on bannerPage's message queue, the same thread that click handlers use for this
            // state.
            bannerPage.post(Runnable {
                //if banner exist
                if (bannerPage.visibility == View.VISIBLE) {
                    // If a timer is running, a failed image is
                    // skipped and the next one is requested. Otherwise a timer is started so the
                    // carousel keeps advancing.
                    if (switchBannerTask != null) {
                        switchBannerTask?.let { executor ->
                            executor.pause()
                        }
                        selectNextBanner()
                        switchBannerTask?.let { executor ->
                            executor.resume()
                        }
                    } else {
                        // No timer is running, so one starts with the default interval.
                        switchBannerTask = DelayedRepeatableActionExecutor.execute(imageSwitchDelayTime, listener)
                    }
                } else {
                    //if banner isn't exist delete position
                    if (images.size > 0 && selectedBannerPosition >= 0 && selectedBannerPosition < images.size) {
                        // A hidden page means no banner has been shown yet. The failed name is
                        // removed and the same index is retried. For example, if a fails in [a, b,
                        // c] at 0, the list becomes [b, c] and b loads. This repeats until a load
                        // succeeds or the list is empty.
                        images.removeAt(selectedBannerPosition)
                        setNewImage(selectedBannerPosition)
                    }
                }
            })
            // Returning true marks the failure as handled, so Glide does not apply its error
            // handling to the target.
            return true
        }

        override fun onResourceReady(bitmap: Drawable, model: Any, target: Target<Drawable>,
                                     dataSource: DataSource, isFirstResource: Boolean): Boolean {
            bannerPage?.post {
                imageView.setImageDrawable(null)
                // Assumes Glide delivered a BitmapDrawable. Any other drawable type throws here.
                val bmp = (bitmap as BitmapDrawable).bitmap

                if (!isImageViewHeightSet) {
                    // Height is screen width × bitmap height / bitmap width. With a 1080 px screen
                    // and a 600×300 bitmap, that is 1080 × 0.5 = 540 px.
                    setImageViewHeight(imageView, bmp.height, bmp.width)
                    isImageViewHeightSet = true
                }

                imageView.setImageBitmap(bmp)
                setImageViewMatrix()

                if (bannerPage.visibility != View.VISIBLE) {
                    bannerPage.visibility = View.VISIBLE
                }

                // duration is in seconds. For example, a duration of 15 gives a 15 000 ms
                // interval.
                var switchTime = imageSwitchDelayTime
                if (selectedBannerPosition >= 0 && selectedBannerPosition < images.size) {
                    // The entry is looked up by image name because the indexes of images and
                    // recomendetContentList can differ.
                    val recomContent = recomendetContentList.firstOrNull { it.image == images[selectedBannerPosition] }
                    if (recomContent != null && recomContent.duration != null) {
                        switchTime = recomContent.duration.toInt() * 1000
                    }
                }

                // The running timer is replaced, so only one switch is ever scheduled.
                switchBannerTask?.let { executor ->
                    executor.pause()
                    executor.destroy()
                    switchBannerTask = null
                }

                // Each successful load schedules the next switch.
                switchBannerTask = DelayedRepeatableActionExecutor.execute(switchTime, listener)
            }
            return true
        }

        fun setImageViewHeight(imageView: ImageView, bmpHeightPx: Int, bmpWidthPx: Int) {
            val imageHeightPx = (baseActivity.resources.displayMetrics.widthPixels * (bmpHeightPx * 1.0f / bmpWidthPx)).toInt()

            val layoutParams = imageView.layoutParams
            layoutParams.height = imageHeightPx
            imageView.layoutParams = layoutParams
        }

        fun setImageViewMatrix() {
            val matrix = Matrix()
            // Despite its name, this holds the drawable's intrinsic width. The scale is screen
            // width divided by that width, so 1080 / 540 gives 2.0 on both axes.
            val bitmntHeightPx = imageView.drawable.intrinsicWidth
            val w = 1.0f * baseActivity.resources.displayMetrics.widthPixels / bitmntHeightPx
            matrix.postScale(w, w)
            imageView.imageMatrix = matrix
        }
    }
}
