package com.torteria.tvbox.core.horizontalEpg;

/**
 * An update the horizontal EPG sends to its channel rows: scroll all rows by dx, or bring the
 * focused row back to a position.
 */
public class UpdateSubject
{
	public enum Type
	{
		SCROLL,
		ADJUST_SELF
	}

	public final Type type;
	public final int dx;
	public final int position;

	public UpdateSubject(Type type, int dx, int position)
	{
		this.type = type;
		this.dx = dx;
		this.position = position;
	}
}
