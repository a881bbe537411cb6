/*
 * Shows avatars in a RecyclerView, loading each image from its model url and marking an item
 * selected when the model's current flag is set. A tap copies the tapped model into the owning
 * ProfileAvatarFragment's profile and then leaves the screen. On TV it navigates to the TV profile
 * details destination, popping up to it; on other devices it pops the back stack. With avatarSize
 * fixed at NORMAL, items keep the layout's own sizes.
 */
package com.torteria.tvbox.core.profiles;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class ProfileAvatarAdapter extends ListAdapter<AvatarDataModel, ProfileAvatarAdapter.AvatarViewHolder>
{
	/**
	 * MEDIUM and SMALL map to the medium and small dimension resources in bind.
	 */
	public enum AvatarSize { NORMAL, MEDIUM, SMALL }

	//region Adapter click callback
	public ProfileAvatarFragment fragment;
	/** Avatar size */
	public final AvatarSize avatarSize = AvatarSize.NORMAL;
	//endregion

	public ProfileAvatarAdapter()
	{
		// Item diffing for submitted lists is delegated to DiffItemCallback.
		super(new DiffItemCallback<>());
	}


	//region RecyclerView.Adapter<AvatarViewHolder> implementation
	@Override
	public final void onBindViewHolder(@NonNull AvatarViewHolder holder, int position)
	{
		// get avatar model
		AvatarDataModel model;

		// If getItem throws, for example on a stale position, an empty AvatarDataModel is bound
		// instead so binding does not fail.
		try
		{
			model = getItem(position);
		}
		catch (Exception ignored)
		{
			model = new AvatarDataModel();
		}

		holder.bind(model);
	}

	@Override
	public final void onBindViewHolder(@NonNull AvatarViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// An empty payload list means a full bind, the same as the two-argument overload.
		if (payloads.isEmpty())
		{
			// get avatar model
			AvatarDataModel model;
			try
			{
				model = getItem(position);
			}
			catch (Exception ignored)
			{
				model = new AvatarDataModel();
			}

			holder.bind(model);
		}
		else
		{
			// Each payload is cast to AvatarDataModel and bound in turn, so the last one wins; any
			// other payload type throws ClassCastException.
			for (Object payload : payloads)
			{
				holder.bind((AvatarDataModel) payload);
			}
		}
	}

	@NonNull
	@Override
	public final AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_profile_avatar, parent, false);
		return new AvatarViewHolder(view);
	}

	@Override
	public final void onViewRecycled(@NonNull AvatarViewHolder holder)
	{
		holder.cancelLoad();
	}
	//endregion

	/** Custom RecycleView item view holder class fragment */
	public class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public static final int ITEM_TYPE = 0;
		public final View background;
		public final ImageView image;
		public AvatarDataModel model;

		public AvatarViewHolder(@NonNull View view)
		{
			super(view);

			background = view.findViewById(R.id.profileItemImageBackground);
			image = view.findViewById(R.id.profileItemImage);

			view.setOnClickListener(this);
		}

		void bind(AvatarDataModel model)
		{
			this.model = model;
			final ImageView image = this.image;
			// update item image
			if (!TextUtils.isEmpty(this.model.url))
				UiUtils.loadImage(this.model.url, image);
			else
				image.setImageDrawable(null);

			// At NORMAL the layout sizes are left untouched; only the selected state is set.
			if(avatarSize != AvatarSize.NORMAL)
			{
				int backgroundSize;
				int imageSize;
				// MEDIUM reads the medium background and image sizes, SMALL the small ones.
				if (avatarSize == AvatarSize.MEDIUM)
				{
					backgroundSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size_medium);
					imageSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_size_medium);
				}
				else
				if (avatarSize == AvatarSize.SMALL)
				{
					backgroundSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size_small);
					imageSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_size_small);
				}
				else
				{
					//unknown avatar size
					itemView.setSelected(this.model.current);
					// Fallback for any other size: set the selected state and skip resizing.
					return;
				}
				View background = this.background;
				if(background != null)
				{
					// The background is made square at backgroundSize; setLayoutParams applies the
					// change.
					ViewGroup.LayoutParams params = background.getLayoutParams();
					params.width = backgroundSize;
					params.height = backgroundSize;
					background.setLayoutParams(params);
				}

				if(image != null)
				{
					// The image is made square at imageSize, inside the background.
					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.width = imageSize;
					params.height = imageSize;
					image.setLayoutParams(params);
				}
			}

			// Set on every bind because a reused holder may still carry the previous item's
			// selected state.
			itemView.setSelected(this.model.current);
		}

		void cancelLoad()
		{
			// Called from onViewRecycled so a late image does not land on a view rebound to
			// another item.
			Picasso.get().cancelRequest(image);
		}

		@Override
		public final void onClick(View v)
		{
			// can we dispatch click to parent fragment?
			if (fragment != null)
			{
				// save selected avatar
				fragment.profile.avatar = new AvatarDataModel(model);
				// TV and non-TV builds reach the profile details screen in different ways.
				if(CoreUtils.isTvDevice())
				{
					// navigation options popping back to the TV profile details screen
					NavOptions.Builder builder = new NavOptions.Builder();
					// Pops up to and including the existing tvProfileDetailsFragment entry,
					// without saving its state, so navigating there replaces it rather than
					// stacking a second copy.
					builder.setPopUpTo(R.id.tvProfileDetailsFragment, true, false);
					NavOptions profileOption = builder.build();
					NavController controller = Navigation.findNavController(fragment.getView());
					ActionOnlyNavDirections action = new ActionOnlyNavDirections(R.id.action_to_tv_profile_details_fragment);
					// Navigates by action id with the action's arguments and the pop-up options
					// above.
					controller.navigate(action.getActionId(), action.getArguments(), profileOption);

				}
				else
					Navigation.findNavController(fragment.getView()).popBackStack();
			}
		}
	}
}
