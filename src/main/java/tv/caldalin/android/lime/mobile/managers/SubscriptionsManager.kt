package tv.caldalin.android.lime.mobile.managers

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity

/**
 * The services the account subscribes to, read again from the server when they change.
 */
class SubscriptionsManager private constructor() {

    fun update() {
        BaseApp.getThreadPoolScheduler().execute { ContentWorker.loadUserServices() }
    }

    companion object {
        private val instance = SubscriptionsManager()

        fun getInstance(context: ABaseActivity?): SubscriptionsManager = instance
    }
}
