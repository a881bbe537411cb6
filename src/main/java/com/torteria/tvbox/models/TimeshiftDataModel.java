/*
 * Adds no fields to EpgDataModel: its constructors pass straight to the parent's, so a timeshift
 * entry can be made from the full field list, from another programme or from a Parcel.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A timeshifted programme: the part of a live channel played back from its start.
 */
public class TimeshiftDataModel extends EpgDataModel
{
	public TimeshiftDataModel(final long id, final long channelId, final long startTime, final long endTime, final long flags, final boolean live,
	                     final ItemMetadataData metadata, final boolean favorite, final ArrayList parts)
	{
		super(id, channelId, startTime, endTime, flags, live, metadata, favorite, parts);
	}

	public TimeshiftDataModel(final EpgDataModel that)
	{
		super(that);
	}

	public TimeshiftDataModel(final Parcel parcel)
	{
		super(parcel);
	}

	/**
	 * Rebuilds through the Parcel constructor, so the unparcelled object keeps the timeshift type.
	 */
	public static final Creator<TimeshiftDataModel> CREATOR = new Creator<TimeshiftDataModel>()
	{
		@Override
		public TimeshiftDataModel createFromParcel(Parcel in)
		{
			return new TimeshiftDataModel(in);
		}

		@Override
		public TimeshiftDataModel[] newArray(int size)
		{
			return new TimeshiftDataModel[size];
		}
	};
}
