/*
 * Stand-in for androidx.paging:paging-rxjava3 (no registry here serves it): a Pager's pages as an
 * RxJava Flowable, collected on the main thread while subscribed. Called members only.
 */
@file:JvmName("PagingRx")

package androidx.paging.rxjava3

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

val <Key : Any, Value : Any> Pager<Key, Value>.flowable: Flowable<PagingData<Value>>
    get() = Flowable.create({ emitter ->
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        scope.launch { flow.collect { emitter.onNext(it) } }
        emitter.setCancellable { scope.cancel() }
    }, BackpressureStrategy.LATEST)
