/*
 * Maps whether a service domain is set and available, and whether the service account is
 * multiroom, to an integer state code. It also tracks a first-use promo window of
 * FIRST_USAGE_PROMO_DAYS days that starts from a time kept in preferences.
 */
package tv.caldalin.android.lime.mobile.managers

import org.joda.time.DateTime

import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class PromoManager(var domain: ServiceDomain?) {

    fun getState(): Int {
        val serviceAccount = MetaDataManager.serviceAccount
        // Without a domain the result is always a PROMO_NOT_AVAILABLE code. A missing account or
        // null multiroom counts as multiroom, so an available domain with no account gives
        // SERVICE_AVAILABLE_MULTIROOM (0).
        return if (domain != null) {
            when {
                serviceAccount?.multiroom ?: true -> if (domain!!.isAvailable) SERVICE_AVAILABLE_MULTIROOM else PROMO_NOT_AVAILABLE_MULTIROOM
                else -> if (domain!!.isAvailable) SERVICE_AVAILABLE_NON_MULTIROOM else PROMO_NOT_AVAILABLE_NON_MULTIROOM
            }
        } else {
            when {
                serviceAccount?.multiroom ?: true -> PROMO_NOT_AVAILABLE_MULTIROOM
                else -> PROMO_NOT_AVAILABLE_NON_MULTIROOM
            }
        }
    }

    companion object {
        const val SERVICE_AVAILABLE_MULTIROOM = 0
        const val PROMO_NOT_AVAILABLE_MULTIROOM = 1
        const val PROMO_NOT_AVAILABLE_NON_MULTIROOM = 3
        const val SERVICE_AVAILABLE_NON_MULTIROOM = 4
        const val PROMO_ENDS_MULTIROOM = 5
        const val PROMO_ENDS_NON_MULTIROOM = 6
        const val daysToShowEndingMessage = 1
        const val FIRST_USAGE_PROMO_DAYS = 7


        /**
         * True once start time plus 7 days has passed. With no stored start time the default 0
         * puts the end in early 1970, so it reports ended.
         */
        fun isPromoEnds(): Boolean {
            return DateTime(startPromoTime)
                .plusDays(FIRST_USAGE_PROMO_DAYS)
                .isBeforeNow
        }

        /**
         * Backed by the "key_first_start_time" preference and read as epoch milliseconds by
         * DateTime, so it survives restarts.
         */
        var startPromoTime: Long
            get() {
                return PreferenceUtils.getLong("key_first_start_time", 0)
            }
            set(startTime) {
                PreferenceUtils.putLong("key_first_start_time", startTime)
            }
    }
}
