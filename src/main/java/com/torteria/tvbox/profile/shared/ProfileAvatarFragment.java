package com.torteria.tvbox.profile.shared;

import app.analytics.events.RunnableDispatcher;

import app.callbacks.ObserverCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.profiles.ProfileAvatarAdapter;
import com.torteria.tvbox.core.profiles.tv.BaseProfileFragment;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;

import mv.medianet.app.android.R;

/**
 * Handles obtaining and the selection of a profile avatar from predefined list on the server
 */
public class ProfileAvatarFragment extends BaseProfileFragment
{
    /**
     * Avatar grid containing avatars to choose from
     */
    public RecyclerView avatarGrid = null;
    /**
     * Data adapter storing avatar data and holding ViewHolders
     */
    public ProfileAvatarAdapter avatarAdapter = null;
    /**
     * Keep track of the currently selected ViewHolder
     */
    public ProfileAvatarAdapter.AvatarViewHolder selectedAvatarHolder = null;

    /**
     * Only creates the adapter; it is set to null in onDestroy, so onResume and onPause assume it is non-null
     * whenever the grid exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        avatarAdapter = new ProfileAvatarAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_profile_avatar, container, false);

        avatarGrid = root.findViewById(R.id.profileAvatarGrid);

        // The spacing decorator is added only on non-TV devices, and only if the layout contains
        // the grid.
        if (!CoreUtils.isTvDevice() && avatarGrid != null)
        {
            avatarGrid.addItemDecoration(new RecyclerItemDivider(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.profile_avatar_grid_vertical_spacing), null));
        }

        return root;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        avatarAdapter = null;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (avatarGrid != null)
        {
            // Undoes what onResume attaches, so each onResume call adds the adapter and listeners exactly
            // once.
            avatarGrid.setAdapter(null);

            if (avatarGrid instanceof BaseGridView)
            {
                ((BaseGridView) avatarGrid).setOnChildViewHolderSelectedListener(null);
            }

            // Inside the grid check, so the adapter listener is cleared only when a grid was
            // found, matching where onResume sets it.
            avatarAdapter.fragment = null;
        }

        CoreApplication.instance.profileManager.selectedProfileData.removeObserver(stateListener);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        PuzzlewareMW puzzleware = CoreApplication.instance.puzzleware;
        if (puzzleware != null)
        {
            // A request is built only when no call is stored on the middleware, so re-entering
            // this step does not start a second request while one is held.
            if (puzzleware.customerAvatarsCall == null)
            {
                RemoteAPI.PuzzlewareService service = puzzleware.service;
                // Without a service no request is made and the adapter keeps whatever it already
                // holds.
                if (service != null)
                {
                    CustomerAvatarsRequest request = new CustomerAvatarsRequest();
                    request.service = service;
                    request.puzzleware = puzzleware;

                    puzzleware.customerAvatarsCall = request.execute();
                }
            }
        }

        if (avatarGrid != null)
        {
            avatarGrid.setAdapter(avatarAdapter);

            if (avatarGrid instanceof BaseGridView)
            {
                ((BaseGridView) avatarGrid).setOnChildViewHolderSelectedListener(childSelectedListener);
            }

            // This fragment becomes the adapter listener until onPause clears it.
            avatarAdapter.fragment = this;

            // Focus is moved into the grid only on TV devices.
            if (CoreUtils.isTvDevice())
            {
                avatarGrid.requestFocus();
            }
        }

        // The same stateListener instance is passed here and in onPause.
        CoreApplication.instance.profileManager.selectedProfileData.observeForever(stateListener);
    }

    /**
     * Observer registered with the application state while the fragment is started
     */
    public final ObserverCallback stateListener = new ObserverCallback(this, 1);
    /**
     * Marks the avatar holding the grid selection as selected and clears the previous one
     */
    public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener()
    {
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
        {
            // The previous holder is cleared before the new one is stored, so at most one avatar
            // shows as selected.
            if (selectedAvatarHolder != null)
            {
                selectedAvatarHolder.itemView.setSelected(false);
            }

            selectedAvatarHolder = (ProfileAvatarAdapter.AvatarViewHolder) child;

            // A null child clears the selection and leaves no holder marked.
            if (selectedAvatarHolder != null)
            {
                selectedAvatarHolder.itemView.setSelected(true);
            }
        }
    };
    public final RunnableDispatcher profileListener = new RunnableDispatcher(this, 7);
}
