package com.torteria.tvbox.core.profiles;

import androidx.lifecycle.MutableLiveData;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.PuzzlewareStatsSender;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

public class ProfileManager
{
	public final ReentrantLock lock = new ReentrantLock();
	/** User profile data */
	public ProfileDataModel activeProfile = null;
	public ProfileDataModel pendingProfile = null;
	public boolean initialized = false;
	/** True while a profile is being created or edited */
	public boolean editing = false;
	// This is our live data for profiles.
	public final MutableLiveData<List<ProfileDataModel>> profilesData = new MutableLiveData<>();
	public final MutableLiveData selectedProfileData = new MutableLiveData<>();
	public final MutableLiveData<Boolean> hasActiveProfile = new MutableLiveData<>();

	/**
	 * Profile change listener
	 */
	public interface Listener { }
	/** Registered listeners */
	public final ArrayList<Listener> listeners = new ArrayList<>();

	/**
	 * Get active profile
	 * @return current active profile
	 */
	public final ProfileDataModel getActiveProfile()
	{
		lock.lock();
		ProfileDataModel active = activeProfile;
		if(activeProfile == null)
			active = new ProfileDataModel();
		lock.unlock();
		return active;
	}

	/**
	 * Is user logged in?
	 * @return True if user is logged in current profile
	 */
	public final boolean isProfileSelected()
	{
		lock.lock();
		boolean profileSelected = activeProfile != null;
		lock.unlock();
		return profileSelected;
	}

	/**
	 * Set active profile
	 * @param profileData Data about active profile
	 */
	public final void setActiveProfile(ProfileDataModel profileData)
	{
		lock.lock();
		this.activeProfile = profileData;
		lock.unlock();

		// update listeners
		for(Listener listener : listeners)
		{
			CoreApplication app = (CoreApplication) listener;
			app.lastChannel = null;

			if(profileData == null)
			{
				// clean user specific data
				app.resetData(false);
				// profile readiness (hasActiveProfile) is published at the end
				PuzzlewareMW puzzleware = app.puzzleware;
				puzzleware.profileId = -1;
				puzzleware.setChannelsVersion(0);
				puzzleware.handler.removeCallbacks(puzzleware.refreshTask);
				puzzleware.setVodVersion(0);
				puzzleware.setRecordingsVersion(0);
				puzzleware.setFavoritesVersion(0);

				// cancel sending stats messages
				Stats statsData = app.stats;
				if(statsData != null)
				{
					statsData.handler.removeCallbacks(statsData.flusher);
					PuzzlewareStatsSender sender = statsData.sender;
					Call call = sender.call;
					if(call != null)
					{
						call.cancel();
						sender.call = null;
					}
					statsData.buffer.clear();
				}
			}
			else
			{
				// start profile specific operations on MW
				// remember which profile is active
				PuzzlewareMW puzzleware = app.puzzleware;
				puzzleware.profileId = profileData.profileId;
				puzzleware.setChannelsVersion(0);
				puzzleware.handler.removeCallbacks(puzzleware.refreshTask);
				puzzleware.setVodVersion(0);
				puzzleware.setRecordingsVersion(0);
				puzzleware.setFavoritesVersion(0);

				PCSettingsStorage settingsStorage = app.settings.storage;
				if(settingsStorage.getInt("lastProfile", -1) != profileData.profileId)
					settingsStorage.put(profileData.profileId, "lastProfile");

				// turn on audio
				if(CoreUtils.isTvDevice())
				{
					app.setMuted(false);
				}
				else
				{
					app.setMuted(false);
				}
			}

			// lock content apps access
			ContentAccessControl contentAccessControl = app.contentAccessControl;
			contentAccessControl.pendingTimestamp = 0;
			contentAccessControl.handler.removeCallbacks(contentAccessControl.relockTask);
			contentAccessControl.setUnlocked(false);

			// clear previous subscription overrides
			app.contentAccessControl.overrides.values().removeIf(override -> ((SubscriptionOverride) override).contentType == SubscriptionOverride.ContentType.S_VOD);
			app.contentAccessControl.overrides.values().removeIf(override -> ((SubscriptionOverride) override).contentType == SubscriptionOverride.ContentType.T_VOD);
			app.refreshFilteredLists();

			// send hello message for the new profile
			if(profileData != null && app.stats != null)
			{
				app.stats.handler.postDelayed(app.stats.flusher, 300000);
				app.stats.track(new StatsMessages.HelloMessage(BaseAppConfig.getDeviceType(),
						"8.04.0",
						profileData.sortOrder, profileData.profileId));
			}

		}


		// if changed profile availability state then update live data
		// this is needed to be able to detect if profile was just selected
		// or if it was unselected and no longer available
		if(!Objects.equals(hasActiveProfile.getValue(), profileData != null))
			hasActiveProfile.setValue(profileData != null);
	}
}
