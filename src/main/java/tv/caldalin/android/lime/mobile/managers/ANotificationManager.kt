/*
 * Receives server push notifications through the SDK's NotificationListener and turns them into
 * app actions on the hosting activity. These actions are reloading favorites, devices,
 * subscriptions, purchases or nPVR records, storing a new account state, showing messages, or
 * restarting at a splash screen that a subclass supplies. Callbacks arrive only after subscribe
 * has registered this object with the notifications DAO. That DAO is resolved once at
 * construction, so if MetaDataManager.factoryDAO is null at that moment, subscribe and unsubscribe
 * do nothing.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Intent
import android.util.Log

import androidx.lifecycle.MutableLiveData

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.FavoritesManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.internal.transport.TransportException
import tv.caldalin.android.sdk.sdp.dao.INotificationsDAO
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.sdk.sdp.objects.SdpNotification
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState

abstract class ANotificationManager(var context: ABaseActivity?) : NotificationListener {
    val TAG = "ANotificationManager"
    /**
     * Fixed in init; stays null for the object's lifetime if no DAO factory existed when the
     * manager was built.
     */
    private val iNotificationDAO: INotificationsDAO?
    var eventDisableContent = MutableLiveData<Boolean>()
    var singleEventBanChannel = MutableLiveData<LiveEvent<Long>>()

    /**
     * Used by onUpdateStatus for CLOSED, TRIALCLOSED and DELETED states: the returned intent is
     * started, and then the current activity is finished.
     */
    protected abstract fun buildIntentSplash(mContext: ABaseActivity): Intent

    init {
        val factoryDAO = MetaDataManager.factoryDAO

        iNotificationDAO = factoryDAO?.notificationsDAO
    }

    fun subscribe() {
        try {
            // Any earlier subscription on the DAO is dropped first, so each call starts from none
            // before registering this listener again.
            unsubscribe()
            Log.d(TAG, "subscribe - ПОДПИСЫВАЕМСЯ НА НОТИФИКАЦИИ ")
            val uid = MetaDataManager.getInst().getUID()
            val factoryDAO = MetaDataManager.factoryDAO
            // factoryDAO!! throws NullPointerException when no factory exists; that exception is
            // not among the caught types and reaches the caller.
            val authorizationDAO = factoryDAO!!.getAuthorizationDAO()
            val serviceAccount = authorizationDAO.serviceAccount
            val productOfferId = serviceAccount.productOfferId
            // Builds the comma-separated topic list; with productOfferId 42 it becomes
            // "bchannel,epg,productOffer_42", and with a null offer it stays "bchannel,epg".
            var list = "bchannel,epg"
            if (productOfferId != null) {
                list = "$list,productOffer_$productOfferId"
            }
            if (iNotificationDAO != null) {
                iNotificationDAO.subscribe(uid, list, this)
            }
        } catch (e: TransportException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SdkException) {
            e.printStackTrace()
        }

    }

    fun unsubscribe() {
        // Only TransportException and IllegalArgumentException are caught here; other exceptions
        // from the DAO reach the caller, including subscribe, whose own catch also covers
        // SdkException.
        Log.d(TAG, "subscribe - ОТПИСЫВАЕМСЯ ОТ НОТИФИКАЦИИ ")
        try {
            if (iNotificationDAO != null) {
                iNotificationDAO.unsubscribe()
            }
        } catch (e: TransportException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    /**
     * Notifications the SDK could not parse are ignored.
     */
    override fun onFailure(rawNotification: String?) {}

    override fun onNotification(sdpNotification: SdpNotification?) {
        Log.d(TAG, "onNotification -$sdpNotification")
    }

    override fun onUpgradeApplication() {
        Log.d(TAG, "onUpgradeApplication - Нотификация на принудительное обновление apk ")
    }

    override fun onReloadNPVR() {
        Log.d(TAG, "onReloadNPVR - Нотификация об изменении запланированных/записанных ТВ-передач (nPVR) ")
        // Both callbacks are empty, so neither the loaded records nor a load error are handled
        // here.
        NpvrManager().getRecords(object : NpvrManager.ICallback<List<RecordedProgramDomain>> {
            override fun onError(e: Throwable) {

            }

            override fun onSuccess(obj: List<RecordedProgramDomain>) {

            }
        })
    }

    override fun onReloadServices() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении подключенных услуг ")
        // Delegates the refresh to the shared SubscriptionsManager instance obtained for the
        // current context.
        SubscriptionsManager.getInstance(context).update()
    }

    override fun onReloadFavoriteChannels() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении избранных каналов ")
        val factoryDAO = MetaDataManager.factoryDAO
        val favoritesDAO = factoryDAO!!.getFavoritesDAO()
        val mgr = FavoritesManager()
        // The "Channels" category selects channel favorites; the success callback does nothing
        // further.
        mgr.loadFavorites("Channels", context, object : FavoritesManager.ICallback {
            override fun onSuccess() {

            }
        })
    }

    override fun onReloadFavoriteMovies() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении избранных фильмов ")
        val factoryDAO = MetaDataManager.factoryDAO
        val favoritesDAO = factoryDAO!!.getFavoritesDAO()
        val mgr = FavoritesManager()
        // Same flow as onReloadFavoriteChannels but for the "Movies" category.
        mgr.loadFavorites("Movies", context, object : FavoritesManager.ICallback {
            override fun onSuccess() {

            }
        })
    }

    override fun onProfileSync() {
        Log.d(TAG, "onProfileSync - Нотификация об изменении сохраненных позиций просмотра ")
    }

    override fun onPurchasedVodSync() {
        Log.d(TAG, "onPurchasedVodSync - Нотификация об изменении списка купленных фильмов ")

        PurchasedMoviesManager.getInstance(context).update()
    }

    override fun onRecommendationPackage(packageId: Long?) {
        Log.d(TAG, "onRecommendationPackage - Передача рекомендованного к покупке пакета ТВ-каналов ")
    }

    override fun onReloadDeviceList() {
        Log.d(TAG, "onReloadDeviceList - Нотификация о перезагрузке списка устройств. Приходит на все устройства, подключенные к учетной записи. ")
        val deviceManager = DeviceManager()
        // On a successful load, DevicesUpdatedEvent is posted on the shared bus so its subscribers
        // can refresh; load errors are dropped.
        deviceManager.loadDevices(object : DeviceManager.ICallback<List<Device>> {
            override fun onSuccess(`object`: List<Device>) {
                BusProvider.getInstanceBus().post(DevicesUpdatedEvent())
            }

            override fun onError(error: Throwable) {

            }
        })
    }

    override fun onDeletedFromGroup() {
        Log.d(TAG, "onDeletedFromGroup - Оповещение об удалении устройства из группы. Приходит на удаляемое из группы устройство ")

        if (context != null) {
            context?.runOnUiThread { }
        }

        // Closing the message exits the app through SplashActivity.exitApp, so the device stops
        // running once the user dismisses the notice.
        val callback = object : ABaseMessageActivity.MessageCallback {
            override fun onMessageClose() {
                SplashActivity.exitApp(context!!)
            }
        }
        // Unlike most callbacks, this path requires context to be non-null; a null context throws
        // here.
        context!!.showMessage(EMessageType.MESSAGE_WITH_TEXT, context!!.getString(R.string.device_deleted_from_group), callback)

    }

    override fun onUpdateStatus(state: ServiceAccountState?) {
        Log.e(TAG, "onAccountStatusChanged. state: $state")
        // The new state is written back to the stored service account before any UI reaction, so
        // later reads see it even when context is null.
        val factoryDAO = MetaDataManager.factoryDAO
        val authorizationDAO = factoryDAO!!.getAuthorizationDAO()
        val serviceAccount = authorizationDAO.serviceAccount
        serviceAccount.serviceAccountState = state
        authorizationDAO.setServiceAccount(serviceAccount)
        // BLOCKED and FULLBLOCKED only show a message, while CLOSED, TRIALCLOSED and DELETED leave
        // for the splash screen; any other state, including null, only updates the stored account.
        if (state == ServiceAccountState.BLOCKED) {
            context?.showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED)
        } else if (state == ServiceAccountState.FULLBLOCKED) {
            context?.showMessage(EMessageType.MESSAGE_FULL_BLOCKED_FROM_SPLASH)
        } else if (state == ServiceAccountState.CLOSED) {
            // Only the CLOSED state resets key_first_update before restarting.
            PreferenceUtils.putBoolean("key_first_update", false)
            context?.startActivity(buildIntentSplash(context as ABaseActivity))
            context?.finish()
        } else if (state == ServiceAccountState.TRIALCLOSED) {
            context?.startActivity(buildIntentSplash(context as ABaseActivity))
            context?.finish()
        } else if (state == ServiceAccountState.DELETED) {
            context?.startActivity(buildIntentSplash(context as ABaseActivity))
            context?.finish()
        }

    }

    override fun onShowMessage(messageText: String?) {
        Log.i(TAG, "onShowMessage, text: $messageText")
        // The text is saved under key_message_text before being shown, so it persists even if no
        // activity is attached.
        PreferenceUtils.putString("key_message_text", messageText)
        context?.showMessage(EMessageType.MESSAGE_SIMPLE, messageText)
    }

    override fun onShowMessageById(id: Long) {
        Log.i(TAG, "onShowMessageById, id: $id")
        // The Long id is narrowed with toInt, which keeps only the low 32 bits: 4294967297 becomes
        // 1.
        val dialog = MessageLoaderDialogFragment.newInstance(id.toInt(), false)
        context?.showDialog(dialog)
    }

    override fun onShowEmergencyMessage(messageText: String?) {
        Log.e(TAG, "onShowEmergencyMessage, messageText: $messageText")
        // Emergency text is stored under its own key, separate from ordinary messages, before
        // being shown with the emergency message type.
        PreferenceUtils.putString("key_message_emergency_text", messageText)
        context?.showMessage(EMessageType.MESSAGE_EMERGENCY, messageText)
    }

}
