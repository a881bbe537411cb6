/*
 * Extends EpgDataModel with gridWidth, which the events adapter uses as the tile's layout width
 * and alignToPosition sums into offsets. equals and hashCode include gridWidth, so two events that
 * differ only in width are unequal.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.Objects;

public class MiveFenDataModel extends EpgDataModel
{
	public int gridWidth = 0; //Ширина на экране. Относительная

	public MiveFenDataModel(Parcel in)
	{
		super(in);
	}

	public MiveFenDataModel(EpgDataModel epgDataModel)
	{
		super(epgDataModel);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof MiveFenDataModel)) return false;
		MiveFenDataModel that = (MiveFenDataModel) o;
		return super.equals(o) && gridWidth == that.gridWidth;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), gridWidth);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The superclass fields are written first and gridWidth last. CREATOR reads them back in
		// the same order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.gridWidth);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<MiveFenDataModel> CREATOR = new Parcelable.Creator<MiveFenDataModel>()
	{
		@Override
		public MiveFenDataModel createFromParcel(Parcel in)
		{
			MiveFenDataModel model = new MiveFenDataModel(in);
			model.gridWidth = 0;
			model.gridWidth = in.readInt();
			return model;
		}

		@Override
		public MiveFenDataModel[] newArray(int size)
		{
			return new MiveFenDataModel[size];
		}
	};
}
