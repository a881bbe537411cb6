/*
 * Binds an avatar image, an edit marker and a name input inside a given view to a
 * ProfileDataModel, and keeps them in step while its lifecycle is resumed. The constructor looks
 * up the views, any of which may be absent, and registers itself as a lifecycle observer. onResume
 * attaches the click, editor and text listeners and fills the avatar and name from the model;
 * onPause detaches them, and onDestroy unregisters the observer. Name edits are written straight
 * into the shared model, and a tap on the avatar opens the avatar selection screen.
 */
package com.torteria.tvbox.profile.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class AvatarAndNameController implements DefaultLifecycleObserver, TextView.OnEditorActionListener,
                                                                         View.OnClickListener
{
    /**
     * The same object the owning fragment holds, so name and avatar edits made here are seen there
     * without copying.
     */
    public final ProfileDataModel profile;
    public final Lifecycle lifecycle;
    public final View view;
    public final View avatarContainer;
    public final ImageView avatarImage;
    public final ImageView editButton;
    /**
     * Not final because it is only set when nameInput exists; the listener calls in the lifecycle
     * callbacks check it for null.
     */
    public EditText nameEditText;
    public final TextInputLayout nameInput;

    public final TextWatcher nameWatcher = new TextWatcher()
    {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public final void afterTextChanged(Editable editable)
        {
            // Every change to the field passes through here, including the prefill in a, so
            // profile.profileName mirrors the field while the watcher is attached. An empty name is still
            // stored; callers must check it before moving on.
            String enteredName = editable.toString();
            // validate the name
            if (TextUtils.isEmpty(enteredName))
                nameInput.setError(view.getContext().getString(R.string.profile_name_input_error));
            else
                nameInput.setError(null);

            // update the profile model
            profile.profileName = enteredName;
        }
    };

    public AvatarAndNameController(@NonNull Lifecycle lifecycle, @NonNull View view, @NonNull ProfileDataModel profile)
    {
        this.profile    = profile;
        this.view       = view;
        this.lifecycle  = lifecycle;

        this.avatarContainer = view.findViewById(R.id.profileItemImageContainer);
        this.avatarImage = view.findViewById(R.id.profileItemImage);
        this.editButton = view.findViewById(R.id.profileItemEdit);
        this.nameInput = view.findViewById(R.id.profileNameInput);
        // getEditText returns null when the layout holds no EditText, so nameEditText can be null
        // even when nameInput is found.
        if (nameInput != null)
            nameEditText = nameInput.getEditText();

        // If the lifecycle is already past CREATED, the registry replays the missed events to this
        // observer, so onResume can run right away.
        this.lifecycle.addObserver(this);
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner)
    {
        if (avatarContainer != null)
            avatarContainer.setOnClickListener(this);

        if (avatarImage != null)
        {
            if (profile.avatar.id != Integer.MAX_VALUE)
            {
                UiUtils.loadImage(profile.avatar.url, avatarImage);
            }
            else
            {
                // No avatar chosen yet: fall back to the first loaded one, if any
                List<AvatarDataModel> avatars = (List<AvatarDataModel>) CoreApplication.instance.profileManager.selectedProfileData.getValue();
                if (avatars != null && !avatars.isEmpty())
                {
                    // Writing the fallback into the model makes the shown avatar the one the
                    // profile keeps, not only a preview.
                    profile.avatar = avatars.get(0);
                    UiUtils.loadImage(avatars.get(0).url, avatarImage);
                }
            }
        }

        if (editButton != null)
            editButton.setVisibility(View.VISIBLE);

        if (nameEditText != null)
        {
            nameEditText.setOnClickListener(this);
            nameEditText.setOnEditorActionListener(this);
            // The watcher is attached before the prefill below, so setText runs afterTextChanged
            // once, which clears any error and writes the same name back into the model.
            nameEditText.addTextChangedListener(nameWatcher);

            // An empty stored name leaves the field untouched, so no error appears when the screen
            // first opens.
            if (!TextUtils.isEmpty(profile.profileName))
                nameEditText.setText(profile.profileName);
        }
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner)
    {
        if (avatarContainer != null)
            avatarContainer.setOnClickListener(null);

        // Stops any pending Picasso request that targets avatarImage, so it does not complete
        // after the screen is paused.
        if (avatarImage != null)
            Picasso.get().cancelRequest(avatarImage);

        if (nameEditText != null)
        {
            nameEditText.setOnClickListener(null);
            nameEditText.setOnEditorActionListener(null);
            // Removal pairs with the add in onResume, so the watcher is attached at most once for
            // each resume.
            nameEditText.removeTextChangedListener(nameWatcher);
        }

        UiUtils.hideKeyboard(nameEditText);
    }

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner)
    {
        if (lifecycle != null)
            lifecycle.removeObserver(this);
    }

    @Override
    public final void onClick(@NonNull View v)
    {
        if (v == nameEditText)
        {
            UiUtils.showKeyboard(nameEditText);
        }
        else if (v == avatarContainer)
        {
            // The NavController is found from the bound view rather than a fragment, so any host
            // whose view sits in a graph with this action works.
            Navigation.findNavController(view).navigate(R.id.action_to_profileAvatarSelectionFragment, null, null);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            UiUtils.hideKeyboard(nameEditText);
            // Returning true consumes Done so the IME applies no default of its own; other actions
            // return false and keep default handling.
            return true;
        }

        return false;
    }
}
