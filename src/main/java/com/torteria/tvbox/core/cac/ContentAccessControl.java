package com.torteria.tvbox.core.cac;

import app.analytics.events.RunnableDispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import java.util.LinkedHashMap;

import mv.medianet.app.android.R;

public class ContentAccessControl
{
    public final ProfileManager profileManager;

    //Partial statuses used for computing the global status
    public enum PinLockStatus { NEEDS_PIN, NEEDS_CONFIRMATION, UNLOCKED };
    public enum ParentalControlStatus { NOT_BLOCKED, OVER_AGE_LIMIT, SENSITIVE }
    public enum SubscriptionControlStatus { NOT_BLOCKED, PREVIEW_ONLY, NOT_PURCHASED }

    //Global status for the purpose of access control and playback
    public enum LockStatus
    {
        BLOCKED,                //content is over the age limit
        NEEDS_PIN,              //Parent PIN is needed for unlocking parental control
        NEEDS_CONFIRMATION,     //user confirmation is needed for unlocking parental control (no Parent PIN set)
        NEEDS_PURCHASE,         //subscription or VOD purchase is needed for unlocking access
        UNLOCKED,               //content is available for playback
        UNKNOWN                 //item is invalid (null) or has no playable content
    }

    public long lastActivityTime = 0;                  //timestamp (ms) from which the purchase preview period is measured

    public ContentAccessControl(ProfileManager profileManager)
    {
        this.profileManager = profileManager;
    }

    //**************************************************************************************************************************************
    // Public API: Shared methods
    //**************************************************************************************************************************************

    public static String maskText(String text, LockStatus lockStatus, Context ctx)
    {
        // A null text stays null. PIN and confirmation locks use the locked mask, and BLOCKED uses
        // the blocked mask.
        if(text == null)
            return null;

        if(!isLocked(lockStatus))
            return text;

        return (lockStatus == LockStatus.NEEDS_PIN || lockStatus == LockStatus.NEEDS_CONFIRMATION ? ctx.getString(R.string.parental_locked_string_mask) : ctx.getString(R.string.parental_blocked_string_mask));
    }

    public static boolean isLocked(LockStatus lockStatus)
    {
        // Only BLOCKED, NEEDS_PIN and NEEDS_CONFIRMATION count as locked, so NEEDS_PURCHASE
        // content is never masked.
        return (lockStatus != LockStatus.NEEDS_PURCHASE && lockStatus != LockStatus.UNLOCKED && lockStatus != LockStatus.UNKNOWN);
    }

    //**************************************************************************************************************************************
    // Lock status
    //**************************************************************************************************************************************

    /**
     * Retrieves the lock status for an item without a specific playback time and without relocking or purchase checks.
     * @param item a playable item
     * @return a {@link LockStatus} constant that determines which steps are needed (if any) before the item can be viewed
     */
    public final LockStatus getLockStatus(PlayableItemDataModel item)
    {
        // With allowRelock false the purchase check always yields PREVIEW_ONLY, so this can never
        // return NEEDS_PURCHASE.
        return computeLockStatus(item, Long.MAX_VALUE, false);
    }

