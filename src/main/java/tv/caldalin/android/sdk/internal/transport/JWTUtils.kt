/*
 * Logs the header and payload of a dot-separated token by URL-safe Base64 decoding each part to
 * UTF-8 text; the third part is never read.
 */
package tv.caldalin.android.sdk.internal.transport

import android.util.Base64
import android.util.Log

import java.io.UnsupportedEncodingException

import kotlin.text.Charsets

class JWTUtils {

    companion object {
        fun decoded(jwt: String) {
            try {
                // Trailing empty parts are dropped, so the token needs at least two parts before
                // split[1] can be read.
                val split = jwt.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                Log.d("JWT_DECODED", "Header: " + getJson(split[0]))
                Log.d("JWT_DECODED", "Body: " + getJson(split[1]))
            } catch (e: UnsupportedEncodingException) {
            }
        }

        /**
         * Decode Base64 String
         */
        private fun getJson(strEncoded: String): String {

            val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)

            return String(decodedBytes, Charsets.UTF_8)
        }
    }
}
