/*
 * Builds the main page's series list in the background. It queries the local content provider for
 * series whose access level does not exceed the user's allowed level, newest year first. Each
 * cursor row becomes a MetaSerialContentDomain.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context

import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class MainPageSerialsLoader(context: Context) : BaseAsyncTaskLoader<List<MetaSerialContentDomain>>(context) {

    override fun loadInBackgroundCustom(): List<MetaSerialContentDomain> {
        return loadRecommended()
    }

    protected fun loadRecommended(): List<MetaSerialContentDomain> {
        val maxAccessLevelId = PreferenceUtils.getLong("key_max_level_id",
                AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)
        // The stored preference holds an access level id, and AccessLevelUtils derives from it the
        // value that the selection compares against the accessLevel column with <=.
        val maxMetaContentAccessLevel = AccessLevelUtils.checkMaxAccessLevelForContent(context, maxAccessLevelId)
        val result = ArrayList<MetaSerialContentDomain>()
        // The row cap is passed in the sort-order argument as LIMIT 10, so the cursor holds at
        // most ten rows. A null cursor throws at the !! below.
        val cursor = context!!.contentResolver.query(
                MetaContentContract.buildUriByType(MetaContentType.series.toString()),
                null,
                "" +
                        "Meta\u0421ontent.accessLevel <= " + maxMetaContentAccessLevel +
                        " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() + "\"", null,
                "Meta\u0421ontent.year  DESC LIMIT 10")
        for (i in 0..Math.min(10, cursor!!.count - 1)) {
            cursor.moveToNext()
            result.add(MetaSerialContentDomain(context.contentResolver,
                    cursor))
        }
        cursor.close()
        return result
    }
}