    /**
     * Computes the lock status for a playable item at a certain preview/playback time.
     * @param item the item to check
     * @param time the time (preview or playback) at which to check for lock status
     * @param allowRelock if true, the relock timer is restarted for restricted content and the purchase state is checked
     * @return a status that determines whether the user can watch the item or what steps are needed (if any) before the item can be viewed
     */
    public final LockStatus computeLockStatus(PlayableItemDataModel item, long time, boolean allowRelock)
    {
        //check for invalid item (null)
        if(item == null)
            return LockStatus.UNKNOWN;

        final CoreApplication app = CoreApplication.instance;

        if(item.hasPlayableContent())
        {
            //check for low-level tile lock status (channel tile)

            final ChannelDataModel channel = app.getChannelOf(item);
            // Items with a channel look up the EPG entry airing at the given time; other items use
            // their own EPG entry.
            final EpgDataModel epg = (item.hasChannel() ? app.findEpgForChannel(channel, time) : app.getEpgFor(item));
            final ParentalControlStatus parentalStatus = resolveParentalStatus(channel, epg);            //age rating of the channel and its EPG entry

            // This runs before the OVER_AGE_LIMIT return, so an active unlock is extended even
            // when the item ends up BLOCKED.
            if(allowRelock && parentalStatus != ParentalControlStatus.NOT_BLOCKED && ((Boolean) unlockedState.getValue()).booleanValue())
                unlockTemporarily();                                                                    //restart the relock timer while restricted content is being accessed

            //return correct status if the item is blocked by any parental control
            if(parentalStatus == ParentalControlStatus.OVER_AGE_LIMIT)
                return LockStatus.BLOCKED;

            // Parental checks come first, so a parental lock always takes precedence over a
            // purchase lock.
            final PinLockStatus pinLockStatus = getPinLockStatus();

            if(parentalStatus == ParentalControlStatus.SENSITIVE)
            {
                if(pinLockStatus == PinLockStatus.NEEDS_PIN)
                    return LockStatus.NEEDS_PIN;

                if(pinLockStatus == PinLockStatus.NEEDS_CONFIRMATION)
                    return LockStatus.NEEDS_CONFIRMATION;
            }

            //check for purchase lock (no channel override and the preview period has expired) only when allowRelock is set
            final SubscriptionControlStatus subscriptionStatus = (allowRelock == false || getChannelOverride(channel) || lastActivityTime == 0 || System.currentTimeMillis() <= lastActivityTime + 30000 ? SubscriptionControlStatus.PREVIEW_ONLY : SubscriptionControlStatus.NOT_PURCHASED);

            // PREVIEW_ONLY falls through to UNLOCKED. Example: lastActivityTime 100000 stays
            // unlocked until 130000 ms and needs purchase from 130001 ms, unless a channel
            // override applies.
            if(subscriptionStatus == SubscriptionControlStatus.NOT_PURCHASED)
                return LockStatus.NEEDS_PURCHASE;

            //if all checks have completed successfully, return the unlocked status
            return LockStatus.UNLOCKED;
        }
        else if(item.hasVodItem() || item.hasRecording() || item.hasTrailer())
        {
            //check for VOD tile lock status (VOD item)

            final ParentalControlStatus parentalStatus = parentalStatusForAge(app.getItemMetadata(item).ageRating);   //age rating from the item's metadata

            // This runs before the OVER_AGE_LIMIT return, so an active unlock is extended even
            // when the item ends up BLOCKED.
            if(allowRelock && parentalStatus != ParentalControlStatus.NOT_BLOCKED && ((Boolean) unlockedState.getValue()).booleanValue())
                unlockTemporarily();                                                                    //restart the relock timer while restricted content is being accessed

            //return correct status if the item is blocked by any parental control
            if(parentalStatus == ParentalControlStatus.OVER_AGE_LIMIT)
                return LockStatus.BLOCKED;

            final PinLockStatus pinLockStatus = getPinLockStatus();

            if(parentalStatus == ParentalControlStatus.SENSITIVE)
            {
                if(pinLockStatus == PinLockStatus.NEEDS_PIN)
                    return LockStatus.NEEDS_PIN;

                if(pinLockStatus == PinLockStatus.NEEDS_CONFIRMATION)
                    return LockStatus.NEEDS_CONFIRMATION;
            }

            //check for purchase lock (VOD not allowed and the preview period has expired) - applies only to VOD items
            final SubscriptionControlStatus subscriptionStatus = (allowRelock == false || !item.hasVodItem() || lastActivityTime == 0 || isVodAllowed(item.vodItem) || System.currentTimeMillis() <= lastActivityTime + 30000 ? SubscriptionControlStatus.PREVIEW_ONLY : SubscriptionControlStatus.NOT_PURCHASED);

            // Only VOD items can need a purchase here; recordings and trailers always pass this
            // check.
            if(subscriptionStatus == SubscriptionControlStatus.NOT_PURCHASED)
                return LockStatus.NEEDS_PURCHASE;

            //if all checks have completed successfully, return the unlocked status
            return LockStatus.UNLOCKED;
        }
        else
        {
            //return the unknown status for items without playable content
            return LockStatus.UNKNOWN;
        }
    }

