package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;
import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

/**
 * Services, subscriptions, profiles and reminders. Every method declares SdpException. The
 * reminder methods take primitive long ids, so null ids cannot be passed.
 */
public interface IUserServicesDAO {
    List<Service> getServices() throws SdpException;

    List<SubscribeOption> getServiceSubscribeOptions(Long serviceId) throws SdpException;

    /**
     * Same as getServiceSubscribeOptions(Long), with an explicit response language.
     */
    List<SubscribeOption> getServiceSubscribeOptions(Long serviceId, Language lang) throws SdpException;

    /**
     * Takes Integer ids, while getServiceSubscribeOptions takes a Long serviceId.
     */
    SubscriptionResponse subscribe(Integer serviceId, Integer optionId, Boolean removePrevious) throws SdpException;

    SubscriptionResponse unsubscribe(Integer serviceId, Integer optionId, Boolean removePrevious) throws SdpException;

    /**
     * Returns the id of the new profile.
     */
    Long createProfile(Profile profile) throws SdpException;

    BasicResponse deleteProfile(Long profileId) throws SdpException;

    BasicResponse updateProfile(Profile profile) throws SdpException;

    List<Profile> getProfiles() throws SdpException;

    /**
     * Method to set current profile.
     *
     * @param profileId profile id to make current
     * @return response from SDP
     */
    BasicResponse setCurrentProfile(Long profileId) throws SdpException;

    /**
     * Add single item to reminder.
     *
     * @param profileId   profile id
     * @param reminderId  item id to add
     * @return basic response
     */
    BasicResponse createReminder(long profileId, long reminderId) throws SdpException;

    /**
     * Add collection of items to reminder.
     *
     * @param profileId   profile id
     * @param reminderIds item ids to add
     * @return basic response
     */
    BasicResponse createReminder(long profileId, List<Long> reminderIds) throws SdpException;

    /**
     * Delete collection of items from reminder.
     *
     * @param profileId       profile id
     * @param reminderItemIds item ids to delete
     * @return basic response
     */
    BasicResponse deleteReminder(long profileId, List<Long> reminderItemIds) throws SdpException;

    /**
     * Delete single item from reminder.
     *
     * @param profileId   profile id
     * @param reminderId  item id to delete from reminder
     * @return basic response
     */
    BasicResponse deleteReminder(long profileId, long reminderId) throws SdpException;
}
