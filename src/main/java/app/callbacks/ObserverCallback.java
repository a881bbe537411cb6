/*
 * Observer shared by many screens: the constructor stores a target object and a kind, and
 * onChanged casts both the target and the emitted value according to kind before acting on them.
 * Kinds 0 to 14 each serve one screen: event details, avatars, search suggestions, phone and TV
 * login navigation, player mute icons, the apps footer, EPG refresh, device-code and failed
 * sign-in states, network wait, mosaic channels, manual product channels, profiles and top
 * settings. Any other kind updates the mute icons of a DranotoViewHolder. A kind paired with the
 * wrong target fails with ClassCastException.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import androidx.core.text.HtmlCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.MainActivityTv;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.TilePlayerViewController;
import com.torteria.tvbox.core.apps.AppsFragment;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.login.DeviceCodeFragment;
import com.torteria.tvbox.core.login.LoginFailedFragment;
import com.torteria.tvbox.core.login.NetWaitFragment;
import com.torteria.tvbox.core.mosaic.CoreMosaicChannelsFragment;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwLoginError;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.products.CoreProductGroupsFragment;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;
import com.torteria.tvbox.core.settings.CoreTopSettingsFragment;
import com.torteria.tvbox.core.dranoto.SearchLayoutTv;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.guide.EventDetailsFragment;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.ProductChannelDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;
import com.torteria.tvbox.dranoto.SearchFragment;

import java.util.ArrayList;
import com.torteria.tvbox.models.PlayableItemDataModel;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.android.R;

public final class ObserverCallback implements Observer {
    public final int kind;
    public final Object target;

    public ObserverCallback(Object target, int kind) {
        this.kind=kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object input) {
        Object obj = this.target;

        switch (this.kind){
            
            
            case 0:
                final EventDetailsFragment fragment = (EventDetailsFragment) obj;

                // The emitted value is ignored; a change only triggers a menu refresh, and only
                // once epgData is loaded.
                if (fragment.epgData != null) {
                    fragment.refreshMenuItems();
                }
                return;


            
            case 1:
                final List<AvatarDataModel> avatarList = (List<AvatarDataModel>) input;
                final ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) obj;
                if (avatarList != null && !avatarList.isEmpty()) {
                    final ProfileDataModel profile = avatarFragment.profile;
                    int avatarId = profile.avatar.id;
                    // When the id is Integer.MAX_VALUE, the profile's avatar is replaced by a copy
                    // of the first list entry, and that entry's id becomes the one marked selected
                    // below; this changes the shared profile object itself.
                    if (avatarId == Integer.MAX_VALUE) {
                        // use first available
                        profile.avatar = new AvatarDataModel(avatarList.get(0));
                        avatarId = avatarFragment.profile.avatar.id;
                    }

                    // New AvatarDataModel copies are submitted instead of the observed entries,
                    // each carrying its selected flag; for example, ids 4, 7 and 9 with avatarId 7
                    // give flags false, true and false.
                    final List<AvatarDataModel> targetList = new ArrayList<>();
                    for (AvatarDataModel av : avatarList) {
                        boolean selected = (av.id == avatarId);
                        targetList.add(new AvatarDataModel(av.url, av.id, selected));
                    }
                    avatarFragment.avatarAdapter.submitList(targetList, avatarFragment.profileListener);
                } else {
                    // Null or empty input clears the adapter by submitting null.
                    avatarFragment.avatarAdapter.submitList(null);
                }
                return;



            
            
            case 2:
                final List suggestions = (List) input;
                final SearchFragment searchFragment = (SearchFragment) obj;
                // gridUpToSuggestions is set only when the fragment's root view is a
                // SearchLayoutTv, and is true only for a non-empty list.
                View searchBox = searchFragment.getView();
                if (searchBox instanceof SearchLayoutTv) {
                    ((SearchLayoutTv) searchBox).gridUpToSuggestions = (suggestions != null ? suggestions.size() > 0 : false);
                }
                if (suggestions == null) {
                    searchFragment.suggestionAdapter.submitList(null);
                } else if (suggestions.size() > 3){
                    searchFragment.suggestionAdapter.submitList(suggestions.subList(0, 3));
                } else {
                    searchFragment.suggestionAdapter.submitList(suggestions);
                }
                return;
              
              
              
              
            case 3:
                final Boolean unlockedPhone = (Boolean) input;
                final MainActivity mActivityPhone = (MainActivity) obj;
                // Only FALSE acts; TRUE leaves the screen as it is.
                if (unlockedPhone.equals(Boolean.FALSE)) {
                    // At STARTED or RESUMED the activity navigates to login, unless the login
                    // graph is already on the back stack, which keeps a second login from
                    // stacking. Below STARTED the activity is finished instead.
                    if (mActivityPhone.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                        if (mActivityPhone.navController != null && !CoreUtils.hasDestinationInStack(mActivityPhone.navController, R.id.login_nav_graph)) {
                            mActivityPhone.navController.navigate(R.id.action_top_to_login, null, null);
                        }
                    } else {

                        mActivityPhone.finish();
                    }
                }
                return;

            
            
            case 4:
                final Boolean unlockedTV = (Boolean) input;
                final MainActivityTv mActivityTV = (MainActivityTv) obj;
                if (unlockedTV.equals(Boolean.FALSE)) {
                    // Follows the same rule as the phone activity, but navigation goes through
                    // MainActivityTv.navigateTo instead of calling the nav controller directly.
                    if (mActivityTV.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                        if (mActivityTV.navController != null && !CoreUtils.hasDestinationInStack(mActivityTV.navController, R.id.login_nav_graph)) {
                            mActivityTV.navigateTo(R.id.action_top_to_login);
                        }
                    } else {
                        mActivityTV.finish();
                    }
                }
                return;

            
            
            case 5:
                final Boolean unmuted = (Boolean) input;
                final TilePlayerViewController playerViewController = (TilePlayerViewController) obj;
                // The icons are left alone while a playback is pending. Otherwise the mute state
                // is shown only when the application has a current item. With no current item,
                // both icons are hidden with INVISIBLE, which keeps their layout space.
                if (playerViewController.pendingPlayback == null) {
                    if (CoreApplication.instance.hasCurrentItem()) {
                        playerViewController.updateMuteIcons(unmuted);
                    } else {
                        if (playerViewController.mute != null) playerViewController.mute.setVisibility(View.INVISIBLE);
                        if (playerViewController.unmute != null) playerViewController.unmute.setVisibility(View.INVISIBLE);
                    }
                }
                return;

              
              
            case 6:
                final Boolean onFirst = (Boolean) input;
                final AppsFragment appsFragment = (AppsFragment) obj;
                // One flag drives both views: true shows the content and the footer, and false
                // removes both from layout with GONE.
                appsFragment.contentView.setVisibility(onFirst ? View.VISIBLE : View.GONE);
                appsFragment.footerView.setVisibility(onFirst ? View.VISIBLE : View.GONE);
                return;

              
              
            case 7:
                final CoreEpgFragment epgFragment = (FourColumnsEpgFragment) obj;
                // The emitted value is ignored. Events refresh only when the channels grid's
                // selected position is a valid adapter index, so a negative position or an index
                // past the last item skips the refresh. The cast requires channelsGrid to be a
                // leanback BaseGridView.
                final int dataChannelIndex = ((BaseGridView) epgFragment.channelsGrid).getSelectedPosition();
                if (dataChannelIndex >= 0 && dataChannelIndex < epgFragment.channelAdapter.getItemCount()) {
                    epgFragment.refreshEventsForChannel();
                }
                return;

              
              
            case 8:
                final MwClientState stateLOGIN = (MwClientState) input;
                // Active states mark the device code as requested and open the profile login
                // screen. IDLE calls popBackStack() on the nav controller. Other inactive states do nothing.
                boolean activeFlagLOGIN = MwUtils.isActiveState(stateLOGIN);
                final DeviceCodeFragment deviceCodeFragment = (DeviceCodeFragment) obj;
                if (activeFlagLOGIN) {
                    // The flag is set before navigating, so it is already true when the profile
                    // login screen opens.
                    deviceCodeFragment.deviceCodeRequested = true;

                    Navigation.findNavController(deviceCodeFragment.getView()).navigate(R.id.profileLoginFragment, null, null);
                } else {
                    if(stateLOGIN == MwClientState.IDLE){
                        Navigation.findNavController(deviceCodeFragment.getView()).popBackStack();
                    }
                }
                return;

              
              
                                           
            case 9:
                final MwClientState stateFAILURE = (MwClientState) input;
                final LoginFailedFragment loginFailedFragment = (LoginFailedFragment) obj;
                // Only FAILED fills in the error. Any other state leaves through the nav
                // controller's popBackStack().
                if (stateFAILURE == MwClientState.FAILED) {
                    final PuzzlewareMW pwMW = CoreApplication.instance.puzzleware;
                    MwLoginError err = pwMW != null ? pwMW.lastError : null;
                    // With no middleware or no recorded error, the code falls back to a new
                    // MwLoginError, whose fields then decide the message below.
                    if (err == null) {
                        err = new MwLoginError();
                    }
                    MwLoginError.ErrType errType = err.errType;
                    MwLoginError.MainCode mainCode = err.mainCode;
                    MwLoginError.ExtraCode extraCode = err.extraCode;
                    
                    // Messages are tested in order. LOGIN with INVALID_GRANT and
                    // INVALID_USER_CREDENTIALS gives the bad user/password text. LOGIN with
                    // INVALID_GRANT or SERVER_ERROR and no extra code gives the bad registration
                    // text. LOGIN with CLIENT_ID_CHANGED gives the changed client id text,
                    // whatever the extra code. Everything else, including any non-LOGIN type,
                    // gives the generic text.
                    int destStringResId;
                    if (errType == MwLoginError.ErrType.LOGIN &&
                        mainCode == MwLoginError.MainCode.INVALID_GRANT &&
                        extraCode == MwLoginError.ExtraCode.INVALID_USER_CREDENTIALS) {
                        destStringResId = R.string.login_failed_text_bad_userpass;
                    } else 
                    if ((errType == MwLoginError.ErrType.LOGIN &&
                         mainCode == MwLoginError.MainCode.INVALID_GRANT &&
                         extraCode == MwLoginError.ExtraCode.NONE) ||
                        (errType == MwLoginError.ErrType.LOGIN &&
                         mainCode == MwLoginError.MainCode.SERVER_ERROR &&
                         extraCode == MwLoginError.ExtraCode.NONE)) {
                        destStringResId = R.string.login_failed_text_bad_registration;
                    } else
                    if (errType == MwLoginError.ErrType.LOGIN &&
                        mainCode == MwLoginError.MainCode.CLIENT_ID_CHANGED) {
                        destStringResId = R.string.login_failed_text_changed_clientid;
                    } else {
                        destStringResId = R.string.login_failed_text_generic;
                    }

                    // The string resource is parsed as HTML in legacy mode, so markup in the text
                    // is rendered as styling.
                    loginFailedFragment.errorText.setText(HtmlCompat.fromHtml(loginFailedFragment.getContext().getString(destStringResId), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // Shows the packed code as eight zero-padded lowercase hex digits, formatted
                    // with Locale.ROOT. A packed code of 255 prints 0x000000ff, and -1 prints its
                    // two's complement, 0xffffffff.
                    loginFailedFragment.errorCodeText.setText(String.format(Locale.ROOT, "0x%08x", err.packedCode()));
                    // The forgot button appears only for the bad user/password case, and only if
                    // the layout has one; nothing here hides it again.
                    if (loginFailedFragment.forgotButton != null &&
                        errType == MwLoginError.ErrType.LOGIN &&
                        mainCode == MwLoginError.MainCode.INVALID_GRANT &&
                        extraCode == MwLoginError.ExtraCode.INVALID_USER_CREDENTIALS) {
                        loginFailedFragment.forgotButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Navigation.findNavController(loginFailedFragment.getView()).popBackStack();
                }
                return;

              
              
            case 10:
                final Pair netState = (Pair) input;
                final NetWaitFragment netWaitFragment = (NetWaitFragment) obj;
                
                // Only the pair's first element is checked, compared by identity with CONNECTED;
                // any other state keeps the wait screen where it is.
                if (netState.first == NetStateMon.State.CONNECTED) {
                    netWaitFragment.navigateToLoggingIn();
                }
                return;

              
              
            
            case 11:
                final List<ChannelDataModel> channels = (List<ChannelDataModel>) input;
                final CoreMosaicChannelsFragment mosaicChannelsFragment = (CoreMosaicChannelsFragment) obj;
                if (channels != null && !channels.isEmpty()) {
                    // Each channel goes through the ChannelDataModel copy constructor, so the
                    // adapter receives new objects instead of the observed list's entries.
                    final List<ChannelDataModel> targetList = new ArrayList<>();
                    for (ChannelDataModel ch : channels) {
                        targetList.add(new ChannelDataModel(ch));
                    }
                    mosaicChannelsFragment.adapter.submitList(targetList);
                } else {
                    // Null or empty input clears the adapter.
                    mosaicChannelsFragment.adapter.submitList(null);
                }
                return;

              
              
              
            case 12:
                final List<ChannelDataModel> manualChannels = (List<ChannelDataModel>) input;
                final CoreProductGroupsFragment groupsFragment = (CoreProductGroupsFragment) obj;

    
                final List<ProductChannelDataModel> prodChannels = new ArrayList<>();
                // The list is iterated directly, so it must not be null. A channel is kept only if
                // it is enabled and allowed by content access control; disabled channels skip the
                // access check.
                for (ChannelDataModel cd : manualChannels) {
                    if (cd.enabled) {
                        if (!CoreApplication.instance.contentAccessControl.isAllowed(new PlayableItemDataModel(cd))) {
                            continue;
                        }
                        // The first primary and secondary names are passed after the channel name,
                        // or null when the matching list is empty.
                        String capt = cd.primaryNames.isEmpty() ? null : (String) cd.primaryNames.get(0);
                        String no = cd.secondaryNames.isEmpty() ? null : (String) cd.secondaryNames.get(0);
                        ProductChannelDataModel pch = new ProductChannelDataModel(cd.id,
                                cd.name, null, capt, no, null);
                        // Subscription state is set after construction, because the constructor
                        // call shown does not take it.
                        pch.mSubscribed = cd.subscribed;
                        prodChannels.add(pch);
                    }
                }

                // With no kept channels, the header group is removed. Otherwise a group with id
                // Long.MAX_VALUE and the localized manual-channels title holds a copy of the list.
                // Both paths call updateGroupList.
                if (prodChannels.isEmpty()) {
                    groupsFragment.headerGroup = null;
                    groupsFragment.updateGroupList();
                } else {
                    final String hdr = groupsFragment.getContext().getString(R.string.product_group_manual_channels);
                    groupsFragment.headerGroup = new ProductGroupDataModel(Long.MAX_VALUE, hdr, null, new ArrayList<>(prodChannels));
                    groupsFragment.updateGroupList();
                }

                return;

              
              
              
            case 13:
                final List<ProfileDataModel> profileList = (List<ProfileDataModel>) input;
                ((BaseProfileSelectionFragment) obj).setProfiles(profileList);
                return;

                       
              
              
              
              
            case 14:
                final Boolean lockSettings = (Boolean) input;
                final CoreTopSettingsFragment topSettingsFragment = (CoreTopSettingsFragment) obj;
                // The lock flag is handed to buildTopMenu on every change.
                topSettingsFragment.buildTopMenu(lockSettings);
                return;

                       
              
              
            default:    
                final Boolean muted = (Boolean) input;
                final DranotoAdapter.DranotoViewHolder viewHolder = (DranotoAdapter.DranotoViewHolder) obj;
                // The icons are looked up by id on the holder's item view, and either may be
                // absent. Muted shows the unmute icon and hides the mute icon; unmuted does the
                // reverse.
                final View muteIconView = viewHolder.itemView.findViewById(R.id.muteIcon);
                if (muteIconView != null) {
                    muteIconView.setVisibility(muted ? View.GONE : View.VISIBLE);
                }
                final View unmuteIconView = viewHolder.itemView.findViewById(R.id.unmuteIcon);
                if (unmuteIconView != null) {
                    unmuteIconView.setVisibility(muted ? View.VISIBLE : View.GONE);
                }
                return;




            
            
            
            
            
        }
    }
}
