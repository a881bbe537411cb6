package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * A Dranoto group (a row of tiles, a series or a "more" link). templateType lays out its tiles,
 * altTemplateType its row.
 */
public class GroupDataModel implements DataModel, Parcelable
{
	public enum GroupType
	{
		NONE,
		SERIES,
		MORE
	}

	public enum TemplateType
	{
		NONE("none", 1, 1, 1, 16, 9),
		ROW("row", 1, 1, 1, 16, 9),
		SCREEN_WIDE("screenwide", 1, 1, 1, 16, 9),
		MEDIUM_16_9("16:9-medium", 4, 3, 2, 16, 9),
		BIG_16_9("16:9-big", 3, 2, 1, 16, 9),
		HUGE_16_9("16:9-huge", 2, 1, 1, 16, 9),
		MEDIUM_2_3("2:3-medium", 6, 5, 3, 2, 3),
		BIG_2_3("2:3-big", 5, 4, 2, 2, 3),
		IN_PLAYER_16_9("in-player", 5, 4, 3, 16, 9),
		IN_PLAYER_16_9_BIG("in-player-big", 4, 3, 2, 16, 9);

		public final String templateName;
		/** Tiles across the screen on a TV, a tablet and a phone */
		public final int tvColumns, tabletColumns, phoneColumns;
		public final int aspectWidth, aspectHeight;

		TemplateType(String templateName, int tvColumns, int tabletColumns, int phoneColumns, int aspectWidth, int aspectHeight)
		{
			this.templateName = templateName;
			this.tvColumns = tvColumns;
			this.tabletColumns = tabletColumns;
			this.phoneColumns = phoneColumns;
			this.aspectWidth = aspectWidth;
			this.aspectHeight = aspectHeight;
		}

		public static String getTemplateName(TemplateType type)
		{
			return (type == null) ? ROW.templateName : type.templateName;
		}

		/** The template of a name as getTemplateName gives it; unknown names give ROW. */
		public static TemplateType fromTemplateName(String name)
		{
			for (TemplateType type : values())
			{
				if (type.templateName.equalsIgnoreCase(name)) return type;
			}
			return ROW;
		}

		public static int getColumnCount(TemplateType type, boolean isTv, boolean isTablet)
		{
			return isTv ? type.tvColumns : (isTablet ? type.tabletColumns : type.phoneColumns);
		}

		/**
		 * Width of one tile: the screen less the safe areas and the extra that shows part of the
		 * next tile, shared by the columns with a margin between them.
		 */
		public static int computeWidth(TemplateType type, int screenWidth, int horizontalMargin, int safeStart, int safeEnd,
		                               int desiredExtra, boolean isTv, boolean isTablet)
		{
			final int columns = getColumnCount(type, isTv, isTablet);
			final int extra = (columns > 1) ? desiredExtra : 0;
			final int available = screenWidth - safeStart - safeEnd - extra - (horizontalMargin * (columns - 1));
			return Math.max(available / columns, 1);
		}

		/** Height of a tile of the given width, from the template's aspect ratio. */
		public static int computeTotalWidth(TemplateType type, int tileWidth, boolean isTablet, boolean isTv)
		{
			return tileWidth * type.aspectHeight / type.aspectWidth;
		}

		/** Height of a tile of the given width, from the template's aspect ratio. */
		public static int calculateHeight(TemplateType type, int tileWidth, boolean alignToEnd, boolean alignToStart)
		{
			return tileWidth * type.aspectHeight / type.aspectWidth;
		}
	}

	public final String id;
	public final long numericId;
	public final String logoUrl;
	public final ItemMetadataData metadata;
	/** Template of the group's row */
	public final TemplateType altTemplateType;
	/** Template of the group's tiles */
	public final TemplateType templateType;
	public final GroupType groupType;

	public GroupDataModel()
	{
		this("", null, null, TemplateType.ROW, TemplateType.ROW, GroupType.NONE);
	}

	public GroupDataModel(String id, String logoUrl, ItemMetadataData metadata, TemplateType altTemplateType, TemplateType templateType, GroupType groupType)
	{
		this.id = (id == null) ? "" : id;
		this.numericId = this.id.hashCode() & 0xFFFFFFFFL;
		this.logoUrl = logoUrl;
		this.metadata = (metadata == null) ? new ItemMetadataData() : metadata;
		this.altTemplateType = altTemplateType;
		this.templateType = templateType;
		this.groupType = groupType;
	}

	@Override
	public final long getStableId()
	{
		return numericId;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof GroupDataModel)) return false;
		final GroupDataModel other = (GroupDataModel) o;
		return id.equals(other.id) && Objects.equals(logoUrl, other.logoUrl) && Objects.equals(metadata, other.metadata) &&
			(altTemplateType == other.altTemplateType) && (templateType == other.templateType) && (groupType == other.groupType);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(id, templateType, groupType);
	}

	@Override
	public final String toString()
	{
		return "[Id: " + id + " | Metadata: " + metadata + "]";
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(logoUrl);
		out.writeTypedObject(metadata, 0);
		out.writeInt(altTemplateType.ordinal());
		out.writeInt(templateType.ordinal());
		out.writeInt(groupType.ordinal());
	}

	public static final Creator<GroupDataModel> CREATOR = new Creator<GroupDataModel>()
	{
		@Override
		public GroupDataModel createFromParcel(Parcel in)
		{
			return new GroupDataModel(in.readString(), in.readString(), in.readTypedObject(ItemMetadataData.CREATOR),
				TemplateType.values()[in.readInt()], TemplateType.values()[in.readInt()], GroupType.values()[in.readInt()]);
		}

		@Override
		public GroupDataModel[] newArray(int size)
		{
			return new GroupDataModel[size];
		}
	};
}
