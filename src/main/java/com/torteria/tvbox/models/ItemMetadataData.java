package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Descriptive data of a programme, VOD item, trailer or group, as the middleware's metadata block
 * gives it. Missing numbers keep the middleware's markers (Long.MIN_VALUE released, Float.MAX_VALUE
 * star rating, Integer.MAX_VALUE metascore).
 */
public class ItemMetadataData implements Parcelable
{
	public static class ImdbScoreData
	{
		public final int votes;
		public final float rating;

		public ImdbScoreData(int votes, float rating)
		{
			this.votes = votes;
			this.rating = rating;
		}

		@Override
		public final boolean equals(Object o)
		{
			return (o instanceof ImdbScoreData) && (((ImdbScoreData) o).votes == votes) && (((ImdbScoreData) o).rating == rating);
		}

		@Override
		public final int hashCode()
		{
			return Objects.hash(votes, rating);
		}
	}

	public String title;
	public List<String> titles;
	public String description;
	public String originalTitle;
	public String originalDescription;
	public long released = Long.MIN_VALUE;
	public int ageRating;
	public List<String> audioTracks;
	public List<String> subtitles;
	public int episodeNo;
	public int episodeId;
	public int seasonNo;
	public int seasonId;
	public int seriesId;
	public List<String> screenshots;
	public List<String> posters;
	public List<String> covers;
	/** Actors */
	public List<PersonDataModel> cast = new ArrayList<>();
	/** Directors, then writers */
	public List<PersonDataModel> crew = new ArrayList<>();
	public List<String> tvaContents;
	public ImdbScoreData imdb;
	public float ratingStar = Float.MAX_VALUE;
	public int metascore = Integer.MAX_VALUE;

	public ItemMetadataData()
	{
	}

	public ItemMetadataData(String title, String description, String originalTitle, String originalDescription, long released,
	                        int ageRating, List<String> audioTracks, List<String> subtitles, int episodeNo, int episodeId,
	                        int seasonNo, int seasonId, int seriesId, List<String> screenshots, List<String> posters,
	                        List<String> covers, List<PersonDataModel> actors, List<PersonDataModel> directors,
	                        List<PersonDataModel> writers, List<String> tvaContents, ImdbScoreData imdb, float ratingStar,
	                        int metascore)
	{
		this.title = title;
		this.description = description;
		this.originalTitle = originalTitle;
		this.originalDescription = originalDescription;
		this.released = released;
		this.ageRating = ageRating;
		this.audioTracks = audioTracks;
		this.subtitles = subtitles;
		this.episodeNo = episodeNo;
		this.episodeId = episodeId;
		this.seasonNo = seasonNo;
		this.seasonId = seasonId;
		this.seriesId = seriesId;
		this.screenshots = screenshots;
		this.posters = posters;
		this.covers = covers;
		if (actors != null) cast.addAll(actors);
		if (directors != null) crew.addAll(directors);
		if (writers != null) crew.addAll(writers);
		this.tvaContents = tvaContents;
		this.imdb = imdb;
		this.ratingStar = ratingStar;
		this.metascore = metascore;
	}

	public ItemMetadataData(ItemMetadataData other)
	{
		if (other == null) return;
		title = other.title;
		titles = (other.titles == null) ? null : new ArrayList<>(other.titles);
		description = other.description;
		originalTitle = other.originalTitle;
		originalDescription = other.originalDescription;
		released = other.released;
		ageRating = other.ageRating;
		audioTracks = other.audioTracks;
		subtitles = other.subtitles;
		episodeNo = other.episodeNo;
		episodeId = other.episodeId;
		seasonNo = other.seasonNo;
		seasonId = other.seasonId;
		seriesId = other.seriesId;
		screenshots = other.screenshots;
		posters = other.posters;
		covers = other.covers;
		cast = new ArrayList<>(other.cast);
		crew = new ArrayList<>(other.crew);
		tvaContents = other.tvaContents;
		imdb = other.imdb;
		ratingStar = other.ratingStar;
		metascore = other.metascore;
	}

