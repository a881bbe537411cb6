/*
 * Gson fills this from a token response, mapping the JSON keys access_token, token_type,
 * refresh_token, expires_in and scope onto same-named fields. Every field defaults to null, so a
 * key missing from the JSON leaves its field null. expires_in is held as a String, not a number.
 */
package tv.caldalin.android.lime.mobile.model

import com.google.gson.annotations.SerializedName

data class MagticomToken(@SerializedName("access_token")
                         val access_token: String? = null,
                         @SerializedName("token_type")
                         val token_type: String? = null,
                         @SerializedName("refresh_token")
                         val refresh_token: String? = null,
                         @SerializedName("expires_in")
                         val expires_in: String? = null,
                         @SerializedName("scope")
                         val scope: String? = null)
