/*
 * Holds a receiver and two arguments so that a two-argument callback can be posted as a Runnable
 * and run later. When run, the three values are cast to the types the opcode implies, so a
 * mismatched construction fails only at that point, with a ClassCastException. Opcodes 0 to 4
 * forward media renderer, DRM, media source and intent-service events, and any other value falls
 * through to the fragment-transition helper.
 */
package app.dispatch

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentTransitionImpl
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.EnhancedIntentService

/** Deferred callback taking two arguments; [opcode] selects which one runs. */
class EventRunnable(
    val receiver: Any,
    val arg1: Any,
    val arg2: Any,
    val opcode: Int
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> (receiver as AudioRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run {
                    dispatcher.b.o(arg1 as Format, arg2 as DecoderReuseEvaluation)
                }
            }

            // The listener comes from the first argument, and the dispatcher supplies its own a
            // and b fields ahead of the exception.
            1 -> (receiver as DrmSessionEventListener.EventDispatcher).let { dispatcher ->
                (arg1 as DrmSessionEventListener).K(dispatcher.a, dispatcher.b, arg2 as Exception)
            }

            2 -> (receiver as MediaSourceEventListener.EventDispatcher).let { dispatcher ->
                (arg1 as MediaSourceEventListener).A(dispatcher.a, dispatcher.b, arg2 as MediaLoadData)
            }

            3 -> (receiver as VideoRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run {
                    dispatcher.b.l(arg1 as Format, arg2 as DecoderReuseEvaluation)
                }
            }

            // service.b receives the intent. If it throws, the exception still propagates after
            // the finally block has completed the task with null.
            4 -> (receiver as EnhancedIntentService).let { service ->
                arg1 as Intent
                arg2 as TaskCompletionSource<Any?>
                try {
                    service.b(arg1)
                } finally {
                    // Always complete the task, even if handling the intent failed
                    arg2.b(null)
                }
            }

            else -> FragmentTransitionImpl.j(arg1 as View, arg2 as Rect)
        }
    }
}
