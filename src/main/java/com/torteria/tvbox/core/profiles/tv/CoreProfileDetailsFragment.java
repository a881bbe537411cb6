/*
 * Edits the name, age band and avatar of the shared pending profile. onResume fills the views from
 * the profile, picks a default avatar if none is set, and attaches the name watcher, the key
 * listener and the click listeners; onPause detaches them and cancels any pending image load. Age
 * clicks write a representative age into the profile and redraw the four radio icons through
 * updateAgeRadios, which onResume also calls so the icons match profile.age.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class CoreProfileDetailsFragment extends BaseProfileFragment implements View.OnClickListener, View.OnKeyListener {
	public View avatarContainer = null;
	public ImageView avatarImage = null;
	public EditText nameInput = null;
	public ImageView infantsRadio = null;
	public ImageView childrenRadio = null;
	public ImageView teensRadio = null;
	public ImageView unrestrictedRadio = null;
	public Button changeAvatarButton = null;
	public Button confirmButton = null;
	public Group ageGroup = null;

	public final TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			// Every edit overwrites profileName with the full text, including an empty string when
			// the field is cleared.
			profile.profileName = s.toString();
		}
	};

	public NameCanNotBeEmpty nameEmptyDialog = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_details, container, false);

		avatarContainer = rootView.findViewById(R.id.profileDetailsAvatarContainer);
		avatarImage = rootView.findViewById(R.id.profileItemImage);
		nameInput = rootView.findViewById(R.id.profileDetailsNameInput);
		infantsRadio = rootView.findViewById(R.id.profileDetailsInfantsRadio);
		childrenRadio = rootView.findViewById(R.id.profileDetailsChildrenRadio);
		teensRadio = rootView.findViewById(R.id.profileDetailsTeensRadio);
		unrestrictedRadio = rootView.findViewById(R.id.profileDetailsUnrestrictedRadio);
		changeAvatarButton = rootView.findViewById(R.id.profileDetailsChangeAvatar);
		confirmButton = rootView.findViewById(R.id.profileDetailsConfirm);
		ageGroup = rootView.findViewById(R.id.profileDetailsAgeViewGroup);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		// Each radio stores one age that updateAgeRadios maps back to the same radio: 6 falls
		// below 7 (infants), 13 below 14 (children), 17 into the else branch (teens), and 0 into
		// the unrestricted case.
		if (view == infantsRadio) {
			profile.setAge(6);
			updateAgeRadios(6);
		} else if (view == childrenRadio) {
			profile.setAge(13);
			updateAgeRadios(13);
		} else if (view == teensRadio) {
			profile.setAge(17);
			updateAgeRadios(17);
		} else if (view == unrestrictedRadio) {
			profile.setAge(0);
			updateAgeRadios(0);
		}
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only key-down events are handled; returning false for key-up events and for other keys
		// lets the EditText handle them normally.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		// Redirect UP key to Change avatar button upon nameInput
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && changeAvatarButton != null) {
			changeAvatarButton.requestFocus();
			return true;
		}

		return false;
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (avatarImage != null) {
			// Cancelling the Picasso request stops an image that arrives late from being set on
			// the view after the screen is paused.
			Picasso.get().cancelRequest(avatarImage);
		}
		if (nameInput != null) {
			nameInput.removeTextChangedListener(nameWatcher);
			nameInput.setOnKeyListener(null);
		}
		if (infantsRadio != null) {
			infantsRadio.setOnClickListener(null);
		}
		if (childrenRadio != null) {
			childrenRadio.setOnClickListener(null);
		}
		if (teensRadio != null) {
			teensRadio.setOnClickListener(null);
		}
		if (unrestrictedRadio != null) {
			unrestrictedRadio.setOnClickListener(null);
		}
		if (changeAvatarButton != null) {
			changeAvatarButton.setOnClickListener(null);
		}
		if (confirmButton != null) {
			confirmButton.setOnClickListener(null);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (profile.avatar.id == Integer.MAX_VALUE) {
			// No avatar chosen yet: fall back to the first available one
			List<AvatarDataModel> availableAvatars = (List<AvatarDataModel>) CoreApplication.instance.profileManager.selectedProfileData.getValue();
			// A null or empty avatar list leaves the MAX_VALUE-id avatar in the profile, and its
			// url is what gets loaded below.
			if (availableAvatars != null && !availableAvatars.isEmpty()) {
				profile.avatar = availableAvatars.get(0);
			}
		}

		updateAgeRadios(profile.age);

		if (avatarContainer != null) {
			// The avatar container is made non-focusable and non-clickable, so D-pad focus goes to
			// the name field and the buttons instead.
			avatarContainer.setFocusable(false);
			avatarContainer.setFocusableInTouchMode(false);
			avatarContainer.setClickable(false);
		}
		if (avatarImage != null) {
			UiUtils.loadImage(profile.avatar.url, avatarImage);
		}
		if (nameInput != null) {
			// The text is set before the watcher is attached, so loading the saved name does not
			// fire the watcher.
			nameInput.setText(profile.profileName);
			nameInput.addTextChangedListener(nameWatcher);
			nameInput.setOnKeyListener(this);
			nameInput.requestFocus();
		}
		if (infantsRadio != null) {
			infantsRadio.setOnClickListener(this);
		}
		if (childrenRadio != null) {
			childrenRadio.setOnClickListener(this);
		}
		if (teensRadio != null) {
			teensRadio.setOnClickListener(this);
		}
		if (unrestrictedRadio != null) {
			unrestrictedRadio.setOnClickListener(this);
		}
		if (changeAvatarButton != null) {
			changeAvatarButton.setOnClickListener(this);
		}
		if (confirmButton != null) {
			confirmButton.setOnClickListener(this);
		}

		// Once the manager is initialized, the age choices show only for a master active profile;
		// before that their visibility stays as laid out.
		if (isSetup && ageGroup != null) {
			ageGroup.setVisibility(CoreApplication.instance.profileManager.getActiveProfile().isMaster ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Exactly one of the four icons is set to checked, chosen by range in this order: -1, 0 or 18
	 * and over give unrestricted, then any other value below 7 gives infants, below 14 children,
	 * and the rest teens. For example, age 10 is not unrestricted and not below 7, but is below
	 * 14, so it gives children.
	 */
	public final void updateAgeRadios(int age) {
		int infantsResId = R.drawable.ic_radio_button_unchecked;
		int childrenResId = R.drawable.ic_radio_button_unchecked;
		int teensResId = R.drawable.ic_radio_button_unchecked;
		int unrestrictedResId = R.drawable.ic_radio_button_unchecked;

		if (age == -1 || age == 0 || age >= 18) {
			unrestrictedResId = R.drawable.ic_radio_button_checked;
		} else if (age < 7) {
			infantsResId = R.drawable.ic_radio_button_checked;
		} else if (age < 14) {
			childrenResId = R.drawable.ic_radio_button_checked;
		} else {
			teensResId = R.drawable.ic_radio_button_checked;
		}

		// Each view is null-checked, so a view that is missing keeps its current icon.
		if (infantsRadio != null) {
			infantsRadio.setImageResource(infantsResId);
		}
		if (childrenRadio != null) {
			childrenRadio.setImageResource(childrenResId);
		}
		if (teensRadio != null) {
			teensRadio.setImageResource(teensResId);
		}
		if (unrestrictedRadio != null) {
			unrestrictedRadio.setImageResource(unrestrictedResId);
		}
	}
}
