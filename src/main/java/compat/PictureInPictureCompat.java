package compat;

import android.app.Activity;
import android.app.PictureInPictureParams;

/**
 * Picture-in-picture of an activity (Android 8 and newer).
 */
public final class PictureInPictureCompat
{
	public static PictureInPictureParams.Builder newParamsBuilder()
	{
		return new PictureInPictureParams.Builder();
	}

	public static boolean enterPictureInPictureMode(Activity activity, PictureInPictureParams params)
	{
		try
		{
			return activity.enterPictureInPictureMode(params);
		}
		catch (IllegalStateException e)
		{
			// The activity does not support picture-in-picture
			return false;
		}
	}
}
