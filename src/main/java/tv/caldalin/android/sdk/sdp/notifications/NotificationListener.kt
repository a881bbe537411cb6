package tv.caldalin.android.sdk.sdp.notifications

import tv.caldalin.android.sdk.sdp.objects.SdpNotification
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState

/**
 * Class NotificationListener is used to receive different kind of notifications from push messages server.
 */
interface NotificationListener {

    /**
     * Called when a ShowMessage push notification arrived.
     *
     * @param message Message to be showed.
     */
    fun onShowMessage(message: String?)

    /**
     * Gets a numeric id instead of the text that onShowMessage receives; the id is non-nullable,
     * so a missing id never reaches this method.
     */
    fun onShowMessageById(id: Long)

    /**
     * Called when a ShowEmergencyMessage push notification arrived.
     *
     * @param message Message to be showed.
     */
    fun onShowEmergencyMessage(message: String?)

    /**
     * Called when a ProductOfferChange push notification arrived.
     *
     * @param newProductOffer
     */
    fun onChangeProductOffer(newProductOffer: String?)

    /**
     * Called when a DisableContent push notification arrived.
     */
    fun onDisableContent()

    /**
     * Called when a UpdateStatus push notification arrived.
     *
     * @param state
     */
    fun onUpdateStatus(state: ServiceAccountState?)

    /**
     * Like the other reload callbacks without parameters, this one carries no payload, so the
     * implementation must fetch whatever it reloads by itself.
     */
    fun onReloadProductOffer()

    /**
     * Takes no arguments, so nothing says which channels changed.
     */
    fun onReloadChannels()

    /**
     * Separate from onReloadChannels, and it also takes no arguments.
     */
    fun onReloadModifyChannels()

    /**
     * No payload is passed, so the implementation must obtain the services itself.
     */
    fun onReloadServices()

    /**
     * Called when a ChannelViewBan push notification arrived.
     *
     * @param channel
     * @param seconds
     */
    fun onChannelViewBan(channel: String?, seconds: String?)

    /**
     * Called when a ProfileSync push notification arrived.
     */
    fun onProfileSync()

    /**
     * Called when purchased VOD content needs to be synchronized.
     */
    fun onPurchasedVodSync()

    /**
     * Called when a ReloadMediaPosition push notification arrived.
     *
     * @param key    Key
     * @param type   Type
     * @param value  Media position
     * @param action Action
     * @param uid    Id
     */
    fun onReloadMediaPositions(
        key: String?,
        type: String?,
        value: Int?,
        action: String?,
        uid: String?
    )

    /**
     * These three reload callbacks take no arguments, unlike onReloadBookmarks or
     * onReloadMediaPositions, which deliver the changed item's fields.
     */
    fun onReloadFavoriteChannels()
    fun onReloadFavoriteMovies()
    fun onReloadDeviceList()

    /**
     * Called when a ReloadBookmark push notification arrived.
     *
     * @param uuid      Id
     * @param profileId Profile id
     * @param contentId Content id
     * @param type      Bookmark type
     * @param value     Bookmark value
     * @param action    Action
     * @param comment   Comment
     */
    fun onReloadBookmarks(
        uuid: String?,
        profileId: String?,
        contentId: String?,
        type: String?,
        value: String?,
        action: String?,
        comment: String?
    )

    /**
     * Called when a ReloadReminder push notification arrived.
     */
    fun onReloadReminders()

    /**
     * Called when a ReloadAudioPid push notification arrived.
     *
     * @param uid
     * @param profileId
     * @param key
     * @param type
     * @param langCode
     * @param codec
     * @param channel
     * @param name
     * @param extra
     * @param action
     */
    fun onReloadAudioPid(
        uid: String?,
        profileId: String?,
        key: String?,
        type: String?,
        langCode: String?,
        codec: String?,
        channel: String?,
        name: String?,
        extra: String?,
        action: String?
    )

    /**
     * Called when a ReloadSubtitlePid push notification arrived.
     *
     * @param uid       Id
     * @param profileId Profile id
     * @param key       Key
     * @param type      Type
     * @param langCode  Language code
     * @param name      Name
     * @param extra     Extra value
     * @param action    Action
     */
    fun onReloadSubtitlePid(
        uid: String?,
        profileId: String?,
        key: String?,
        type: String?,
        langCode: String?,
        name: String?,
        extra: String?,
        action: String?
    )

    /**
     * Called when a ReloadEpg push notification arrived.
     *
     * @param channelId
     * @param day
     */
    fun onReloadEpgs(channelId: String?, day: String?)

    /**
     * Called when a RecommendationPackage push notification arrived.
     *
     * @param packageId recommendation package id
     */
    fun onRecommendationPackage(packageId: Long?)

    /**
     * Called when a Reboot push notification arrived.
     */
    fun onReboot()

    /**
     * Called when a DeletedFromGroup push notification arrived.
     */
    fun onDeletedFromGroup()

    /**
     * Called when an UpgradeApplication push notification arrived.
     */
    fun onUpgradeApplication()

    /**
     * Called when a ExitUi push notification arrived.
     */
    fun onExitUI()


    /**
     * Called when a RecSeriesError push notification arrived.*/
    fun onRecSeriesError()

    /**
     * Called when a ReloadNPVR push notification arrived.
     */
    fun onReloadNPVR()

    /**
     * Called when an unsupported push notification arrived.
     */
    fun onUnsupportedNotification(sdpNotification: SdpNotification?)

    /**
     * Receives the notification only as its raw string, which may be null; no SdpNotification
     * object is passed.
     */
    fun onFailure(rawNotification: String?)

    /**
     * Called when the quota limit is about to be reached.
     */
    fun onQuotaLimitIsFinishSoon(quotaLimit: String?, quotaUsed: String?, quotaEnabled: String?)

    /**
     * Receives a whole SdpNotification, which may be null, instead of the separate fields that the
     * typed callbacks get.
     */
    fun onNotification(sdpNotification: SdpNotification?)

}
