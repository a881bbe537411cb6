/*
 * Works out, once and in the constructor, every field a tile or info panel shows for an item, from
 * the item itself, the application's access control and channel and programme lookups, and the
 * current time. Sources are tried in order: a channel with its programme on air now, then a
 * programme, recording or timeshift, then a VOD item, a group or a trailer. Metadata from
 * whichever source wins then fills the description, images, season and episode, age rating, tracks
 * and rating. The getters only format fields that are already set, so a TileData reflects the
 * moment it was built.
 */
package com.torteria.tvbox.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.android.R;

/**
 * The texts, images and progress a tile, a list row or an info panel shows for one playable item
 * (a channel, programme, recording, VOD item, group or trailer).
 */
public class TileData
{
	public String title = "";
	public String subtitle = "";
	public String description = "";
	public String imageUrl = null;
	public String coverUrl = null;
	public String logoUrl = null;
	public String badge = null;
	public String genre = null;
	/** Start and end time of a programme ("HH:mm") */
	public String startText = "";
	public String endText = "";
	/** "HH:mm - HH:mm" of a programme, and its day */
	public String time = "";
	public String date = "";
	public String lockedText = null;
	/** Year and duration of a VOD item */
	public String primaryInfo = "";
	public String secondaryInfo = "";
	public String ratingInfo = null;
	/** Elapsed part of a running programme and of the archive behind it, 0..100 */
	public int progress = 0;
	public int secondaryProgress = 0;
	public int bufferedProgress = 0;
	/** Watched part of a VOD item from its bookmark, 0..100 */
	public int watchProgress = 0;
	public int progressColor = 0;
	public int progressBackgroundColor = 0;
	public int seasonNumber = 0;
	public int episodeNumber = 0;
	public float rating = 0f;
	public boolean locked = false;
	public boolean imagesHidden = false;
	public boolean isPlaceholder = false;
	public boolean showPlayer = false;
	/** The channel name, when it stands as the title of a recording */
	public String channelNameUsedForPvrTitle = null;

	public final PlayableItemDataModel item;
	public final Context context;
	public final GroupDataModel.TemplateType templateType;
	public long durationMs = 0L;
	public int ageRating = 0;
	public List<String> audioTracks = null;
	public List<String> subtitles = null;

	public TileData(PlayableItemDataModel item, Context context)
	{
		// Images are allowed and the template is NONE, which picks landscape images.
		this(item, true, context);
	}

	public TileData(PlayableItemDataModel item, GroupDataModel.TemplateType templateType, Context context)
	{
		this(item, templateType, true, context);
	}

	public TileData(PlayableItemDataModel item, boolean withImages, Context context)
	{
		this(item, GroupDataModel.TemplateType.NONE, withImages, context);
	}

