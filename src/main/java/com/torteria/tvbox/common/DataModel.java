package com.torteria.tvbox.common;

/**
 * A list item with a stable id. Models name the id getId, getRefId or getStableId; each overrides
 * one of them and the other two follow it.
 */
public interface DataModel
{
	default long getId()
	{
		return getRefId();
	}

	default long getRefId()
	{
		return getStableId();
	}

	default long getStableId()
	{
		return getId();
	}
}
