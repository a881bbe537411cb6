/*
 * Sets the allowed capture policy on an AudioAttributes builder, passing the int policy through
 * unchanged.
 */
package app.compat2;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper
{
	public static void setCapturePolicy(final AudioAttributes.Builder builder, final int policy)
	{
		builder.setAllowedCapturePolicy(policy);
	}
}
