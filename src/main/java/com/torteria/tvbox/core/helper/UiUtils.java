package com.torteria.tvbox.core.helper;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * View helpers shared by the screens: image loading, the soft keyboard, screen size and the focus
 * zoom of tiles.
 */
public abstract class UiUtils
{
	/** Zoom of a focused tile */
	public static final float FOCUS_SCALE = 1.1f;
	public static final long FOCUS_ANIMATION_MS = 150L;

	/** Loads the image at url into view; an empty url clears the view. */
	public static void loadImage(String url, ImageView view)
	{
		if (view == null) return;
		if (TextUtils.isEmpty(url))
		{
			Picasso.get().cancelRequest(view);
			view.setImageDrawable(null);
			return;
		}
		Picasso.get().load(url).into(view);
	}

	public static void showKeyboard(EditText editText)
	{
		if (editText == null) return;
		editText.requestFocus();
		final InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(EditText editText)
	{
		if (editText == null) return;
		final InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Screen height (height) or width in pixels */
	public static int getScreenDimension(Context context, boolean height)
	{
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return height ? metrics.heightPixels : metrics.widthPixels;
	}

	public static Animation scaleAnimation(Context context, float from, float to)
	{
		final ScaleAnimation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(FOCUS_ANIMATION_MS);
		animation.setFillAfter(true);
		return animation;
	}

	public static Animation getFocusInAnimation(Context context)
	{
		return scaleAnimation(context, 1f, FOCUS_SCALE);
	}

	public static Animation getFocusOutAnimation(Context context)
	{
		return scaleAnimation(context, FOCUS_SCALE, 1f);
	}

	/** Greys out an image (a channel that is not subscribed) */
	public static void dimImage(ImageView view)
	{
		final ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0f);
		view.setColorFilter(new ColorMatrixColorFilter(matrix));
		view.setImageAlpha(128);
	}
}
