/*
 * Keeps one app-wide MutableLiveData of deep-link Uri events, exposed as a static field to Java
 * and Kotlin callers.
 */
package tv.caldalin.android.lime.mobile.event

import android.net.Uri

import androidx.lifecycle.MutableLiveData

import tv.caldalin.android.lime.mobile.managers.LiveEvent

class LiveEvents {

    companion object {
        @JvmField
        var eventDeepLink: MutableLiveData<LiveEvent<Uri>>
        init {
            eventDeepLink = MutableLiveData()
        }
    }
}
