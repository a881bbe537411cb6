/*
 * Handles the account's services, subscriptions, profiles and programme reminders, each method
 * building one SDP query with URIBuilder and reading the answer through BasicDAO loaders.
 * Subscribe and unsubscribe share one helper that repacks the BasicResponse as a
 * SubscriptionResponse. Create and update share one helper that sends the same profile fields. The
 * single-id reminder methods wrap the id in a list and call the list forms, so both reach the same
 * endpoint.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;
import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

/**
 * Services, subscriptions, profiles and reminders of the account.
 */
public class UserServicesDAO extends BasicDAO implements IUserServicesDAO {
    public UserServicesDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<Service> getServices() throws SdpException {
        // Adds the current language from getLanguage as lang.
        return loadList(new URIBuilder("services/list").addParameter("lang", getLanguage()), Service.class);
    }

    @Override
    public List<SubscribeOption> getServiceSubscribeOptions(Long serviceId) throws SdpException {
        // Fills in the current language and delegates to the two-argument form below.
        return getServiceSubscribeOptions(serviceId, getLanguage());
    }

    @Override
    public List<SubscribeOption> getServiceSubscribeOptions(Long serviceId, Language lang) throws SdpException {
        // The caller's lang is sent instead of getLanguage, so an explicit language overrides the
        // default.
        URIBuilder uriBuilder = new URIBuilder("services/subscribe_options");
        uriBuilder.addParameter("serviceId", serviceId);
        uriBuilder.addParameter("lang", lang);
        return loadList(uriBuilder, SubscribeOption.class);
    }

    /** Billing decides; an unpaid subscription is refused with SdpException. */
    @Override
    public SubscriptionResponse subscribe(Integer serviceId, Integer optionId, Boolean removePrevious) throws SdpException {
        return subscription("services/subscribe", serviceId, optionId, removePrevious);
    }

    @Override
    public SubscriptionResponse unsubscribe(Integer serviceId, Integer optionId, Boolean removePrevious) throws SdpException {
        return subscription("services/unsubscribe", serviceId, optionId, removePrevious);
    }

    /**
     * Builds a new SubscriptionResponse and copies only the code and message of the BasicResponse
     * into it; any other field stays at its default.
     */
    private SubscriptionResponse subscription(String path, Integer serviceId, Integer optionId, Boolean removePrevious) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder(path);
        uriBuilder.addParameter("serviceId", serviceId);
        uriBuilder.addParameter("optionId", optionId);
        uriBuilder.addParameter("removePrevious", removePrevious);
        BasicResponse response = loadResponse(uriBuilder);
        SubscriptionResponse result = new SubscriptionResponse();
        result.setCode(response.getCode());
        result.setMessage(response.getMessage());
        return result;
    }

    @Override
    public Long createProfile(Profile profile) throws SdpException {
        // The create query carries the profile fields but no id; the SDP's answer is read as a
        // Profile.
        Profile created = loadSingle(profileParameters(new URIBuilder("profiles/create"), profile), Profile.class);
        // Returns only the new id, or null when loadSingle gives no profile.
        return created != null ? created.getId() : null;
    }

    @Override
    public BasicResponse deleteProfile(Long profileId) throws SdpException {
        return loadResponse(new URIBuilder("profiles/delete").addParameter("id", profileId));
    }

    @Override
    public BasicResponse updateProfile(Profile profile) throws SdpException {
        // The id is added first, then the same six fields that create sends, so update needs
        // profile.getId() set.
        return loadResponse(profileParameters(new URIBuilder("profiles/update").addParameter("id", profile.getId()), profile));
    }

    /**
     * Shared by create and update, so adding or removing a field here changes both queries.
     */
    private static URIBuilder profileParameters(URIBuilder uriBuilder, Profile profile) {
        uriBuilder.addParameter("name", profile.getName());
        uriBuilder.addParameter("pin", profile.getPin());
        uriBuilder.addParameter("pinEnable", profile.getPinEnable());
        uriBuilder.addParameter("currentAccessLevelId", profile.getCurrentAccessLevelId());
        uriBuilder.addParameter("vodPurchaseRights", profile.getVodPurchaseRights());
        uriBuilder.addParameter("servicesPurchaseRights", profile.getServicesPurchaseRights());
        return uriBuilder;
    }

    @Override
    public List<Profile> getProfiles() throws SdpException {
        // Sends no language or profile, so the list covers every profile of the account.
        return loadList(new URIBuilder("profiles/list"), Profile.class);
    }

    @Override
    public BasicResponse setCurrentProfile(Long profileId) throws SdpException {
        // Keyed by the profile's id, sent as id.
        return loadResponse(new URIBuilder("profiles/set_current").addParameter("id", profileId));
    }

    @Override
    public BasicResponse createReminder(long profileId, long reminderId) throws SdpException {
        // For example, reminderId 7 becomes the one-element list [7] and is sent through the list
        // form.
        return createReminder(profileId, ListUtils.toList(reminderId));
    }

    @Override
    public BasicResponse createReminder(long profileId, List<Long> reminderIds) throws SdpException {
        // The whole list of programme ids goes as the single id parameter, together with
        // profileId.
        return loadResponse(new URIBuilder("reminders/create").addParameter("profileId", profileId).addParameter("id", reminderIds));
    }

    @Override
    public BasicResponse deleteReminder(long profileId, List<Long> reminderItemIds) throws SdpException {
        // Mirrors createReminder: same parameter names, with the delete endpoint.
        return loadResponse(new URIBuilder("reminders/delete").addParameter("profileId", profileId).addParameter("id", reminderItemIds));
    }

    @Override
    public BasicResponse deleteReminder(long profileId, long reminderId) throws SdpException {
        // Wraps the one id in a list, as createReminder does, so both forms reach
        // reminders/delete.
        return deleteReminder(profileId, ListUtils.toList(reminderId));
    }

    /** Ids of the programmes the profile set reminders for. */
    public List<Long> getReminders(Long profileId) throws SdpException {
        return loadList(new URIBuilder("reminders/list").addParameter("profileId", profileId), Long.class);
    }
}