	public TileData(PlayableItemDataModel item, GroupDataModel.TemplateType templateType, boolean withImages, Context context)
	{
		this.item = item;
		this.context = context;
		this.templateType = templateType;
		// A null item keeps every default and only marks the tile as a placeholder.
		if (item == null)
		{
			isPlaceholder = true;
			return;
		}

		final CoreApplication app = CoreApplication.instance;
		final ContentAccessControl accessControl = (app != null) ? app.contentAccessControl : null;
		// Without an application or access control the status is UNKNOWN, and isLocked decides
		// from it.
		final ContentAccessControl.LockStatus lockStatus = (accessControl != null) ? accessControl.getLockStatus(item) : ContentAccessControl.LockStatus.UNKNOWN;
		locked = ContentAccessControl.isLocked(lockStatus);
		// Images are hidden when the caller declines them or the status is BLOCKED; a locked item
		// with any other status keeps its images.
		imagesHidden = !withImages || (lockStatus == ContentAccessControl.LockStatus.BLOCKED);
		if (locked && (context != null)) lockedText = ContentAccessControl.maskText("", lockStatus, context);

		// Only the two 2:3 templates take portrait images; NONE and all others take landscape.
		final boolean landscape = (templateType != GroupDataModel.TemplateType.MEDIUM_2_3) && (templateType != GroupDataModel.TemplateType.BIG_2_3);
		final ChannelDataModel channel = (app != null) ? app.resolveChannel(item) : item.channel;
		// Preference order is programme, then recording, then timeshift.
		EpgDataModel epg = item.hasEpg() ? item.epg : (item.hasNpvr() ? item.npvr : (item.hasTimeshift() ? item.timeshift : null));
		// For a channel, the programme on air now replaces whatever the item carried, even when
		// the lookup finds none.
		if (item.hasChannel() && (app != null)) epg = app.findEpgForChannel(item.channel, System.currentTimeMillis());

		ItemMetadataData metadata = null;
		if (item.hasChannel())
		{
			title = item.channel.name;
			logoUrl = item.channel.sortName;
			if (epg != null) subtitle = epg.metadata.getTitle();
		}
		if (epg != null)
		{
			metadata = epg.metadata;
			if (!item.hasChannel())
			{
				title = metadata.getTitle();
				if (channel != null) subtitle = channel.name;
				// A recording without a title takes the channel name, and the field records that
				// it did.
				if (TextUtils.isEmpty(title) && item.hasNpvr() && (channel != null))
				{
					title = channel.name;
					channelNameUsedForPvrTitle = channel.name;
				}
			}
			if (channel != null) logoUrl = channel.sortName;
			startText = DateUtils.formatTimeOfDay(new Date(epg.startTime), false);
			endText = DateUtils.formatTimeOfDay(new Date(epg.endTime), false);
			time = startText + " - " + endText;
			date = DateUtils.formatMonthDay(new Date(epg.startTime));
			// Clamped to 0 when the end lies before the start.
			durationMs = Math.max(epg.endTime - epg.startTime, 0L);
			final long now = System.currentTimeMillis();
			// Outside the range, the outcome depends on which side now falls. For a 20:00–21:00
			// programme, now at 21:30 gives 100 and now at 19:00 gives 0.
			progress = DateUtils.isInRange(now, epg.startTime, epg.endTime) ? DateUtils.calculateProgress(epg.startTime, epg.endTime, now) : ((now >= epg.endTime) ? 100 : 0);
			secondaryProgress = progress;
			// Channels always offer the player; a programme offers it only once it has started.
			showPlayer = item.hasChannel() || (epg.startTime <= now);
		}
		else if (item.hasVodItem())
		{
			metadata = item.vodItem.metadata;
			// The slug stands as the title when the metadata has none.
			title = (metadata != null) && !TextUtils.isEmpty(metadata.getTitle()) ? metadata.getTitle() : item.vodItem.slug;
			// The summary is only a fallback; a non-empty metadata description replaces it further
			// down.
			if (TextUtils.isEmpty(description)) description = item.vodItem.summary;
			durationMs = item.vodItem.duration;
		}
		else if (item.hasGroup())
		{
			metadata = item.group.metadata;
			title = metadata.getTitle();
			logoUrl = item.group.logoUrl;
		}
		else if (item.hasTrailer())
		{
			metadata = item.trailer.metadata;
			// The trailer's own title wins over its metadata title.
			title = !TextUtils.isEmpty(item.trailer.title) ? item.trailer.title : metadata.getTitle();
		}

		if (metadata != null)
		{
			if (!TextUtils.isEmpty(metadata.description)) description = metadata.description;
			if (!imagesHidden)
			{
				imageUrl = metadata.getImageUrl(landscape);
				// The cover is the first listed cover, or else the landscape image.
				coverUrl = ((metadata.covers != null) && !metadata.covers.isEmpty()) ? metadata.covers.get(0) : metadata.getImageUrl(true);
			}
			seasonNumber = metadata.seasonNo;
			episodeNumber = metadata.episodeNo;
			ageRating = metadata.ageRating;
			audioTracks = metadata.audioTracks;
			subtitles = metadata.subtitles;
			// No IMDb rating is marked by -Float.MAX_VALUE, while no star rating is marked by
			// +Float.MAX_VALUE. Only the IMDb branch sets ratingInfo, which is formatted in the
			// default locale, for example "IMDb 7.4".
			if ((metadata.imdb != null) && (metadata.imdb.rating != -Float.MAX_VALUE))
			{
				rating = metadata.imdb.rating;
				ratingInfo = String.format(Locale.getDefault(), "IMDb %.1f", rating);
			}
			else if (metadata.ratingStar != Float.MAX_VALUE)
			{
				rating = metadata.ratingStar;
			}
			// Long.MIN_VALUE marks an unknown release year.
			if (metadata.released != Long.MIN_VALUE) primaryInfo = String.valueOf(metadata.released);
		}
		// Only VOD items show a duration in secondaryInfo.
		if ((durationMs > 0L) && item.hasVodItem()) secondaryInfo = DateUtils.formatMinutes(durationMs);
		// When no other image was found, the first of the channel's primaryNames is used as the
		// image URL.
		if (!imagesHidden && TextUtils.isEmpty(imageUrl) && (channel != null) && (channel.primaryNames != null) && !channel.primaryNames.isEmpty())
			imageUrl = String.valueOf(channel.primaryNames.get(0));
		// Sources may leave null texts, so these are turned back into empty strings for callers.
		if (title == null) title = "";
		if (subtitle == null) subtitle = "";
		if (description == null) description = "";
	}

