/*
 * Describes one menu entry: a caller fills a Builder, through its public fields or its chained
 * setters, and the MenuItemDataModel constructor copies it. On the way, the constructor turns a
 * title resource into text and falls back from the subtext resource to the value resource. The
 * Builder copy constructor starts from an existing item, so a caller can change a few fields and
 * build a new item. getStableId uses the title resource as the identity, while equals and hashCode
 * compare a subset of the fields.
 */
package com.torteria.tvbox.models;

import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;
import com.torteria.tvbox.core.CoreApplication;

import java.util.Objects;

/**
 * One entry of a menu or button list (MenuItemAdapter). The title string resource identifies the
 * item; text, when set, is shown instead of the title.
 */
public class MenuItemDataModel implements DataModel
{
	/** Order matters: MenuItemAdapter picks the layout by ordinal. */
	public enum ViewTypes
	{
		EPG_CONTENT_ACTION,
		DEFAULT_BUTTON,
		DEFAULT_BUTTON_TRANSPARENT,
		DEFAULT_BUTTON_MATCH_WIDTH,
		DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH,
		MOBILE_SETTINGS,
		MOBILE_SETTINGS_SWITCH,
		TV_PROFILE_STEP,
		TV_PROFILE_STEP_EDIT,
		DEFAULT_BUTTON_COLOR,
		OVERRIDDEN
	}

	public enum Font
	{
		DEFAULT,
		ROBOTO_REGULAR,
		ROBOTO_BOLD,
		ROBOTO_ITALIC,
		ROBOTO_MEDIUM,
		MONTSERRAT_REGULAR,
		MONTSERRAT_BOLD,
		MONTSERRAT_ITALIC,
		MONTSERRAT_MEDIUM,
		AEROPORT_REGULAR,
		AEROPORT_BOLD,
		AEROPORT_ITALIC,
		AEROPORT_MEDIUM
	}

	/**
	 * Defaults are no resources (0), null strings, the DEFAULT_BUTTON layout, the DEFAULT font,
	 * width 0 and every flag false; fields may also be set directly, as TopDrawerCallback does for
	 * titleRes and viewType.
	 */
	public static class Builder
	{
		public int titleRes = 0;
		public String text = null;
		public String subText = null;
		public int subTextResId = 0;
		public int valueRes = 0;
		public int iconResId = 0;
		public int secondaryIconResId = 0;
		public int contentDescriptionResId = 0;
		public ViewTypes viewType = ViewTypes.DEFAULT_BUTTON;
		public Font font = Font.DEFAULT;
		public int width = 0;
		public boolean selected = false;
		public boolean activated = false;
		public boolean loading = false;
		public boolean primary = false;
		public boolean showArrow = false;
		public boolean iconToggled = false;
		public boolean isCompleted = false;
		public boolean fixedTypeface = false;

		public Builder()
		{
		}

		/**
		 * Copies every field back, including text already resolved from titleRes, so building from
		 * this builder keeps that text instead of reading the resource again.
		 */
		public Builder(MenuItemDataModel item)
		{
			titleRes = item.titleRes;
			text = item.text;
			subText = item.subText;
			subTextResId = item.subTextResId;
			valueRes = item.valueRes;
			iconResId = item.iconResId;
			secondaryIconResId = item.secondaryIconResId;
			contentDescriptionResId = item.contentDescriptionResId;
			viewType = item.viewType;
			font = item.font;
			width = item.width;
			selected = item.selected;
			activated = item.activated;
			loading = item.loading;
			primary = item.primary;
			showArrow = item.showArrow;
			iconToggled = item.iconToggled;
			isCompleted = item.isCompleted;
			fixedTypeface = item.fixedTypeface;
		}

		/**
		 * Each setter returns the same builder, so calls can be chained before the builder is
		 * passed to the item constructor.
		 */
		public final Builder setTitleRes(int titleRes)
		{
			this.titleRes = titleRes;
			return this;
		}

		public final Builder setLabel(String text)
		{
			this.text = text;
			return this;
		}

		public final Builder setViewType(ViewTypes viewType)
		{
			this.viewType = viewType;
			return this;
		}
	}

	public final int titleRes;
	public final String text;
	public final String subText;
	public final int subTextResId;
	public final int valueRes;
	public final int iconResId;
	public final int secondaryIconResId;
	public final int contentDescriptionResId;
	public final ViewTypes viewType;
	public final Font font;
	public final int width;
	public final boolean selected;
	public final boolean activated;
	public final boolean loading;
	public final boolean primary;
	public final boolean showArrow;
	public final boolean iconToggled;
	/**
	 * The only non-final field, so it can change after construction; equals reads it but hashCode
	 * does not, so a change leaves the hash as it was.
	 */
	public boolean isCompleted;
	public final boolean fixedTypeface;

	/**
	 * Without a text, the title resource gives the text. A value resource becomes the subtext.
	 */
	public MenuItemDataModel(Builder builder)
	{
		titleRes = builder.titleRes;
		// Reads the resource only when text is null or empty and titleRes is non-zero. It goes
		// through the application context, so CoreApplication.instance must exist by then. With
		// titleRes 0 the builder text is kept as it is, even when null or empty.
		text = (!TextUtils.isEmpty(builder.text) || (builder.titleRes == 0)) ? builder.text : CoreApplication.instance.appContext.getString(builder.titleRes);
		subText = builder.subText;
		// An explicit subtext resource wins; otherwise valueRes stands in, e.g. subTextResId 0
		// with valueRes 7 gives 7, and valueRes is still kept in its own field.
		subTextResId = (builder.subTextResId != 0) ? builder.subTextResId : builder.valueRes;
		valueRes = builder.valueRes;
		iconResId = builder.iconResId;
		secondaryIconResId = builder.secondaryIconResId;
		contentDescriptionResId = builder.contentDescriptionResId;
		viewType = builder.viewType;
		font = builder.font;
		width = builder.width;
		selected = builder.selected;
		activated = builder.activated;
		loading = builder.loading;
		primary = builder.primary;
		showArrow = builder.showArrow;
		iconToggled = builder.iconToggled;
		isCompleted = builder.isCompleted;
		fixedTypeface = builder.fixedTypeface;
	}

	@Override
	public final long getStableId()
	{
		// The title resource id widened to long; items built without a title all share id 0.
		return titleRes;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof MenuItemDataModel)) return false;
		final MenuItemDataModel other = (MenuItemDataModel) o;
		// Leaves out valueRes, contentDescriptionResId, primary, showArrow and fixedTypeface, so
		// items that differ only in those fields compare equal.
		return (titleRes == other.titleRes) && Objects.equals(text, other.text) && Objects.equals(subText, other.subText) &&
			(subTextResId == other.subTextResId) && (iconResId == other.iconResId) && (secondaryIconResId == other.secondaryIconResId) &&
			(viewType == other.viewType) && (font == other.font) && (width == other.width) && (selected == other.selected) &&
			(activated == other.activated) && (loading == other.loading) && (iconToggled == other.iconToggled) && (isCompleted == other.isCompleted);
	}

	@Override
	public final int hashCode()
	{
		// Hashes only fields that equals also compares, so equal items always hash alike.
		return Objects.hash(titleRes, text, subText, viewType, selected);
	}
}
