package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import androidx.lifecycle.MutableLiveData

/**
 * The program's reactions to SDP notifications that screens follow: content disabled for the
 * account, and a channel banned for a time (the channel id, once per ban).
 */
class NotificationManager private constructor() {

    var eventDisableContent = MutableLiveData<Boolean>()
    var singleEventBanChannel = MutableLiveData<LiveEvent<Long>>()

    companion object {
        private var instance: NotificationManager? = null

        @JvmStatic
        fun getInstance(context: Context?): NotificationManager {
            return instance ?: NotificationManager().also { instance = it }
        }
    }
}