	/** "HH:mm - HH:mm" of a programme */
	public final String getTimeText()
	{
		return time;
	}

	public final String getDurationText()
	{
		return (durationMs > 0L) ? DateUtils.formatMinutes(durationMs) : "";
	}

	/** "12+", or empty without an age rating */
	public final String getAgeRating()
	{
		return (ageRating > 0) ? ageRating + "+" : "";
	}

	/** "S1 E2", or empty when the item is no episode */
	public final String getSeasonEpisode()
	{
		// Only when both are 0 or below is this empty; an episode alone still gives, for example,
		// "S0 E3".
		if ((seasonNumber <= 0) && (episodeNumber <= 0)) return "";
		// Without a context the format is fixed; with one, the string resource decides it.
		if (context == null) return "S" + seasonNumber + " E" + episodeNumber;
		return context.getString(R.string.item_info_season_and_episode, seasonNumber, episodeNumber);
	}

	/** The line under a tile's title: time, or year and duration, with the season and episode */
	public final String getInfoLine()
	{
		final StringBuilder builder = new StringBuilder();
		// A programme shows its time; a VOD item has no time, so its year and duration show
		// instead. For example, "2019 | <duration> | S1 E2".
		append(builder, !TextUtils.isEmpty(time) ? time : primaryInfo);
		if (TextUtils.isEmpty(time)) append(builder, secondaryInfo);
		append(builder, getSeasonEpisode());
		return builder.toString();
	}

	/** Age rating and season and episode of a VOD item */
	public final String getExtraInfo()
	{
		final StringBuilder builder = new StringBuilder();
		append(builder, getAgeRating());
		append(builder, getSeasonEpisode());
		return builder.toString();
	}

	/** The audio languages, comma separated */
	public final String getLanguages()
	{
		return (audioTracks == null) ? "" : TextUtils.join(", ", audioTracks);
	}

	/** The subtitle languages, comma separated */
	public final String getSubtitles()
	{
		return (subtitles == null) ? "" : TextUtils.join(", ", subtitles);
	}

	private static void append(StringBuilder builder, String text)
	{
		if (TextUtils.isEmpty(text)) return;
		// Empty parts are skipped, so the " | " separator only ever stands between two non-empty
		// parts.
		if (builder.length() > 0) builder.append(" | ");
		builder.append(text);
	}
}
