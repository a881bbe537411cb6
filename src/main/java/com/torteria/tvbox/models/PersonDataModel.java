/*
 * Holds one credited person. The three fields travel through a Parcel in the order id, name,
 * imageUrl, and equals and hashCode use all three.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * An actor, director or writer of a programme or VOD item.
 */
public class PersonDataModel implements DataModel, Parcelable
{
	public final int id;
	public final String name;
	public final String imageUrl;

	public PersonDataModel(int id, String name, String imageUrl)
	{
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public PersonDataModel(PersonDataModel other)
	{
		this(other.id, other.name, other.imageUrl);
	}

	@Override
	public final long getId()
	{
		// The int id widened to the long that the DataModel interface returns.
		return id;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof PersonDataModel)) return false;
		final PersonDataModel other = (PersonDataModel) o;
		return (id == other.id) && Objects.equals(name, other.name) && Objects.equals(imageUrl, other.imageUrl);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(id, name, imageUrl);
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		// This write order must match the read order in CREATOR, since a Parcel carries no field
		// names.
		out.writeInt(id);
		out.writeString(name);
		out.writeString(imageUrl);
	}

	public static final Creator<PersonDataModel> CREATOR = new Creator<PersonDataModel>()
	{
		@Override
		public PersonDataModel createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the two readString calls return name and
			// then imageUrl, matching the write order.
			return new PersonDataModel(in.readInt(), in.readString(), in.readString());
		}

		@Override
		public PersonDataModel[] newArray(int size)
		{
			return new PersonDataModel[size];
		}
	};
}
