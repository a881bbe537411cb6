package com.torteria.tvbox.models;

/**
 * A prescheduled notification from the middleware, stored in the notifications table until its
 * time comes.
 */
public class NotificationItemDataModel
{
	public enum Type
	{
		TOAST,
		DIALOG,
		UNKNOWN
	}

	public final Type type;
	/** Epoch milliseconds */
	public final long time;
	public final String title;
	public final String message;
	public final String icon;

	public NotificationItemDataModel(Type type, long time, String title, String message, String icon)
	{
		this.type = type;
		this.time = time;
		this.title = title;
		this.message = message;
		this.icon = icon;
	}
}
