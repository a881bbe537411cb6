/*
 * Formats prices, held as whole hundredths of a currency unit, into button labels and decimal
 * values.
 */
package tv.caldalin.android.lime.mobile.utils

import android.content.Context

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.smartplayer.enums.EAppVariant

class MoneyUtils {
    companion object {
        fun getString(baseContext: Context, cost: Int): String {
            // The currency name is read from preferences and defaults to RUB. cost / 100 is
            // integer division, so 12345 shows as 123 and the fraction is dropped.
            val currency = PreferenceUtils.getString("key_app_currency_name", "RUB")
            val variant: EAppVariant = BaseBuildConfigConstants.APP_VARIANT
            return if (cost > 0) {
                baseContext.getString(R.string.movie_buy_for_rub).format(cost / 100, currency)
            } else {
                baseContext.getString(R.string.btn_buy)
            }
        }

        fun getString(baseContext: Context, resTextMoney: Int, cost: Int): String {
            val currency = PreferenceUtils.getString("key_app_currency_name", "RUB")
            val variant: EAppVariant = BaseBuildConfigConstants.APP_VARIANT
            return if (cost > 0) {
                baseContext.getString(resTextMoney).format(cost / 100, currency)
            } else {
                // When the cost is not positive, the label is shown unformatted: subscribe_for
                // becomes btn_subscribe, and any other resource is used as it is.
                val resBtnMoney = if (resTextMoney == R.string.subscribe_for) R.string.btn_subscribe else resTextMoney
                baseContext.getString(resBtnMoney)
            }
        }

        /**
         * Divides by 100.0, so 12345 becomes 123.45 and the result string is "123.45".
         */
        fun toString(cost: Long): String {
            return toDouble(cost).toString()
        }

        fun toString(cost: Double): String {
            return toDouble(cost).toString()
        }

        fun toDouble(cost: Double): Double {
            return cost / 100.0
        }

        fun toDouble(cost: Long): Double {
            return cost / 100.0
        }
    }
}
