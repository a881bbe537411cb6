/*
 * Binds a list of profiles into RecyclerView items showing name, avatar image and an optional edit
 * icon, and passes taps on to the fragment held in the public field. Lists are handed in with
 * submitList, and DiffItemCallback is used for diffing. Each holder remembers the profile it last
 * bound, so a click reports exactly that profile. Image requests are cancelled through Picasso
 * when a holder is recycled or its profile has no avatar url.
 */
package com.torteria.tvbox.core.profiles;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

public class ProfileAdapter extends ListAdapter<ProfileDataModel, ProfileAdapter.ProfileViewHolder>
{
	// Adapter click callback
	public BaseProfileSelectionFragment fragment;
	/**
	 * Fixed at construction; the edit icon is shown only when this is true and the item is not the
	 * "create new" entry.
	 */
	public final boolean showEditButton;

	/**
	 * Adapter default constructor
	 * @param showEditButton Show edit button
	 */
	public ProfileAdapter(boolean showEditButton)
	{
		super(new DiffItemCallback<>());
		this.showEditButton = showEditButton;
	}

	@Override
	public final void onBindViewHolder(@NonNull ProfileViewHolder holder, int position)
	{
		ProfileDataModel profile = getItem(position);

		// Reset on every bind because holders are reused; onClick reports whatever profile is
		// stored here.
		holder.profile = profile;

		if(!TextUtils.isEmpty(profile.profileName))
			holder.nameText.setText(profile.profileName);
		else
			holder.nameText.setText("");

		// is this a new profile we also hide edit button
		String createNewProfileItem = holder.nameText.getResources().getString(R.string.profile_create_new);
		// The add-profile entry is detected only by comparing profileName with the localized
		// profile_create_new string, and this flag picks both edit icon visibility and the image.
		boolean isAddNewProfileItem = createNewProfileItem.equals(profile.profileName);
		// findViewById returns null when the item layout has no profileItemEdit view, so the icon
		// is optional.
		if (holder.editIcon != null)
			holder.editIcon.setVisibility(showEditButton && !isAddNewProfileItem ? View.VISIBLE : View.GONE);

		// update image
		// is this new profile item?
		// then set static image
		// else load the profile avatar
		if(isAddNewProfileItem)
			holder.itemImage.setImageResource(R.drawable.ref_icon_add_profile);
		else
		{
			if(!TextUtils.isEmpty(profile.avatar.url))
			{
				UiUtils.loadImage(profile.avatar.url, holder.itemImage);
			}
			else
			{
				// Cancel first so a still-pending request for the item this view showed before
				// cannot fill the image after it is cleared.
				holder.cancelLoad();
				holder.itemImage.setImageDrawable(null);
			}
		}
	}

	@NonNull
	@Override
	public final ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ref_layout_item_profile, parent, false);
		return new ProfileViewHolder(view);
	}

	@Override
	public final void onViewRecycled(@NonNull ProfileViewHolder holder)
	{
		// A recycled view is about to be rebound to another item, so its pending image request is
		// dropped.
		holder.cancelLoad();
	}

	/**
	 * Profile item click callback
	 */
	public interface ProfileClicked
	{
		void onProfileClicked(ProfileDataModel profile);
	}

	/**
	 * Custom RecycleView item view holder class
	 */
	public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		// Custom holder variables
		public static final int ITEM_TYPE = 0;
		public ImageView itemImage = null;
		public TextView nameText = null;
		// Edit button
		public ImageView editIcon = null;

		// Profile data
		public ProfileDataModel profile = null;

		public ProfileViewHolder(@NonNull View view)
		{
			super(view);

			itemImage = view.findViewById(R.id.profileItemImage);
			nameText = view.findViewById(R.id.profileItemName);
			editIcon = view.findViewById(R.id.profileItemEdit);
			// The whole item view is the click target, and the holder is its own listener.
			view.setOnClickListener(this);
		}

		void cancelLoad()
		{
			Picasso.get().cancelRequest(itemImage);
		}

		/**
		 * Clicks are ignored while fragment is null; BaseProfileSelectionFragment clears it in
		 * onPause and sets it again in onResume.
		 */
		@Override
		public final void onClick(View v)
		{
			// dispatch click to parent fragment
			if (fragment != null)
				fragment.onProfileClicked(profile);
		}
	}
}
