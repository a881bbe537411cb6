package com.torteria.tvbox.core;

import com.torteria.tvbox.core.helper.CoreUtils;

/**
 * Build configuration shared by the programs built on the core.
 */
public class BaseAppConfig
{
	/** Device type sent to the middleware: a TV box, or a phone or tablet. */
	public static final int DEVICE_TYPE_TV = 1;
	public static final int DEVICE_TYPE_MOBILE = 2;

	public static int getDeviceType()
	{
		return CoreUtils.isTvDevice() ? DEVICE_TYPE_TV : DEVICE_TYPE_MOBILE;
	}
}
