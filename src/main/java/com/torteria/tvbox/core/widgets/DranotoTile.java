/*
 * A ConstraintLayout tile whose child views are looked up once in onFinishInflate, after inflation
 * has added them; until then every view field is null. The setters only store the template type,
 * group type, group id and colours for the code that fills the tile. resetLayout empties the texts
 * and hides the optional parts, so a reused tile starts blank. tileInject is taken from the
 * application instance once, at construction.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;

import mv.medianet.app.android.R;

/**
 * The view of one Dranoto tile: poster, logos, texts, rating and progress. DranotoAdapter fills it;
 * the image URLs it holds tell which images are loaded.
 */
public class DranotoTile extends ConstraintLayout
{
	public ImageView posterImage;
	public ImageView channelLogoImage;
	public ImageView providerLogoImage;
	public ImageView placeholderIcon;
	public ImageView reminderIcon;
	public View logoContainer;
	public View channelNumberContainer;
	public TextView channelNumberText;
	public TextView titleText;
	public TextView subtitleText;
	public View detailsContainer;
	public TextView detailTextTop;
	public TextView detailTextMiddle;
	public TextView detailTextBottom;
	public View metadataRow;
	public TextView metaPrimaryText;
	public TextView metaSecondaryText;
	public View ratingContainer;
	public TextView ratingText;
	public ProgressBar progressBar;
	public String posterUrl = null;
	public String channelLogoUrl = null;
	public String providerLogoUrl = null;
	public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.NONE;
	public GroupDataModel.GroupType groupType = GroupDataModel.GroupType.NONE;
	public String groupId = null;
	public ColorData colorData = null;
	/**
	 * Stays null if CoreApplication.instance was not set when the tile was built, so code using it
	 * must check first.
	 */
	public final DranotoTileInject tileInject;

	/**
	 * This two-argument form is the constructor that XML inflation calls.
	 */
	public DranotoTile(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tileInject = (CoreApplication.instance != null) ? CoreApplication.instance.dranotoTileInject : null;
	}

	@Override
	protected void onFinishInflate()
	{
		// super runs first, so the children from the XML exist before they are searched; an id
		// missing from the layout leaves its field null.
		super.onFinishInflate();
		posterImage = findViewById(R.id.playableItemImage);
		channelLogoImage = findViewById(R.id.playableItemChannelLogo);
		providerLogoImage = findViewById(R.id.playableItemProviderLogo);
		placeholderIcon = findViewById(R.id.playableItemPlaceholder);
		reminderIcon = findViewById(R.id.playableItemReminder);
		logoContainer = findViewById(R.id.playableItemLogoContainer);
		channelNumberContainer = findViewById(R.id.playableItemChannelNumberContainer);
		channelNumberText = findViewById(R.id.playableItemChannelNumber);
		titleText = findViewById(R.id.playableItemTitle);
		subtitleText = findViewById(R.id.playableItemSubtitle);
		detailsContainer = findViewById(R.id.playableItemDetails);
		detailTextTop = findViewById(R.id.playableItemDetailTop);
		detailTextMiddle = findViewById(R.id.playableItemDetailMiddle);
		detailTextBottom = findViewById(R.id.playableItemDetailBottom);
		metadataRow = findViewById(R.id.playableItemMetadata);
		metaPrimaryText = findViewById(R.id.playableItemMetaPrimary);
		metaSecondaryText = findViewById(R.id.playableItemMetaSecondary);
		ratingContainer = findViewById(R.id.playableItemRatingContainer);
		ratingText = findViewById(R.id.playableItemRating);
		progressBar = findViewById(R.id.playableItemProgress);
	}

	/**
	 * These setters store the value only; no view is changed or redrawn here.
	 */
	public final void setTemplateType(GroupDataModel.TemplateType templateType)
	{
		this.templateType = templateType;
	}

	public final void setGroupType(GroupDataModel.GroupType groupType)
	{
		this.groupType = groupType;
	}

	public final void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public final void setColorData(ColorData colorData)
	{
		this.colorData = colorData;
	}

	/** Focused tiles are drawn above their neighbours */
	public final void setIsTileFocused(boolean focused)
	{
		// bringToFront moves the tile to the end of its parent's child order, which is drawn last,
		// so neighbours do not cover it. Losing focus does not move it back.
		setSelected(focused);
		if (focused) bringToFront();
	}

	/** Back to the empty tile: texts and images cleared, optional parts hidden */
	public final void resetLayout()
	{
		// The texts are cleared, not hidden, so the text views stay visible and keep their space.
		for (TextView text : new TextView[]{titleText, subtitleText, detailTextTop, detailTextMiddle, detailTextBottom, metaPrimaryText, metaSecondaryText, ratingText, channelNumberText})
		{
			if (text != null) text.setText(null);
		}
		// Only these views are hidden; posterImage and the two logo images are left untouched, so
		// a caller reusing the tile must load or clear them itself.
		for (View view : new View[]{reminderIcon, ratingContainer, progressBar, channelNumberContainer, placeholderIcon})
		{
			if (view != null) view.setVisibility(View.GONE);
		}
	}
}
