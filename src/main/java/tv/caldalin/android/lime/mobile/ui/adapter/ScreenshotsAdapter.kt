/*
 * Shows a list of screenshot paths in a RecyclerView, with one code-built ImageView per item.
 * Glide loads each image from the address the fetcher builds. Every cell is sized to the fetcher's
 * width and height and center-cropped, so cells keep the same size before their image arrives.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.utils.IconFetcher

/**
 * The screenshots of a film, each at the fetcher's size.
 */
class ScreenshotsAdapter(context: Context, private val screenshots: List<String>, private val fetcher: IconFetcher) :
    RecyclerView.Adapter<ScreenshotsAdapter.ScreenshotHolder>() {

    /**
     * One Glide request manager, tied to the context given at construction, serves every bind.
     */
    private val requestManager = Glide.with(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotHolder {
        val image = ImageView(parent.context)
        image.layoutParams = ViewGroup.LayoutParams(fetcher.imageWidth, fetcher.imageHeight)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return ScreenshotHolder(image)
    }

    override fun onBindViewHolder(holder: ScreenshotHolder, position: Int) {
        // A recycled holder gets a new load into the same ImageView, and a failed load shows the
        // programme placeholder drawable.
        requestManager.load(fetcher.fullUrl(screenshots[position]))
            .error(R.drawable.ic_placeholder_programm)
            .into(holder.image)
    }

    override fun getItemCount(): Int = screenshots.size

    class ScreenshotHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
