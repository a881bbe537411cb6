package app.dispatch

import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.util.Log
import android.view.Surface
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.SpecialEffectsController
import androidx.media3.common.VideoSize
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.room.TransactionExecutor
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ImageDownload
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase
import com.torteria.tvbox.core.preschedNotifications.NotificationManager

/** Deferred callback taking one argument; [opcode] selects which one runs. */
class CallbackRunnable(val opcode: Int, val receiver: Any, val arg: Any) : Runnable {
    /**
     * Each opcode fixes the runtime types of receiver and arg; a mismatch throws
     * ClassCastException only when run executes.
     */
    override fun run() {
        when (opcode) {
            0 -> (receiver as AudioRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run { dispatcher.b.t(arg as String) }
            }

            1 -> (receiver as VideoRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run { dispatcher.b.a(arg as VideoSize) }
            }

            2 -> (receiver as VideoRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run { dispatcher.b.q(arg as Exception) }
            }

            3 -> (receiver as VideoRendererEventListener.EventDispatcher).let { dispatcher ->
                dispatcher.run { dispatcher.b.g(arg as String) }
            }

            4 -> (receiver as SphericalGLSurfaceView).let { view ->
                val surfaceTexture = arg as SurfaceTexture
                // Keep the old texture and surface so they can be released once listeners hold the
                // new surface.
                val prevSurfaceTexture = view.w
                val prevSurface = view.x
                val newSurface = Surface(surfaceTexture)
                view.w = surfaceTexture
                view.x = newSurface
                view.q.forEach { listener -> listener.k(newSurface) }
                // Release the previous texture and surface only after listeners got the new one
                if (prevSurfaceTexture != null) prevSurfaceTexture.release()
                if (prevSurface != null) prevSurface.release()
            }

            5 -> PlayerView.a(receiver as PlayerView, arg as Bitmap)

            6 -> (receiver as FirebaseMessaging).let { messaging ->
                arg as TaskCompletionSource<Any>
                messaging.run {
                    try {
                        // Any Exception from a() fails the task instead of escaping run; Errors
                        // are not caught.
                        arg.b(a())
                    } catch (e: Exception) {
                        arg.a(e)
                    }
                }
            }

            7 -> (receiver as ImageDownload).let { download ->
                arg as TaskCompletionSource<Any>
                try {
                    // As with opcode 6, an Exception from a() fails the task rather than
                    // propagating.
                    arg.b(download.a())
                } catch (e: Exception) {
                    arg.a(e)
                }
            }

            8 -> {
                receiver as Runnable
                arg as TransactionExecutor
                // arg.a() runs whether or not the runnable throws; any exception still propagates
                // after it.
                try {
                    receiver.run()
                } finally {
                    arg.a()
                }
            }

            9 -> (receiver as ResourcesCompat.FontCallback).run { c(arg as Typeface) }

            10 -> (receiver as NotificationManager).let { manager ->
                arg as ArrayList<Nothing>
                // Each step has its own try, so a failed deleteAll still attempts insertAll, and
                // scheduleNextAlarm runs even if both fail.
                manager.run {
                    try {
                        NotificationDatabase.instance.dao.deleteAll()
                    } catch (e: Exception) {
                        Log.w("TVBoxCore", "Cannot clear notifications? $e")
                    }
                    try {
                        NotificationDatabase.instance.dao.insertAll(arg)
                    } catch (e: Exception) {
                        Log.w("TVBoxCore", "Cannot store notifications? $e")
                    }
                    scheduleNextAlarm()
                }
            }

            // false means the job is not rescheduled.
            11 -> (receiver as JobInfoSchedulerService).jobFinished(arg as JobParameters, false)

            12 -> (receiver as DefaultSpecialEffectsController).let { controller ->
                arg as SpecialEffectsController.Operation
                controller.a(arg)
            }

            else -> (receiver as NetworkTypeObserver).let { networkTypeObserver ->
                val currentNetworkType = networkTypeObserver.c()
                (arg as NetworkTypeObserver.Listener).a(currentNetworkType)
            }
        }
    }
}
