/*
 * The lookup runs on the default dispatcher and builds an id-to-service map from every service in
 * the content resolver. Each requested id is expanded through getRootService, and the resulting
 * ids are mapped back to external ids before the form opens.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity

// Collects the external ids of the root services of the given services and opens the SVOD subscription form
@Suppress("SpellCheckingInspection")
internal suspend fun BaseNewSerialFragment.processPayOnMedianetWebPortal(serviceIds: List<Number>) {
    val referenceIds = withContext(Dispatchers.Default) {
        val referenceIds = ArrayList<String>()
        val serviceMap = HashMap<Long, ServiceDomain>()
        val serviceList = ServiceDomain.getAllServices(mContext.contentResolver)
        for (serviceDomain in serviceList) {
            serviceMap[serviceDomain.service.id] = serviceDomain
        }
        val fullIds = ArrayList<Long>()
        for (id in serviceIds) {
            val longId = id.toLong()
            // The id is passed as both starting arguments. A null result throws a
            // NullPointerException that aborts the whole lookup, so no form opens.
            fullIds.addAll(getRootService(serviceMap, longId, longId)
                ?: throw NullPointerException())
        }
        for (id in fullIds) {
            val service = serviceMap[id]
            // Ids returned by getRootService that have no entry in the map are skipped.
            if (null != service) {
                referenceIds.add(service.service.externalId)
            }
        }
        referenceIds
    }
    MedianetAuthorizationWebFormActivity.showSubscriptionFormSVOD(mContext, referenceIds)
}
