/*
 * Shows the details screen for one video-on-demand item on top of the shared details base class.
 * refreshContent builds the item from the navigation arguments. onCreate builds two paging
 * adapters, one for similar items and one for series entries, each with a spacing decorator.
 * onResume attaches the adapters, listeners and decorators, then calls bindData. bindData fills
 * the blurred screenshot, the info label, the language, subtitle and trailer sections, and starts
 * a new similar-items paging subscription; onPause detaches all of these. A tile click first goes
 * through an optional access dialog, whose confirm handler then opens the remembered item.
 */
package com.torteria.tvbox.launcher.vod;

import callbacks.AdapterCallback;
import app.search.DataSourceSupplier;
import app.util.CallbackDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.TextViewCompat;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.dranoto.RowRecyclerView;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.core.vod.CoreMobileVodItemDetails;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.dranoto.NoInputSearchFragmentArgs;
import com.torteria.tvbox.dranoto.DranotoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import mv.medianet.app.android.R;

/**
 * Serves as the tile listener for both rows and as the click handler for the trailer play button,
 * which is wired up in onResume.
 */
public class VodItemDetailsFragment extends CoreMobileVodItemDetails implements DranotoAdapter.TileListener, View.OnClickListener {

	public ImageView screenshotImage;
	public RowRecyclerView seriesRow;
	public TextView languagesText;
	public TextView subtitlesText;
	public ImageView trailerImage;
	public ImageView trailerPlayImage;
	public Group languageGroup;
	public Group subtitlesGroup;
	public Group seriesGroup;
	public Group trailerGroup;

	/**
	 * The series adapter and the series row both use this template, so their layouts match.
	 */
	public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.ROW;
	public DranotoAdapter seriesAdapter;
	public RecyclerItemDivider seriesDecorator;

	public RowRecyclerView similarItemsRow;
	/**
	 * Stays null until refreshContent runs; onResume turns a null into an empty string before it
	 * is passed to the access dialog builder.
	 */
	public String similarItemsKey = null;
	public DranotoAdapter similarAdapter = null;
	public RecyclerItemDivider similarItemsDecorator;
	public Group similarGroup;

	/**
	 * Holds only the subscription from the most recent bindData call.
	 */
	public LambdaSubscriber pagingSubscriber = null;
	/** The tile clicked while its access dialog is shown; opened on confirm */
	public PlayableItemDataModel selectedItem = null;