    //**************************************************************************************************************************************
    // Parental control lock status
    //**************************************************************************************************************************************

    /**
     * Given an age rating, this method determines the parental control status for the active profile.
     * @param ageRating an age rating
     * @return the parental control status for the given age rating
     */

    public final ParentalControlStatus parentalStatusForAge(int ageRating)
    {
        // Zero or negative ratings are treated as unrated and never blocked.
        if(ageRating <= 0)
            return ParentalControlStatus.NOT_BLOCKED;                       //no age rating at all

        int ageLimit = profileManager.getActiveProfile().age;

        // A profile without a positive age limit is treated as a limit of 18.
        if(ageLimit <= 0)
            ageLimit = 18;

        // With a limit of 18 or more, an over-limit rating asks for a PIN or confirmation; with a
        // lower limit it is blocked outright. Example: limit 12 and rating 16 gives
        // OVER_AGE_LIMIT.
        if(ageRating > ageLimit)
            return (ageLimit >= 18 || ageLimit <= 0 ? ParentalControlStatus.SENSITIVE : ParentalControlStatus.OVER_AGE_LIMIT);

        return ParentalControlStatus.NOT_BLOCKED;
    }

    /**
     * Determines the parental unlock status for a channel and its epg item, returning the stricter of both.
     * @param channel a channel
     * @param epg the epg item to check (may be null)
     * @return the parental lock status (ParentalControlStatus.NOT_BLOCKED if no problems)
     */

    public final ParentalControlStatus resolveParentalStatus(ChannelDataModel channel, EpgDataModel epg)
    {
        // The channel's priority field is used as its age rating; channel must not be null.
        final ParentalControlStatus channelStatus = parentalStatusForAge(channel.priority);

        if(epg == null)
            return channelStatus;
        else
        {
            final ParentalControlStatus epgStatus = parentalStatusForAge(epg.metadata.ageRating);

            // The winner follows the declared enum order NOT_BLOCKED, OVER_AGE_LIMIT, SENSITIVE,
            // so SENSITIVE wins over OVER_AGE_LIMIT.
            return (epgStatus.ordinal() > channelStatus.ordinal() ? epgStatus : channelStatus);
        }
    }

    //**************************************************************************************************************************************
    // Pin Locking and unlocking
    //**************************************************************************************************************************************

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * It starts as FALSE and is cast to Boolean and unboxed on every read, so it must never hold
     * null.
     */
    public final MutableLiveData unlockedState = new MutableLiveData(Boolean.FALSE);
    public final RunnableDispatcher relockTask = new RunnableDispatcher(this, 20);
    public long pendingTimestamp = 0;

    public final PinLockStatus getPinLockStatus()
    {
        final long currentTimestamp = System.currentTimeMillis();
        final String parentPin = profileManager.getActiveProfile().pin;
        // TextUtils.isEmpty treats null and "" alike, so a profile without a parent PIN gets
        // NEEDS_CONFIRMATION instead of NEEDS_PIN.
        final boolean adultsOnly = TextUtils.isEmpty(profileManager.getActiveProfile().pin);

        // While unlocked, both PIN and confirmation are skipped.
        if(((Boolean) unlockedState.getValue()).booleanValue())
        {
            //Pin locking has been temporarily circumvented

            return PinLockStatus.UNLOCKED;
        }

        return (adultsOnly == false ? PinLockStatus.NEEDS_PIN : PinLockStatus.NEEDS_CONFIRMATION);
    }

    /**
     * Marks parental control as unlocked and (re)starts the relock timer.
     */

    public final void unlockTemporarily()
    {
        // Removing first keeps at most one relockTask pending. Each call moves it to 180000 ms (3
        // minutes) from now on the main thread.
        handler.removeCallbacks(relockTask);
        handler.postDelayed(relockTask, 180000);

        setUnlocked(true);
    }

    /**
     * Updates the unlocked state for parental control if it has changed.
     */

    public final void setUnlocked(boolean value)
    {
        // An unchanged value leaves unlockedState untouched.
        if(value != ((Boolean) unlockedState.getValue()).booleanValue())
            unlockedState.setValue(value);
    }

