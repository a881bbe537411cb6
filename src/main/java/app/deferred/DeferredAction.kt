/*
 * Runs one of several deferred actions chosen by the integer kind fixed at construction, with
 * target cast to the type that branch expects. A target of the wrong type for its kind throws
 * ClassCastException only when run() executes, not at construction. The branches invoke a stored
 * lambda, change focus on fragment views, start a paged search subscription, or flush buffered
 * stats and post the next flush through the stats handler.
 */
package app.deferred

import android.text.TextUtils

import androidx.paging.Pager
import androidx.paging.PagingSource
import com.torteria.tvbox.models.PlayableItemDataModel
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import androidx.paging.rxjava3.flowable

import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.core.profiles.tv.CoreMainProfileFragment
import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment
import com.torteria.tvbox.core.settings.language.BaseLanguageFragment
import com.torteria.tvbox.core.dranoto.CoreBaseSearchFragment
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils
import com.torteria.tvbox.core.stats.Stats

import app.search.DataSourceSupplier

import java.util.ArrayList

import kotlin.jvm.internal.Ref

/**
 * Kinds 1 and 4 to 7 have their own branches, and every other value falls through to the stats
 * flush, so kind and target must be paired exactly.
 */
class DeferredAction(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            1 -> {
                // The Ref is read when run() executes, so whatever lambda is in element at that
                // moment is invoked, and a null element does nothing.
                val block = target as Ref.ObjectRef<(() -> Unit)?>
                block.element?.invoke()
            }
            4 -> {
                val owner = target as CoreMainProfileFragment
                if (owner.menuGrid!=null){
                    owner.menuGrid!!.isFocusable = false
                    owner.menuGrid!!.isFocusableInTouchMode = false
                    owner.menuGrid!!.isClickable = false
                }
            }
            5 -> {
                val owner = target as CoreBaseSettingsFragment
                if (owner.settingsGrid != null) {
                    owner.settingsGrid!!.requestFocus()
                }
            }
            6 -> {
                val owner = target as BaseLanguageFragment
                if ((owner.languageList != null) && CoreUtils.isTvDevice()) {
                    owner.languageList.requestFocus()
                }
            }
            7 -> {
                val owner = target as CoreBaseSearchFragment
                // A null or empty query starts no search and leaves any earlier pagingSubscriber
                // in place.
                if (!TextUtils.isEmpty(owner.searchQuery)) {
                    owner.pagingSubscriber = Pager(
                            CoreDranotoUtils.largePagingConfig,
                            pagingSourceFactory = DataSourceSupplier(owner, 6) as () -> PagingSource<Int, PlayableItemDataModel>
                        ).flowable.subscribe(DispatchTask(owner, 3)) as LambdaSubscriber<*>
                }
            }
            else -> {
                // Send buffered stats, then schedule the next flush in five minutes
                val stats = target as Stats
                val size = stats.buffer.size
                // Clearing after sending keeps the same entries from going out twice, and an empty
                // buffer skips the send entirely.
                if (size >= 1) {
                    stats.sender.sendStats(stats.buffer)
                    stats.buffer.clear()
                }
                // The next run of stats.flusher is posted whether or not anything was sent, so the
                // flush cycle continues through idle periods.
                stats.handler.postDelayed(stats.flusher, 300000L)
            }
        }
    }

}
