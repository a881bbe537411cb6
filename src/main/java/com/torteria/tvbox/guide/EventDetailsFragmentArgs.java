/*
 * Reads the event details screen's required programme from a Bundle, where it is stored as a
 * Parcelable under "epgItem".
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import com.torteria.tvbox.models.EpgDataModel;

/**
 * Arguments of the event details screen: the programme (epgItem).
 */
public class EventDetailsFragmentArgs
{
	public final EpgDataModel epgData;

	public EventDetailsFragmentArgs(EpgDataModel epgData)
	{
		this.epgData = epgData;
	}

	public static EventDetailsFragmentArgs fromBundle(Bundle bundle)
	{
		// Lets the Bundle find EpgDataModel's class when it unparcels the item.
		bundle.setClassLoader(EventDetailsFragmentArgs.class.getClassLoader());
		// A key that is present but holds null gives a null epgData.
		if (!bundle.containsKey("epgItem")) throw new IllegalArgumentException("Required argument \"epgItem\" is missing");
		return new EventDetailsFragmentArgs((EpgDataModel) bundle.getParcelable("epgItem"));
	}

	public EpgDataModel getEpgData()
	{
		return epgData;
	}
}