	@Override
	public void refreshContent() {
		Bundle args = getArguments();
		// Without arguments the screen leaves itself and playableItem is not replaced.
		if (args == null) {
			Navigation.findNavController(getView()).popBackStack();
		}
		else {
			VodItemDetailsFragmentArgs fragmentArgs = VodItemDetailsFragmentArgs.fromBundle(args);
			this.playableItem = new PlayableItemDataModel(fragmentArgs.getVodItem());
			// For example, a refId of 42 gives the key "similar_items.42", which tags access
			// dialogs opened from this screen.
			similarItemsKey = String.format(Locale.getDefault(), "similar_items.%d", playableItem.vodItem.refId);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The MEDIUM_2_3 template set here matches the template that onResume gives the
		// similar-items row.
		similarAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, getLifecycle(), true);
		similarAdapter.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
		similarAdapter.addLoadStateListener(new AdapterCallback(this, 0));
		similarItemsDecorator = new RecyclerItemDivider(RecyclerView.HORIZONTAL, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin), null);
		seriesAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, getLifecycle(), true);
		seriesAdapter.templateType = templateType;
		// Only the series row gets safe-area padding at both ends.
		seriesAdapter.safeAreaStart = true;
		seriesAdapter.safeAreaEnd = true;
		seriesAdapter.addLoadStateListener(new AdapterCallback(this, 1));
		seriesDecorator = new RecyclerItemDivider(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_vertical_margin), null);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout. findViewById returns null for ids the layout lacks,
		// which is why later code checks each view before using it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		screenshotImage = view.findViewById(R.id.vodItemInfoImageScreenshot);
		languagesText = view.findViewById(R.id.vodItemInfoLanguages);
		subtitlesText = view.findViewById(R.id.vodItemInfoSubtitles);
		seriesRow = view.findViewById(R.id.vodItemInfoSeries);
		similarItemsRow = view.findViewById(R.id.vodItemInfoSimilar);
		trailerImage = view.findViewById(R.id.vodItemInfoTrailerImage);
		trailerPlayImage = view.findViewById(R.id.vodItemInfoTrailerPlay);
		languageGroup = view.findViewById(R.id.vodItemInfoLanguageGroup);
		subtitlesGroup = view.findViewById(R.id.vodItemInfoSubtitlesGroup);
		seriesGroup = view.findViewById(R.id.vodItemInfoSeriesGroup);
		similarGroup = view.findViewById(R.id.vodItemInfoSimilarGroup);
		trailerGroup = view.findViewById(R.id.vodItemInfoTrailerGroup);
		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Both adapters are created in onCreate and dropped here.
		similarAdapter = null;
		seriesAdapter = null;
	}

	@Override
	public final void onMenuClick(MenuItemDataModel item) {
		super.onMenuClick(item);
		CoreApplication coreApplication = CoreApplication.instance;
		// Only the buy action is handled here. Demo users get the demo dialog; everyone else sends
		// an "unsubscribed, link shown" stat and then sees the purchase-link dialog.
		if (item.titleRes != R.string.action_download && item.titleRes == R.string.action_buy) {
			if (coreApplication.isDemoUser()) {
				onAlreadyPlaying();
			}
			else {
				CoreApplication.instance.sendUnsubscribedStats(playableItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
				showNotificationDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvDevice()));
			}
		}
	}

	@Override
	public final void onTileSelected(PlayableItemDataModel item) {

	}

	@Override
	public final void onTileFocused(PlayableItemDataModel item) {

	}

	@Override
	public final void onTileClicked(PlayableItemDataModel item, int groupId, int groupType, String groupName, boolean asAction) {

		// Only one access dialog is kept at a time: any open one is closed and forgotten before
		// the new tile is handled, even when the new item is null.
		if (notificationDialog != null) {
			notificationDialog.resultListener = null;
			notificationDialog.dismiss();
			notificationDialog = null;
		}

		if (item == null) return;

		selectedItem = item;
		// A null result means no access check is needed, so the item opens at once. selectedItem
		// is cleared after navigating on both paths.
		notificationDialog = CoreDranotoUtils.buildAccessDialog(item, groupId, groupType, groupName, asAction, similarItemsKey, resultListener);
		if (notificationDialog != null) {
			notificationDialog.showDialog(getParentFragmentManager());
		}
		else {
			DranotoUtils.navigateToItem(selectedItem, Navigation.findNavController(getView()), getParentFragmentManager(),null, null);
			selectedItem = null;
		}
	}

	/**
	 * Dismissing only drops the dialog reference. Confirming unlocks content access temporarily
	 * before it opens the item remembered in onTileClicked.
	 */
	public final NotificationDialog.ResultListener resultListener = new NotificationDialog.ResultListener() {
		@Override
		public final void onDismiss() {
			notificationDialog = null;
		}

		@Override
		public final void onConfirm() {
			CoreApplication.instance.contentAccessControl.unlockTemporarily();
			DranotoUtils.navigateToItem(selectedItem, Navigation.findNavController(getView()), getParentFragmentManager(),null, null);
			selectedItem = null;
		}
	};

	@Override
	public final void onPersonSelected(PersonDataModel person) {
		// A person with a null or empty name is ignored; otherwise the name becomes the query of a
		// no-input search.
		if (person == null) return;
		String name = person.name;
		if (!TextUtils.isEmpty(name)) {
			NoInputSearchFragmentArgs.Builder builder = new NoInputSearchFragmentArgs.Builder();
			builder.setSearchQuery(name);
			Navigation.findNavController(requireView()).navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs(builder.arguments).toBundle(), null);
		}
	}

	@Override
	public final void bindData(TileData tileData) {
		super.bindData(tileData);

		// The same image URL feeds both the blurred background and the trailer thumbnail.
		String screenshot = tileData.imageUrl;
		// A locked tile gets no screenshot load.
		if (screenshotImage != null && !tileData.locked) {
			RequestCreator requestCreator = Picasso.get().load(screenshot);
			BlurTransformation transformation = new BlurTransformation(getContext());
			// Adds the blur to the request's transformations (a null key is rejected)
			requestCreator.transform(transformation);
			requestCreator.into(screenshotImage);
		}

		if (tvaLabel != null) {
			// For example, primary "2019", secondary "Drama" and an empty extra give the label
			// "2019 | Drama", because empty parts are skipped before joining.
			ArrayList<String> texts = new ArrayList<>();
			if (!TextUtils.isEmpty(tileData.primaryInfo)) texts.add(tileData.primaryInfo);
			if (!TextUtils.isEmpty(tileData.secondaryInfo)) texts.add(tileData.secondaryInfo);
			if (!TextUtils.isEmpty(tileData.getExtraInfo())) texts.add(tileData.getExtraInfo());
			tvaLabel.setText(TextUtils.join(" | ", texts));
		}

		CharSequence s;

		if (languagesText != null && languageGroup != null) {
			s = tileData.getLanguages();
			languagesText.setText(s);
			// Each section is hidden when its text is empty, so no bare heading is shown.
			languageGroup.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}

		if (subtitlesText != null && subtitlesGroup != null) {
			s = tileData.getSubtitles();
			subtitlesText.setText(s);
			subtitlesGroup.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}

		if (trailerImage != null && trailerGroup != null) {
			// The trailer section appears only when the item has a VOD item, a screenshot, is
			// unlocked and has a first URL. Otherwise the image is cleared and the section hidden.
			if (playableItem.hasVodItem() &&
					!TextUtils.isEmpty(screenshot) &&
					!tileData.locked &&
					!TextUtils.isEmpty(playableItem.vodItem.getFirstUrl())) {
				UiUtils.loadImage(screenshot, trailerImage);
				trailerGroup.setVisibility(View.VISIBLE);
			}
			else {
				trailerImage.setImageDrawable(null);
				trailerGroup.setVisibility(View.GONE);
			}
		}

		if (similarItemsRow != null && similarGroup != null) {
			// Kept so onPause can cancel it. Each bindData call starts a new subscription.
			pagingSubscriber = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreDranotoUtils.largePagingConfig, new DataSourceSupplier(this, 2))).subscribe(new CallbackDispatcher(this, 9));
		}

		if (synopsisView != null) {
			// The synopsis line height is set again on each bind.
			TextViewCompat.setLineHeight(synopsisView, getResources().getDimensionPixelOffset(R.dimen.event_details_description_line_height));
		}
	}

	@Override
	public final void onPlaybackRequested() {
		// Opens the player without arguments, so whatever the playback start set up is what plays.
		Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}

	@Override
	public final void onPlaybackStopped() {

	}

	@Override
	public final void onAlreadyPlaying() {
		// Shows the demo-mode dialog; onMenuClick also uses this for demo users who press buy.
		Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
	}

	@Override
	public final boolean onTileLongClick(PlayableItemDataModel item) {
		// Long clicks on tiles are not handled.
		return false;
	}

	@Override
	public final void onClick(View v) {

		CoreApplication application = CoreApplication.instance;

		// The current VOD item is wrapped as a trailer and started from position 0 before the
		// player screen opens.
		PlayableItemDataModel playableItem = new PlayableItemDataModel(new TrailerDataModel(this.playableItem.vodItem));
		application.startPlayback(playableItem, 0L);

		Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This undoes everything onResume attaches: paging, adapters, decorators, tile listeners and the
		// trailer click listener.
		if (pagingSubscriber != null) {
			// The field keeps its reference after cancelling; the next bindData replaces it.
			SubscriptionHelper.cancel(pagingSubscriber);
		}
		if (similarItemsRow != null) {
			similarItemsRow.setAdapter(null);
			similarItemsRow.removeItemDecoration(similarItemsDecorator);
			similarAdapter.listener = null;
		}
		if (trailerPlayImage != null) {
			trailerPlayImage.setOnClickListener(null);
		}
		if (seriesRow != null) {
			seriesRow.setAdapter(null);
			seriesRow.removeItemDecoration(seriesDecorator);
			seriesAdapter.listener = null;
		}
		// Cancels any pending screenshot load so it does not arrive after the screen is paused.
		Picasso.get().cancelRequest(screenshotImage);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guards against a missing key when refreshContent never set one.
		if (similarItemsKey == null) similarItemsKey = "";
		if (similarItemsRow != null) {
			similarItemsRow.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
			similarItemsRow.setAdapter(similarAdapter);
			similarItemsRow.addItemDecoration(similarItemsDecorator);
			similarAdapter.listener = this;
		}
		if (trailerPlayImage != null) {
			trailerPlayImage.setOnClickListener(this);
		}
		if (seriesRow != null) {
			seriesRow.setTemplateType(templateType);
			seriesRow.setAdapter(seriesAdapter);
			seriesRow.addItemDecoration(seriesDecorator);
			seriesAdapter.listener = this;
		}
		// Rebinding on every onResume restarts the similar-items paging that onPause cancelled.
		bindData(new TileData(playableItem, true, getContext()));
	}
}