	public final String getTitle()
	{
		if (TextUtils.isEmpty(title) && (titles != null) && !titles.isEmpty()) return titles.get(0);
		return (title == null) ? "" : title;
	}

	/** The text "show similar" searches for: the original title when there is one. */
	public final String getSearchTerm()
	{
		return TextUtils.isEmpty(originalTitle) ? title : originalTitle;
	}

	/**
	 * The first poster (portrait) or the first screenshot or cover (landscape), falling back to the
	 * other kinds; null when there is no image.
	 */
	public final String getImageUrl(boolean landscape)
	{
		final List<List<String>> order = new ArrayList<>();
		if (landscape)
		{
			order.add(screenshots);
			order.add(covers);
			order.add(posters);
		}
		else
		{
			order.add(posters);
			order.add(covers);
			order.add(screenshots);
		}
		for (List<String> images : order)
		{
			if (images == null) continue;
			for (String url : images)
			{
				if (!TextUtils.isEmpty(url)) return url;
			}
		}
		return null;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ItemMetadataData)) return false;
		final ItemMetadataData other = (ItemMetadataData) o;
		return Objects.equals(title, other.title) && Objects.equals(description, other.description) &&
			(released == other.released) && (ageRating == other.ageRating) && (episodeNo == other.episodeNo) &&
			(seasonNo == other.seasonNo) && (seriesId == other.seriesId) && Objects.equals(screenshots, other.screenshots) &&
			Objects.equals(posters, other.posters) && Objects.equals(cast, other.cast) && Objects.equals(crew, other.crew);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(title, description, released, episodeNo, seasonNo);
	}

	@Override
	public final String toString()
	{
		return getTitle();
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		out.writeString(title);
		out.writeStringList(titles);
		out.writeString(description);
		out.writeString(originalTitle);
		out.writeString(originalDescription);
		out.writeLong(released);
		out.writeInt(ageRating);
		out.writeStringList(audioTracks);
		out.writeStringList(subtitles);
		out.writeInt(episodeNo);
		out.writeInt(episodeId);
		out.writeInt(seasonNo);
		out.writeInt(seasonId);
		out.writeInt(seriesId);
		out.writeStringList(screenshots);
		out.writeStringList(posters);
		out.writeStringList(covers);
		out.writeTypedList(cast);
		out.writeTypedList(crew);
		out.writeStringList(tvaContents);
		out.writeInt((imdb == null) ? 0 : 1);
		if (imdb != null)
		{
			out.writeInt(imdb.votes);
			out.writeFloat(imdb.rating);
		}
		out.writeFloat(ratingStar);
		out.writeInt(metascore);
	}

	public static final Creator<ItemMetadataData> CREATOR = new Creator<ItemMetadataData>()
	{
		@Override
		public ItemMetadataData createFromParcel(Parcel in)
		{
			final ItemMetadataData data = new ItemMetadataData();
			data.title = in.readString();
			data.titles = in.createStringArrayList();
			data.description = in.readString();
			data.originalTitle = in.readString();
			data.originalDescription = in.readString();
			data.released = in.readLong();
			data.ageRating = in.readInt();
			data.audioTracks = in.createStringArrayList();
			data.subtitles = in.createStringArrayList();
			data.episodeNo = in.readInt();
			data.episodeId = in.readInt();
			data.seasonNo = in.readInt();
			data.seasonId = in.readInt();
			data.seriesId = in.readInt();
			data.screenshots = in.createStringArrayList();
			data.posters = in.createStringArrayList();
			data.covers = in.createStringArrayList();
			data.cast = in.createTypedArrayList(PersonDataModel.CREATOR);
			data.crew = in.createTypedArrayList(PersonDataModel.CREATOR);
			data.tvaContents = in.createStringArrayList();
			if (in.readInt() != 0) data.imdb = new ImdbScoreData(in.readInt(), in.readFloat());
			data.ratingStar = in.readFloat();
			data.metascore = in.readInt();
			return data;
		}

		@Override
		public ItemMetadataData[] newArray(int size)
		{
			return new ItemMetadataData[size];
		}
	};
}
