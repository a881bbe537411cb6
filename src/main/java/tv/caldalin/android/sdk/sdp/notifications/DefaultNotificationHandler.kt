/*
 * Turns raw notification strings into listener callbacks. handleResponse parses the string and
 * reports it through onNotification. It then posts callNotificationAction to the main looper after
 * an optional random delay taken from the requestDelay parameter. callNotificationAction routes
 * first on commandType and then on commandName to one listener method, passing named parameters.
 * Parse errors and exceptions thrown by callbacks end in onFailure with the original string, and
 * unknown types or names end in onUnsupportedNotification.
 */
package tv.caldalin.android.sdk.sdp.notifications

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import java.util.Random

import tv.caldalin.android.sdk.sdp.internal.parsers.SdpNotificationParser
import tv.caldalin.android.sdk.sdp.objects.SdpNotification

/**
 * The listener gets onNotification on the caller's thread, while the routed callbacks normally
 * arrive later on the main thread.
 */
class DefaultNotificationHandler(private val notificationListener: NotificationListener) :
        NotificationHandler<String> {

    private var LOG_TAG = "notification"

    /**
     * Returns an empty string for empty input and otherwise returns the input, even when parsing
     * or a callback failed.
     */
    override fun handleResponse(notificationString: String): String {
        Log.d(LOG_TAG, notificationString)

        if (TextUtils.isEmpty(notificationString)) return ""

        try {
            val sdpNotification = SdpNotificationParser.parse(notificationString)

            // This runs before any delay, so the listener hears of every parsed notification even
            // if its action later fails or is unsupported.
            notificationListener.onNotification(sdpNotification)

            try {

                val requestDelay = sdpNotification.getIntegerParam("requestDelay")
                // With requestDelay 5, nextInt(5) gives 0 to 4, so the delay is 0 to 4000 ms. A
                // missing or non-positive value means no delay, which also keeps zero away from
                // nextInt, since nextInt throws for a bound of zero.
                val delayMs = if (requestDelay != null && requestDelay > 0) Random().nextInt(requestDelay) * 1000 else 0
                // Even a zero delay is posted rather than run inline, so the action runs later on
                // the main looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    callNotificationAction(sdpNotification, notificationString)
                }, delayMs.toLong())

            } catch (e: NullPointerException) {
                // If reading the delay or posting throws a NullPointerException, the action runs
                // at once on the current thread instead.
                callNotificationAction(sdpNotification, notificationString)
            }

        } catch (e: Exception) {
            // Reached on parse errors, on exceptions from onNotification and on non-null-pointer
            // exceptions while scheduling. Exceptions from the delayed action are caught inside
            // callNotificationAction instead.
            Log.e(LOG_TAG, e.message.orEmpty())

            notificationListener.onFailure(notificationString)
        }
        return notificationString
    }

    private fun callNotificationAction(sdpNotification: SdpNotification, notificationString: String) {
        // Command types are compared as exact, case-sensitive strings; any other type falls
        // through to onUnsupportedNotification at the end.
        try {
            // Control
            if (sdpNotification.commandType == "Control") {
                // Each Control name maps to one listener method. Only reloadMediaPositions reads a
                // parameter as an integer, and updateStatus and recomPkg pass the notification's
                // state and id fields.
                when (sdpNotification.commandName) {
                    // Reboot
                    "Reboot" -> notificationListener.onReboot()
                    // Reload
                    "reloadChannel" -> notificationListener.onReloadChannels()
                    "reloadServices" -> notificationListener.onReloadServices()
                    "reloadNpvrList" -> notificationListener.onReloadNPVR()
                    "reloadContentBookmark" -> notificationListener.onReloadBookmarks(
                            sdpNotification.getParam("uuid"),
                            sdpNotification.getParam("profileId"),
                            sdpNotification.getParam("contentId"),
                            sdpNotification.getParam("type"),
                            sdpNotification.getParam("value"),
                            sdpNotification.getParam("action"),
                            sdpNotification.getParam("comment")
                    )
                    "reloadDeviceList" -> notificationListener.onReloadDeviceList()
                    "reloadProductOffer" -> notificationListener.onReloadProductOffer()
                    "reloadFavoriteChannels" -> notificationListener.onReloadFavoriteChannels()
                    "reloadFavoriteMovies" -> notificationListener.onReloadFavoriteMovies()
                    "reloadReminders" -> notificationListener.onReloadReminders()
                    "reloadChannelsModifyTime" -> notificationListener.onReloadModifyChannels()
                    "reloadAudioPid" -> notificationListener.onReloadAudioPid(
                            sdpNotification.getParam("uid"),
                            sdpNotification.getParam("profileId"),
                            sdpNotification.getParam("key"),
                            sdpNotification.getParam("type"),
                            sdpNotification.getParam("langCode"),
                            sdpNotification.getParam("codec"),
                            sdpNotification.getParam("channel"),
                            sdpNotification.getParam("name"),
                            sdpNotification.getParam("extra"),
                            sdpNotification.getParam("action")
                    )
                    "reloadSubtitlePid" -> notificationListener.onReloadSubtitlePid(
                            sdpNotification.getParam("uid"),
                            sdpNotification.getParam("profileId"),
                            sdpNotification.getParam("key"),
                            sdpNotification.getParam("type"),
                            sdpNotification.getParam("langCode"),
                            sdpNotification.getParam("name"),
                            sdpNotification.getParam("extra"),
                            sdpNotification.getParam("action")
                    )

                    "purchasedMetacontentSync" -> notificationListener.onPurchasedVodSync()
                    "reloadMediaPositions" -> notificationListener.onReloadMediaPositions(
                            sdpNotification.getParam("key"),
                            sdpNotification.getParam("type"),
                            sdpNotification.getIntegerParam("value"),
                            sdpNotification.getParam("action"),
                            sdpNotification.getParam("uid")
                    )
                    "reloadEpg" -> {
                        // This command reads the key Channel with a capital C, while
                        // ChannelViewBan and reloadAudioPid read lower-case channel.
                        notificationListener.onReloadEpgs(
                                sdpNotification.getParam("Channel"),
                                sdpNotification.getParam("day")
                        )
                    }

                    "ChannelViewBan" -> notificationListener.onChannelViewBan(
                            sdpNotification.getParam("channel"),
                            sdpNotification.getParam("seconds")
                    )
                    //Change product offer
                    "changeProductOffer" -> notificationListener.onChangeProductOffer(
                            sdpNotification.getParam("newProductOffer")
                    )
                    "deletedFromGroup" -> notificationListener.onDeletedFromGroup()
                    //Status Update
                    "updateStatus" -> notificationListener.onUpdateStatus(sdpNotification.state)
                    "exitUI" -> notificationListener.onExitUI()

                    "recomPkg" -> notificationListener.onRecommendationPackage(sdpNotification.id)
                    "profileSync" -> notificationListener.onProfileSync()

                    "disableContent" -> notificationListener.onDisableContent()

                    "upgradeApplication" -> notificationListener.onUpgradeApplication()

                    "recSeriesError" -> notificationListener.onRecSeriesError()

                    "quotaLimitIsFinishSoon" -> notificationListener.onQuotaLimitIsFinishSoon(
                            sdpNotification.getParam("quotaLimit"),
                            sdpNotification.getParam("quotaUsed"),
                            sdpNotification.getParam("quotaEnabled")
                    )

                    else -> notificationListener.onUnsupportedNotification(sdpNotification)
                }
            }//Message
            else if (sdpNotification.commandType == "Message") {
                // msgDisplay is the only Message command handled.
                when (sdpNotification.commandName) {

                    "msgDisplay" -> if (sdpNotification.message != null) {
                        // Inline text takes priority. The id is used only when there is no text
                        // and the id is zero or more; otherwise the notification counts as
                        // unsupported.
                        notificationListener.onShowMessage(sdpNotification.message)
                    } else if (sdpNotification.id >= 0) {
                        notificationListener.onShowMessageById(sdpNotification.id)
                    } else {
                        notificationListener.onUnsupportedNotification(sdpNotification)
                    }

                    else -> notificationListener.onUnsupportedNotification(sdpNotification)
                }
            }//EmergencyMessage
            else if (sdpNotification.commandType == "EmergencyMessage") {
                // Unlike the Message branch, this passes message without a null check and has no
                // id fallback.
                when (sdpNotification.commandName) {

                    "msgDisplay" -> notificationListener.onShowEmergencyMessage(
                            sdpNotification.message
                    )

                    else -> notificationListener.onUnsupportedNotification(sdpNotification)
                }
            } else if (sdpNotification.commandType == "ChannelViewBan") {
                // ChannelViewBan arrives either as its own command type or as a Control name, and
                // both paths call onChannelViewBan with the same channel and seconds parameters.
                notificationListener.onChannelViewBan(
                        sdpNotification.getParam("channel"),
                        sdpNotification.getParam("seconds")
                )
            }//UnknownNotification
            else {
                notificationListener.onUnsupportedNotification(sdpNotification)
            }
        } catch (e: Exception) {
            // Errors from callbacks and parameter reads end here, so a failing action reports
            // onFailure with the raw string instead of escaping the posted callback.
            Log.e(LOG_TAG, e.message.orEmpty())

            notificationListener.onFailure(notificationString)
        }
    }


}
