package com.torteria.tvbox.core.cac;

/**
 * A subscription state known ahead of the middleware's lists: a channel or VOD (subscription or
 * rental) that is allowed or not, for example right after a purchase. ContentAccessControl keeps
 * them by getKey().
 */
public class SubscriptionOverride
{
	public enum ContentType
	{
		CHANNEL,
		S_VOD,
		T_VOD
	}

	public final ContentType contentType;
	public final long id;
	public final boolean allowed;

	public SubscriptionOverride(ContentType contentType, long id, boolean allowed)
	{
		this.contentType = contentType;
		this.id = id;
		this.allowed = allowed;
	}

	/** One key per content type and id, whatever the allowed value */
	public final String getKey()
	{
		return contentType + ":" + id;
	}
}
