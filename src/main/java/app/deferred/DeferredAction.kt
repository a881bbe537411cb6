package app.deferred

import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransition
import androidx.paging.Pager
import androidx.paging.rxjava3.PagingRx

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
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
 * kind selects both the action and the type of target. A mismatched target throws
 * ClassCastException when run executes.
 */
class DeferredAction(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> {
                val initializer = target as WorkInitializer
                val dd = DispatchTask(initializer, 2)
                (initializer.d as SQLiteEventStore).D(dd)
            }
            1 -> {
                val block = target as Ref.ObjectRef<(() -> Unit)?>
                // element is read when run executes, not when the action is built. A null element
                // makes this a no-op.
                block.element?.invoke()
            }
            2 -> {
                val views = target as ArrayList<View>
                FragmentTransition.a(4, views)
            }
            3 -> {
                // The back stack listeners are only walked; none of them is called
                ((target as FragmentManager).m as ArrayList<FragmentManager.OnBackStackChangedListener>).forEach { }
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
                // languageList takes focus only on TV devices.
                if ((owner.languageList != null) && CoreUtils.isTvDevice()) {
                    owner.languageList.requestFocus()
                }
            }
            7 -> {
                val owner = target as CoreBaseSearchFragment
                // TextUtils.isEmpty is true for null or zero length. In that case
                // searchSubscription is left as it was.
                if (!TextUtils.isEmpty(owner.searchQuery)) {
                    owner.searchSubscription = PagingRx.a(
                        Pager(
                            CoreDranotoUtils.largePagingConfig,
                            DataSourceSupplier(owner, 6)
                        )
                    ).b(DispatchTask(owner, 3))
                }
            }
            else -> {
                // Send buffered stats, then schedule the next flush in five minutes
                val stats = target as Stats
                val size = stats.buffer.size
                // An empty buffer sends nothing, but the next flush is still posted, so the cycle
                // keeps running.
                if (size >= 1) {
                    stats.sender.send(stats.buffer)
                    // The buffer is cleared only after send returns. If send throws, the buffer
                    // keeps its contents and no further flush is posted.
                    stats.buffer.clear()
                }
                stats.handler.postDelayed(stats.flusher, 300000L)
            }
        }
    }

}