    //**************************************************************************************************************************************
    // Purchase locking and unlocking
    //**************************************************************************************************************************************

    public final LinkedHashMap overrides = new LinkedHashMap();

    //Methods for reading access overrides
    public final Boolean getChannelOverride(ChannelDataModel channel)
    {
        // A null channel is never allowed.
        if(channel == null)
            return Boolean.FALSE;

        Boolean value = findOverride(SubscriptionOverride.ContentType.CHANNEL, channel.id);

        // An explicit override wins; otherwise the channel's hidden flag is the default.
        return (value != null ? value.booleanValue() : channel.subscribed);
    }

    public final boolean isVodAllowed(VodItemDataModel vodItem)
    {
        if(vodItem == null)
            return false;

        SubscriptionOverride.ContentType type = null;
        long rating = Long.MIN_VALUE;

        // S_VOD overrides are keyed by the item's rating and T_VOD overrides by its refId.
        if(vodItem.type == VodItemDataModel.Type.S_VOD)
        {
            type = SubscriptionOverride.ContentType.S_VOD;
            rating = vodItem.rating;
        }
        else if(vodItem.type == VodItemDataModel.Type.T_VOD)
        {
            type = SubscriptionOverride.ContentType.T_VOD;
            rating = vodItem.refId;
        }

        Boolean value = findOverride(type, rating);

        // Without an override, the item's rentable flag decides.
        return (value != null ? value.booleanValue() : vodItem.rentable);
    }

    /** looks for an override matching the given type and id and returns its value **/
    public final Boolean findOverride(SubscriptionOverride.ContentType type, long id)
    {
        // The temporary instance is built only to produce the lookup key. Its allowed value plays
        // no part in the lookup.
        SubscriptionOverride temp = new SubscriptionOverride(type, id, false);
        SubscriptionOverride o = (SubscriptionOverride) overrides.get(temp.getKey());

        // Null means no override exists, which lets callers fall back to their defaults.
        return (o == null ? null : o.allowed);
    }

    public final boolean isAllowed(PlayableItemDataModel item)
    {
        // The item must not be null.
        if(item.hasPlayableContent())
        {
            ChannelDataModel channel = CoreApplication.instance.getChannelOf(item);

            return getChannelOverride(channel).booleanValue();
        }
        else if(item.hasVodItem())
            return isVodAllowed(item.vodItem);

        // Items with neither playable content nor a VOD item are always allowed.
        return true;
    }

    /**
     * Checks if archive is available for a given EPG item, ensuring its channel is allowed, the item isn't over the age limit and, once aired, it is still within the channel's archive period (when archives are enabled for the user).
     * @param epg the EPG item
     * @return true if the archive is available, false otherwise
     */

    public final boolean isArchiveAvailable(EpgDataModel epg)
    {
        if(epg == null)
            return false;

        final ChannelDataModel channel = CoreApplication.instance.findChannel(epg.channelId);

        if(channel == null)
            return false;

        //return true if an aired EPG item is still within the archive period and no parental control setting is preventing us to view it
        if(epg.live && getChannelOverride(channel).booleanValue())
        {
            long currentTime = System.currentTimeMillis();

            // Items that have not started yet skip the archive-period check.
            if(epg.startTime < currentTime)
            {
                final PuzzlewareMW middleware = CoreApplication.instance.puzzleware;
                final RemoteAPI.PuzzlewareUserData userData = (middleware != null ? middleware.userData : null);

                // channel.index is compared against elapsed milliseconds. When the user's archives
                // flag is off, or no user data exists, the limit is 0, so any started item is
                // rejected. Example: started 7200000 ms ago with an index of 3600000 gives false.
                if(currentTime - epg.startTime >= (userData != null && userData.archivesFlag ? channel.index : 0))
                    return false;
            }

            // SENSITIVE content stays available here. Only OVER_AGE_LIMIT removes the archive.
            if(resolveParentalStatus(channel, epg) == ParentalControlStatus.OVER_AGE_LIMIT)
                return false;

            return true;
        }

        return false;
    }
}
