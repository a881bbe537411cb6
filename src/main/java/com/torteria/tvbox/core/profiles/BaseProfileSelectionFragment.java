package com.torteria.tvbox.core.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.List;

import mv.medianet.app.android.R;

public abstract class BaseProfileSelectionFragment extends Fragment implements NotificationDialog.ResultListener, ProfileAdapter.ProfileClicked
{
	/** Default constructor */
	public BaseProfileSelectionFragment()
	{

	}

	/**
	 * Set profiles obtained using REST call
	 * @param profiles Profiles obtained using REST call
	 */
	public void setProfiles(List<ProfileDataModel> profiles)
	{
		if(profiles == null)
			return;

		if (profiles.isEmpty()) {
			return;
		}

		// ako imamo samo jedan profil koji nije zakljucan PIN-om, odmah ga odaberi
		if(profiles.size() == 1 && profiles.get(0) != null && (TextUtils.isEmpty(profiles.get(0).pin) ||
				!profiles.get(0).needsPinToLogin))
		{
			onProfileClicked(profiles.get(0));
		}
		else
		{
			// postavi profile u adapter i dozvoli akciju izbora profila
			// on click se nece dogoditi za PIN lock nego ce se otvoriti dialog za PIN
			updateGridSpan(profiles.size());
			if(isTvMode)
				updateGridWidth(profiles.size());
			if(profileAdapter != null)
				profileAdapter.submitList(profiles);
		}
	}

	public final void updateGridSpan(int profilesCount)
	{
		if(!CoreUtils.isTvDevice() && profileGridView != null)
		{
			RecyclerView.LayoutManager layoutManager = profileGridView.getLayoutManager();
			if (layoutManager instanceof GridLayoutManager)
			{
				int maxSpanCount = getResources().getInteger(R.integer.profile_selection_grid_span_count);
				int spanCount = Math.min(profilesCount, maxSpanCount);
				((GridLayoutManager) layoutManager).setSpanCount(spanCount);
			}
		}
	}

	public final void updateGridWidth(int numberOfItems)
	{
		int width = 0;
		boolean setPadding;
		int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.global_safe_area_start_end);

