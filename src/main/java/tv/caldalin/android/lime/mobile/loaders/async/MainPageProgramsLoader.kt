/*
 * Loads the main page's programme guide entries in the background by running CommonEpgLoader with
 * fixed arguments and the current time. Exceptions from loadEpg are declared and passed on to the
 * base loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context

import java.util.Date

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.loaders.CommonEpgLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader

class MainPageProgramsLoader(context: Context) : BaseAsyncTaskLoader<List<EPGDomain>>(context) {

    @Throws(Exception::class)
    override fun loadInBackgroundCustom(): List<EPGDomain> {
        return CommonEpgLoader(
                context,
                4,
                Integer.MAX_VALUE,
                "",
                0,
                Date(),
                false,
                true,
                10).loadEpg()
    }
}
