/*
 * Base for flow operators that read an upstream flow t and emit through the subclass hook h. When
 * no channel is needed, collect runs h directly in the caller's coroutine. Otherwise it uses
 * ChannelFlow's channel, and d feeds h's output into the producer scope.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * A [ChannelFlow] that takes its values from the upstream flow [t].
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val t: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    abstract suspend fun h(collector: FlowCollector<T>)

    /*
        Without a requested channel, collects in place: directly when the context
        does not change, undispatched when only non-dispatcher elements change.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // When the contexts are identical, h runs with no context switch at all.
            if (newContext == collectContext) {
                return h(collector)
            } else if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Only the non-dispatcher elements differ, so the context is switched without
                // dispatch. Plain collectors are wrapped with collectContext so that their
                // emissions go back to the caller's context.
                return withContextUndispatched(
                    newContext,
                    if (collector is SendingCollector<*> || collector is NopCollector) collector
                    else UndispatchedContextCollector(collector, collectContext),
                    threadContextElements(newContext)
                ) {
                    h(it)
                }
            }
        }
        // A different dispatcher, or any requested channel capacity, takes the channel-based path.
        super.collect(collector)
    }

    override suspend fun d(scope: ProducerScope<T>) =
        h(SendingCollector(scope))

    override fun toString(): String = "$t -> ${super.toString()}"
}
