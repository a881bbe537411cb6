package tv.caldalin.android.lime.mobile.event

import android.net.Uri

import androidx.lifecycle.MutableLiveData

class LiveEvents {

    companion object {
        @JvmField
        var eventDeepLink: MutableLiveData<LiveEvent<Uri>>
        init {
            eventDeepLink = MutableLiveData()
        }
    }
}
