/*
 * Caches DRM tokens per content item in a content provider and refreshes them through
 * ContentWorker. loadDrmToken fetches one token on the scheduler's pool and reports back through
 * ICallback, while loadDrmTokens runs on the caller's thread, reading cached rows first and
 * reloading any that are near expiry, or fetching fresh ones by action when nothing is cached.
 * Rows are keyed by a drm_id built from the content id and the token's actions, and save, saveList
 * and the delete methods address rows by that id or by the channel column. toValues flattens
 * servers and actions into delimited strings and fromCursor splits them back, so both must use the
 * same dividers.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import java.util.Arrays
import java.util.Date
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider
import tv.caldalin.android.lime.mobile.db.provider.DrmTokenContract
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.objects.DRMToken

class DRMManager {

    private val TAG = "DRMManager"

    /**
     * At most one of these is called per loadDrmToken request, always posted through the
     * scheduler's handleResult; exceptions other than SdkException escape the pool task without
     * reaching the callback.
     */
    interface ICallback<T> {
        fun onSuccess(result: T)

        fun onError(error: Throwable)
    }

    /**
     * Work runs on the thread pool, so it does not block the caller.
     */
    fun loadDrmToken(context: Context, assetId: Long?, contentId: Long, drmType: String, contentType: String, action: String?, callback: ICallback<DRMToken>) {
        BaseApp.getThreadPoolScheduler().execute(Runnable
        {
            var finalDrmToken: DRMToken? = null
            try {
                finalDrmToken = ContentWorker.loadDRMToken(context, drmType, contentType, contentId, assetId, action)
                if (finalDrmToken != null)
                {
                    // The token is cached only if it has more than five minutes left. A token
                    // fetched at 12:00 that expires at 12:04 is still handed to the callback but
                    // is not saved.
                    val expTime = DateTime(finalDrmToken.expiration).minusMinutes(5)
                    if (expTime.isAfterNow())
                    {
                        save(context, finalDrmToken, contentId)
                    }
                }
            } catch (exc: SdkException) {
                exc.printStackTrace()
                returnError(exc, callback)
                // Returning here stops the null check below from also sending an empty-result
                // error.
                return@Runnable
            }

            if (finalDrmToken != null) {
                returnResult(finalDrmToken, callback)
            } else {
                returnEmptyResultError(callback)
            }
        })
    }

    /**
     * Passes a null drmId to the full overload.
     */
    fun loadDrmTokens(context: Context, assetId: Long?, contentId: Long, drmType: String, contentType: String): List<DRMToken>? {
        return loadDrmTokens(context, assetId, contentId, null, drmType, contentType)
    }

    /**
     * Runs synchronously on the caller's thread, so it must not be called where network or
     * database work is blocked.
     */
    fun loadDrmTokens(context: Context, assetId: Long?, contentId: Long, drmId: Long?, drmType: String, contentType: String): List<DRMToken>? {
        var finalDrmTokens: MutableList<DRMToken>? = arrayListOf<DRMToken>()

        try {
            // A null result means either contentId was not positive or no rows matched, and both
            // lead to the fresh-fetch branch.
            finalDrmTokens = loadListDrmTokenFromDatabase(context, contentId)
            if (finalDrmTokens != null) {
                for (i in finalDrmTokens.indices) {
                    val oldToken = finalDrmTokens[i]
                    val expirationTime = oldToken.expiration
                    // A token is reloaded once it is within five minutes of expiry or already past
                    // it. With expiry at now plus 4 minutes: 240000 - 300000 < 0, so it is
                    // reloaded.
                    if (expirationTime.time - FIVE_MINUTES - Date().time < 0) {
                        var actionId: String? = null
                        // Only the first action is re-requested, so a token cached with several
                        // actions is reloaded under that one action alone.
                        if (oldToken.actions != null && oldToken.actions.size > 0) {
                            actionId = oldToken.actions[0]
                        }
                        val newToken = ContentWorker.loadDRMToken(context
                                , drmId, drmType, contentType, contentId, assetId, actionId)

                        if (newToken != null){
                            val expTime = DateTime(newToken?.expiration).minusMinutes(5)
                            if (expTime.isAfterNow()) {
                                // The old rows whose actions column begins with this action are
                                // deleted first, because the new token's drm_id may differ from
                                // the old one and save would otherwise leave the stale row in
                                // place.
                                delete(context, contentId, actionId)
                                save(context, newToken, contentId)
                            }
                            // The list entry is replaced even when the new token is too
                            // short-lived to be cached.
                            finalDrmTokens[i] = newToken
                        }
                    }
                }
            } else {
                finalDrmTokens = arrayListOf()

                // Channels get up to two tokens: one for live viewing and one for the first
                // time-shift action that the SDK returns.
                if (contentType == "channel") {
                    var drmToken: DRMToken? = ContentWorker.loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, "live")
                    if (drmToken != null) {
                        finalDrmTokens.add(drmToken)
                    }
                    // The time-shift actions are tried in this order, and the first non-null
                    // result ends the chain.
                    drmToken = ContentWorker.loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, "tstv")
                    if (drmToken == null) {
                        drmToken = ContentWorker.loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, "npvr")
                        if (drmToken == null) {
                            drmToken = ContentWorker.loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, "pauselive")
                        }
                    }
                    if (drmToken != null) {
                        finalDrmTokens.add(drmToken)
                    }
                } else {
                    val drmToken = ContentWorker.loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, null)
                    if (drmToken != null) {
                        finalDrmTokens.add(drmToken)
                    }
                }

                // Every fetched token is saved here, with no five-minute check like the one in
                // loadDrmToken.
                for (drmToken in finalDrmTokens) {
                    save(context, drmToken, contentId)
                }
            }

        } catch (exc: SdkException) {
            // On an SdkException the list is returned as far as it got, so some entries may
            // already be refreshed and others still old.
            exc.printStackTrace()
        }

        return finalDrmTokens
    }

    private fun returnResult(finalDrmToken: DRMToken, callback: ICallback<DRMToken>) {
        // Results and errors both go through handleResult rather than being called on the pool
        // thread directly.
        BaseApp.getThreadPoolScheduler().handleResult(Runnable { callback.onSuccess(finalDrmToken) })
    }

    private fun returnError(e: SdkException, callback: ICallback<DRMToken>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable { callback.onError(e) })
    }

    private fun returnEmptyResultError(callback: ICallback<DRMToken>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable { callback.onError(EmptyResultException()) })
    }

    fun loadDrmTokenFromDatabase(context: Context, channelId: Long): DRMToken? {
        val cr = context.contentResolver
        // Ids of zero or below skip the query and give null.
        if (channelId > 0) {
            var cursor: Cursor? = null
            try {
                cursor = cr.query(DrmTokenContract.CONTENT_URI, DrmTokenContract.PROJECTION,
                        "channel = " + channelId, null, null)

                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read, even if the channel has several tokens.
                    return fromCursor(cursor)
                }
            } finally {
                cursor?.close()
            }
        }
        return null
    }


    fun loadListDrmTokenFromDatabase(context: Context, contentId: Long?): MutableList<DRMToken>? {
        val cr = context.contentResolver
        if (contentId != null && contentId > 0) {
            var cursor: Cursor? = null
            try {
                cursor = cr.query(DrmTokenContract.buildUri(contentId), DrmTokenContract.PROJECTION,
                        "channel = " + contentId, null, null)

                if (cursor != null && cursor.moveToFirst()) {
                    // The cursor is already on its first row; listFromCursor rewinds it to read
                    // every row.
                    return listFromCursor(cursor)
                }
            } finally {
                cursor?.close()
            }
        }

        return null
    }

    private fun listFromCursor(cursor: Cursor?): MutableList<DRMToken>? {
        val list = ArrayList<DRMToken>()
        if (cursor != null) {
            if (cursor.count > 0) {
                // Rewinding to -1 lets the moveToNext loop start at row 0 after the caller's
                // moveToFirst.
                cursor.moveToPosition(-1)
                while (cursor.moveToNext()) {
                    val token = fromCursor(cursor)
                    list.add(token)
                }
                cursor.close()
            }
        }
        return list
    }

    private fun fromCursor(cursor: Cursor): DRMToken {
        val drmToken = DRMToken()

        drmToken.token = cursor.getString(cursor.getColumnIndexOrThrow("drm_token_token"))

        // The split uses the literal divider, and dropLastWhile removes trailing empty pieces.
        val serversString = cursor.getString(cursor.getColumnIndexOrThrow("drm_token_servers")).split(SERVER_DIVIDER).dropLastWhile(String::isEmpty)
        drmToken.licenseServers = ArrayList(Arrays.asList(*serversString.toTypedArray()))

        drmToken.expiration = Date(cursor.getLong(cursor.getColumnIndexOrThrow("drm_token_exp_date")))

        val actionsString = cursor.getString(cursor.getColumnIndexOrThrow("drm_token_actions"))
        if (TextUtils.isEmpty(actionsString)) {
            drmToken.actions = ArrayList()
        } else {
            // Actions are stored with a trailing space, so "live tstv " splits to ["live", "tstv",
            // ""] and the last empty piece is dropped.
            val actionsArray = actionsString.split(ACTIONS_DIVIDER.toRegex()).dropLastWhile(String::isEmpty)
            drmToken.actions = ArrayList(Arrays.asList(*actionsArray.toTypedArray()))
        }

        return drmToken
    }

    /**
     * A null token still yields drm_id and channel, with null token and exp_date values.
     */
    private fun toValues(token: DRMToken?, contentId: Long, drmId: String): ContentValues {
        val values = ContentValues()
        values.put("drm_id", drmId)
        values.put("channel", contentId)
        values.put("token", token?.token)

        val sb = StringBuilder()
        if (token?.licenseServers != null) {
            for (server in token.licenseServers) {
                sb.append(server).append(SERVER_DIVIDER)
            }
            // Servers ["a", "b"] become "a", divider, "b", with the final divider removed. No
            // servers column is written when the list is null.
            values.put("servers", sb.toString().removeSuffix(SERVER_DIVIDER))
        }

        // The builder is reused for actions, so it must be cleared first.
        sb.setLength(0)
        if (token?.actions != null) {
            for (action in token.actions) {
                sb.append(action).append(ACTIONS_DIVIDER)
            }
        }

        // Actions keep their trailing divider, and an empty string is written when there are none.
        // delete's prefix match and fromCursor's split both rely on this format.
        values.put("actions", sb.toString())
        values.put("exp_date", token?.expiration?.time)

        return values
    }

    /**
     * Works as an upsert: it updates the row with this drm_id and inserts only when no row was
     * changed.
     */
    fun save(context: Context, token: DRMToken?, contentId: Long?) {
        if (contentId == null) return

        val arr = context.getContentResolver()
        // drmId is the content id followed by a bit mask of the token's actions
        var drmId = "" + contentId
        var actionId = "" + contentId
        if (token?.actions != null && token.actions.size > 0) {
            var count = 0

            for (action in token.actions) {
                actionId += "_$action"
                when (action) {
                    "live" -> count += 1
                    "tstv" -> count += 2
                    "npvr" -> count += 4
                    "pauselive" -> count += 8
                }
            }
            // The action sum is appended as decimal text. For content 42 with actions live and
            // tstv, count is 1 + 2 = 3 and drmId is "423". With no actions, drmId is just "42".
            drmId += count
        }
        Log.d(TAG, "save: drmId = $drmId; actionId = $actionId")

        val dbWhere = "drm_id = " + drmId
        val iRows = arr.update(DrmTokenContract.buildUri(contentId), toValues(token, contentId, drmId), dbWhere, null)
        if (iRows == 0) {
            arr.insert(DrmTokenContract.buildUri(contentId), toValues(token, contentId, drmId))
        }
    }

    /**
     * Builds drm_id the same way as save. Existing rows are updated one by one through the
     * resolver, and all new rows go into one batch insert.
     */
    fun saveList(resolver: ContentResolver, drmTokens: HashMap<Long, List<DRMToken>>) {
        val valuesList = ArrayList<ContentValues>()

        // Iterates over a copy of the key set, so the loop does not walk the map's live key view.
        for (key in ArrayList(drmTokens.keys)) {
            for (token in drmTokens.getValue(key)) {
                var drmId = "" + key
                var actionId = "" + key
                if (token.actions != null && token.actions.size > 0) {
                    var count = 0
                    for (action in token.actions) {
                        actionId += "_$action"
                        when (action) {
                            "live" -> count += 1
                            "tstv" -> count += 2
                            "npvr" -> count += 4
                            "pauselive" -> count += 8
                        }
                    }
                    drmId += count
                }
                Log.d(TAG, "save: drmId = $drmId; actionId = $actionId")

                val dbWhere = "drm_id = " + drmId
                val values = toValues(token, key, drmId)
                val iRows = resolver.update(DrmTokenContract.buildUri(key), values, dbWhere, null)
                if (iRows == 0) {
                    // Only tokens whose update matched no row are queued for insertion.
                    valuesList.add(values)
                }
            }
        }

        // The batch goes straight to the drm_token table through BaseDbProvider, not through the
        // resolver.
        BaseDbProvider.bulkInsert("drm_token", valuesList)
    }

    /**
     * Removes every cached token for this content id, whatever its actions.
     */
    fun delete(context: Context, contentId: Long) {
        val arr = context.getContentResolver()
        var where = "channel = " + contentId
        arr.delete(DrmTokenContract.buildUri(contentId), where, null)
    }

    fun delete(context: Context, contentId: Long, action: String?) {
        val arr = context.getContentResolver()
        var where = "channel = " + contentId
        var whereArgs: Array<String>? = null
        if (action != null) {
            where += " AND actions LIKE ?"
            // This is a prefix match on the stored action string, so "live" removes rows whose
            // actions start with "live", such as "live tstv ".
            whereArgs = arrayOf(action + "%")
        }
        arr.delete(DrmTokenContract.buildUri(contentId), where, whereArgs)
    }

    companion object {

        val SERVER_DIVIDER = "$" + "$" + "$"
        val ACTIONS_DIVIDER = " "
        /**
         * In milliseconds: 5 × 60 × 1000 = 300000, compared against Date times in loadDrmTokens.
         */
        val FIVE_MINUTES = 5 * 60 * 1000
    }
}
