/*
 * Adds no fields to EpgDataModel: its constructors pass straight to the parent's, and
 * RecordingState names the stages a recording goes through.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A recording (NPVR): the recorded programme with its channel, start and end.
 */
public class NpvrDataModel extends EpgDataModel
{
	public enum RecordingState
	{
		SCHEDULED,
		CAPTURING,
		COMPLETED
	}

	public NpvrDataModel(final long id, final long channelId, final long startTime, final long endTime, final long flags, final boolean live,
	                     final ItemMetadataData metadata, final boolean favorite, final ArrayList parts)
	{
		super(id, channelId, startTime, endTime, flags, live, metadata, favorite, parts);
	}

	public NpvrDataModel(final EpgDataModel that)
	{
		super(that);
	}

	public NpvrDataModel(final Parcel parcel)
	{
		super(parcel);
	}

	/**
	 * Rebuilds through the Parcel constructor, so an unparcelled recording comes back as
	 * NpvrDataModel and not as its parent type.
	 */
	public static final Creator<NpvrDataModel> CREATOR = new Creator<NpvrDataModel>()
	{
		@Override
		public NpvrDataModel createFromParcel(Parcel in)
		{
			return new NpvrDataModel(in);
		}

		@Override
		public NpvrDataModel[] newArray(int size)
		{
			return new NpvrDataModel[size];
		}
	};
}