		if (numberOfItems == 1)
		{
			width = itemBackgroundSize;
			setPadding = false;
		}
		else
		{
			width = itemBackgroundSize * numberOfItems + gridHorizontalMargin * (numberOfItems - 1);
			setPadding = false;
			if (width >= availableWidth - horizontalMargin*2) {
				width = availableWidth;
				setPadding = true;
			}
		}
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) profileGridView.getLayoutParams();
		params.width = width;
		profileGridView.setLayoutParams(params);
		if (setPadding) {
			profileGridView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
		}
	}

	@Override
	public final void onDismiss()
	{
		pinDialog = null;
	}

	@Override
	public final void onConfirm()
	{
		pinDialog = null;
		if(selectedProfile == null)
			return;
		// ako je unesen tocan pin pokreni prijavu
		onProfileChosen();
		selectedProfile = null;
	}

	@Override
	public void onProfileClicked(ProfileDataModel profile)
	{
		selectedProfile = profile;

		// is profile locked?
		if(!TextUtils.isEmpty(profile.pin) && profile.needsPinToLogin)
		{
			// dismiss previous dialog if already showing
			if(this.pinDialog != null)
				this.pinDialog.dismiss();

			// show pin entry dialog
			this.pinDialog = new PinDialog(selectedProfile.pin, isTvMode, isCompactMode);
			this.pinDialog.resultListener = this;
			this.pinDialog.showDialog(getActivity().getSupportFragmentManager());
		}
		else
		{
			// profile chosen without PIN
			onProfileChosen();
			selectedProfile = null;
		}
	}

	/** Called when a profile was chosen */
	public abstract void onProfileChosen();

	//region override methods and data fields
	/** Profile item background size */
	public int itemBackgroundSize;
	/** Grid margin */
	public int gridHorizontalMargin;
	/** Available width for content */
	public int availableWidth;

	/** Visual elements */
	public RecyclerView profileGridView = null;
	public ImageView companyLogo;
	public TextView profileTitle;
	public ConstraintLayout profileAddContainer;

	public ProfileAdapter profileAdapter = null;
	/** Currently selected profile */
	public ProfileDataModel selectedProfile = null;
	/** Currently selected viewHolder */
	public ProfileAdapter.ProfileViewHolder selectedViewHolder = null;
	/** PIN dialog */
	public PinDialog pinDialog = null;
	/** current configuration */
	public boolean isTvMode = false;
	public boolean isCompactMode = false;
	/** Horizontal item spacing decorator */
	public RecyclerItemDivider horizontalSpacingDecorator = null;
	/** Vertical item spacing decorator */
	public RecyclerItemDivider verticalSpacingDecorator = null;

	public void onViewSetup() {}
	//endregion

	//region Fragment lifecycle methods
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// cache current state variables
		itemBackgroundSize = getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size);
		gridHorizontalMargin = getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_view_horizontal_margin);
		isTvMode = CoreUtils.isTvDevice();
		isCompactMode = CoreUtils.isAmazonFireTv();

		// create adapter
		profileAdapter = new ProfileAdapter(false);

		// create item spacing decorator
		horizontalSpacingDecorator = new RecyclerItemDivider(RecyclerView.HORIZONTAL, getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_horizontal_spacing), null);
		verticalSpacingDecorator = new RecyclerItemDivider(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_vertical_spacing), null);
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_profile_selection, container, false);
		companyLogo = fragmentView.findViewById(R.id.companyLogo);
		profileTitle = fragmentView.findViewById(R.id.profileTitle);
		profileAddContainer = fragmentView.findViewById(R.id.profileAddContainer);

		profileGridView = fragmentView.findViewById(R.id.profileGridView);
		return fragmentView;
	}

	@Override
	public final void onDestroy()
	{
		// lifecycle call handled
		super.onDestroy();

		// remove profile adapter reference
		profileAdapter = null;

		horizontalSpacingDecorator = null;
		verticalSpacingDecorator = null;
	}

	@Override
	public void onPause()
	{
		// lifecycle call handled
		super.onPause();
		selectedProfile = null;
		// dismiss pin dialog if still showing
		if(this.pinDialog != null)
		{
			this.pinDialog.dismiss();
			this.pinDialog = null;
		}

		// remove views listeners
		if (profileGridView != null)
		{
			profileGridView.setAdapter(null);
			profileAdapter.fragment = null;
		}
		if (profileGridView instanceof BaseGridView)
		{
			((BaseGridView) profileGridView).setOnChildViewHolderSelectedListener(null);
		}

		// unregister item spacing decorator
		if (profileGridView != null)
		{
			profileGridView.removeItemDecoration(verticalSpacingDecorator);
			if(profileGridView.getLayoutManager() instanceof GridLayoutManager)
				profileGridView.removeItemDecoration(horizontalSpacingDecorator);
		}
	}

	@Override
	public final void onResume()
	{
		// lifecycle call handled
		super.onResume();
		availableWidth = UiUtils.getScreenDimension(getContext(), false);

		// setup views
		onViewSetup();

		if (profileGridView instanceof BaseGridView)
		{
			((BaseGridView) profileGridView).setOnChildViewHolderSelectedListener(itemSelectedListener);
		}

		// register item spacing decorator
		if (profileGridView != null)
		{
			profileGridView.addItemDecoration(verticalSpacingDecorator);
			if(profileGridView.getLayoutManager() instanceof GridLayoutManager)
				profileGridView.addItemDecoration(horizontalSpacingDecorator);
		}

		if (profileGridView != null)
		{
			profileGridView.setAdapter(profileAdapter);
			profileAdapter.fragment = this;
		}

		// register to profiles data signaling
		CoreApplication.instance.profileManager.profilesData.observe(getViewLifecycleOwner(), profilesObserver);
	}
	//endregion

	// Profiles data observer
	public final Observer<List<ProfileDataModel>> profilesObserver = this::setProfiles;

	//region RecyclerView.OnChildViewHolderSelectedListener method
	public final OnChildViewHolderSelectedListener itemSelectedListener = new OnChildViewHolderSelectedListener()
	{
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
		{
			if (selectedViewHolder != null)
			{
				selectedViewHolder.itemView.setSelected(false);
			}
			selectedViewHolder = (ProfileAdapter.ProfileViewHolder) child;
			if (child != null)
			{
				child.itemView.setSelected(true);
				// save profile
				selectedProfile = selectedViewHolder.profile;
			}
			else
				selectedProfile = null;
		}
	};
	//endregion
}
