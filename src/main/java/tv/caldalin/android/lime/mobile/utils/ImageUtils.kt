/*
 * Builds image URLs on the MetaDataManager.imageURL host and loads drawables. generateImageUrl
 * joins a content-kind path with a file name. The generatePre helpers add the resize suffix, then
 * a size segment formatted from string resources, which is either picked by getImagePreType or
 * built from width and height.
 */
package tv.caldalin.android.lime.mobile.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.Constants
import tv.caldalin.android.lime.mobile.content.MetaDataManager

object ImageUtils {
    val TYPE_CROP = 1
    val TYPE_RESIZE = 2

    /**
     * Content codes 1 and 3 share the movie path. Any code outside 0..3 returns an empty string
     * instead of a URL.
     */
    fun generateImageUrl(content: Int, image: String): String {
        return when (content) {
            0 -> MetaDataManager.imageURL + Constants.URL_IMAGE_TV_CHANNEL + image
            1 -> MetaDataManager.imageURL + Constants.URL_IMAGE_MOVIES + image
            2 -> MetaDataManager.imageURL + Constants.URL_IMAGE_EPG + image
            3 -> MetaDataManager.imageURL + Constants.URL_IMAGE_MOVIES + image
            else -> ""
        }
    }

    /**
     * From Lollipop on, the theme-aware overload resolves any theme attributes inside the
     * drawable.
     */
    fun getDrawable(context: Context, resId: Int): Drawable {
        val drawable: Drawable
        drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.resources.getDrawable(resId, context.theme)
        } else {
            context.resources.getDrawable(resId)
        }
        return drawable
    }

    fun generateOriginalUrl(context: Context): String {
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url)
    }

    /**
     * The resource picked by type is a format string filled with height; for example, TYPE_CROP
     * uses image_crop_pre_url.
     */
    fun generatePreImageUrl(context: Context, type: Int, height: Int): String {
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) + context.getString(
            getImagePreType(type),
            height
        )
    }

    /**
     * The size segment depends only on width and height; type does not change the result.
     */
    fun generatePreImageUrl(context: Context, type: Int, width: Int, height: Int): String {
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) + getImageSize(context, width, height)
    }

    fun generatePreImageUrlByWidth(context: Context, type: Int, width: Int): String {
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) + getImageWidth(context, width)
    }

    /**
     * Any type other than TYPE_CROP, unknown values included, falls back to the resize resource.
     */
    fun getImageType(type: Int): Int {
        var res = R.string.image_resize_url
        if (type == TYPE_CROP) {
            res = R.string.image_crop_url
        } else if (type == TYPE_RESIZE) {
            res = R.string.image_resize_url
        }
        return res
    }

    fun getImageSize(context: Context, width: Int, height: Int): String {
        return context.getString(R.string.image_crop_pre_url_size, width, height)
    }

    fun getImageWidth(context: Context, width: Int): String {
        return context.getString(R.string.image_resize_pre_url_width, width)
    }

    /**
     * Same choice as getImageType, but it returns the format strings for the pre-URL size segment.
     */
    fun getImagePreType(type: Int): Int {
        var res = R.string.image_resize_pre_url
        if (type == TYPE_CROP) {
            res = R.string.image_crop_pre_url
        } else if (type == TYPE_RESIZE) {
            res = R.string.image_resize_pre_url
        }
        return res
    }
}
