package tv.caldalin.android.lime.mobile.managers.dataManagers

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.NPVRDAO
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus
import tv.caldalin.android.sdk.sdp.objects.ServiceType

/**
 * Each method runs its work on the thread pool and reports back through handleResult, calling
 * exactly one of onSuccess or onError once.
 */
class NpvrManager {

    fun createRecord(epgId: Long, callback: ICallback<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            // A false result from the worker is reported as EmptyResultException, not as a
            // separate failure type.
            if (NpvrWorker.createRecord(epgId)) {
                val record = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(record) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun removeRecord(recordId: Long, callback: ICallback<Void?>) {
        BaseApp.getThreadPoolScheduler().execute {
            if (NpvrWorker.removeRecord(recordId)) {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(null) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun createRecordSeries(epgId: Long, seriesNumber: String, callback: ICallback<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            if (NpvrWorker.createRecordSeries(epgId, seriesNumber)) {
                val record = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(record) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun cancelRecordSeries(epgId: Long, seriesNumber: String, callback: ICallback<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            // Cancelling uses only the series number; epgId is used just to reload the program for
            // the callback.
            if (NpvrWorker.cancelRecordSeries(seriesNumber)) {
                val record = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(record) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun getNpvrQuotaStatus(callback: ICallback<QuotaStatus>) {
        BaseApp.getThreadPoolScheduler().execute {
            val nPVRDAO = MetaDataManager.factoryDAO?.npvrdao as NPVRDAO
            var services = ServiceDomain.load(BaseApp.getInstance().contentResolver)

            val filteredServices = ArrayList<ServiceDomain>()
            for (service in services) {
                val s = service.service

                // Only NPVR channel package services are kept; all other service types are ignored
                // when matching quotas.
                if (s.type === ServiceType.NPVRCHANNELPACKAGE) {
                    filteredServices.add(service)
                }
            }
            services = filteredServices

            try {
                // Report the first quota whose service id matches an NPVR package
                for (service in services) {
                    val list = nPVRDAO.quotaStatus()

                    if (service != null && list != null && list.size > 0) {
                        val currentService = service.service
                        val currentServiceId = currentService.id

                        for (item in list) {
                            // A quota with a null serviceId never matches, because the comparison
                            // is against a non-null Long.
                            if (currentServiceId == item.serviceId?.toLong()) {
                                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(item) }
                                // Returning here stops after the first match, so the onError call
                                // below is not also delivered.
                                return@execute
                            }
                        }
                    }
                }

                // Reached when there are no NPVR package services, the quota list is empty, or no
                // service id matches.
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            } catch (e: SdkException) {
                e.printStackTrace()

                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(e) }
            }
        }
    }

    fun getRecords(callback: ICallback<List<RecordedProgramDomain>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val records = NpvrWorker.loadRecords()
            if (records != null) {
                val filteredRecords = ArrayList<RecordedProgramDomain>()

                for (record in records) {
                    // Only records blocked by the maximum access level are dropped; every other
                    // access state is kept.
                    if (AccessLevelUtils.isAccessByAccessLevel(BaseApp.getInstance().applicationContext, record.npvrRecord.epg.accessLevelId)
                            != AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL) {
                        filteredRecords.add(record)
                    }
                }

                // An empty list after filtering is reported as an error, the same way as a null
                // load.
                if (filteredRecords.size > 0) {
                    BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(filteredRecords) }
                    return@execute
                }
            }
            BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
        }
    }

    fun getRecord(epgId: Long, callback: ICallback<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val record = NpvrWorker.loadRecordById(epgId)

            if (record != null) {
                if (AccessLevelUtils.isAccessByAccessLevel(BaseApp.getInstance().applicationContext, record.npvrRecord.epg.accessLevelId)
                        != AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL) {
                    // The access check above uses the epg that came with the record; this then
                    // replaces it, and it becomes null if the lookup finds nothing.
                    record.npvrRecord.epg = ChannelWorker.loadEPGById( BaseApp.getInstance(), epgId)?.epg

                    BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(record) }
                    return@execute
                }
            }
            BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
        }
    }

    interface ICallback<in T> {
        fun onSuccess(obj: T)
        fun onError(e: Throwable)
    }
}
