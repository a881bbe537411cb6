package com.torteria.tvbox;

import com.torteria.tvbox.core.BaseAppConfig;

/**
 * Configuration of the TV-box build, handed to CoreApplication by TVBoxApplication.
 */
public class AppConfig extends BaseAppConfig
{
}
