/*
 * Runs one deferred job chosen by an integer opcode: opcode 10 replaces every stored notification
 * with the list passed as the argument and then calls scheduleNextAlarm, while any other opcode
 * throws IllegalArgumentException.
 */
package app.dispatch

import android.util.Log
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase
import com.torteria.tvbox.core.preschedNotifications.NotificationManager
import com.torteria.tvbox.models.NotificationItemDataModel

/** Deferred callback taking one argument; [opcode] selects which one runs. */
class CallbackRunnable(val opcode: Int, val receiver: Any, val arg: Any) : Runnable {
    override fun run() {
        when (opcode) {
            10 -> (receiver as NotificationManager).let { manager ->
                arg as ArrayList<NotificationItemDataModel>
                manager.run {
                    // Each database step has its own try, so a failed clear is only logged and the
                    // insert is still attempted.
                    try {
                        NotificationDatabase.getInstance().dao().deleteAll()
                    } catch (e: Exception) {
                        Log.w("TVBoxCore", "Cannot clear notifications? $e")
                    }
                    try {
                        NotificationDatabase.getInstance().dao().insertAll(arg)
                    } catch (e: Exception) {
                        Log.w("TVBoxCore", "Cannot store notifications? $e")
                    }
                    // Reached even when both database calls failed.
                    scheduleNextAlarm()
                }
            }

            else -> throw IllegalArgumentException("opcode $opcode")
        }
    }
}
