/*
 * Loads the channel cursor for the channel sorting settings screen. The first read of channels
 * starts a background load that posts its result to that LiveData, and clearing the model cancels
 * the current job.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.database.Cursor
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import kotlin.coroutines.CoroutineContext

class BaseSettingsChannelsSortingViewModel : ViewModel(), CoroutineScope {

    /**
     * This getter reads parentJob on every access, so each launch takes whichever Job the field
     * holds at that moment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    private var parentJob: Job = Job()

    var isSortChanged = MutableLiveData<Boolean>()

    /**
     * The lazy initializer only starts the load, so observers see no value until the background
     * job posts the cursor.
     */
    val channels: MutableLiveData<Cursor> by lazy {
        MutableLiveData<Cursor>().also {
            getAllChannels()
        }
    }

    private fun getAllChannels() {
        // Once this assignment runs, parentJob holds the load job itself, so onCleared cancels
        // that load.
        parentJob = launch(Dispatchers.IO) {
            channels.postValue(ChannelWorker.getChannelsCursor(BaseApp.getInstance()))
        }
    }

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }
}
