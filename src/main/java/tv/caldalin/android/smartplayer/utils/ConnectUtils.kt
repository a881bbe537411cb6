/*
 * Checks connectivity in two ways. isHaveConnection asks ConnectivityManager for an active,
 * connected network, while isOnline opens a TCP socket to a configurable address with a 1500 ms
 * timeout. The socket probe comes in a blocking form and in an AsyncTask form that reports through
 * Callback.
 */
package tv.caldalin.android.smartplayer.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The address the online probe connects to: the system property "online.check.address"
 * ("host:port"), else 8.8.8.8:53.
 */
private fun onlineCheckAddress(): InetSocketAddress {
    val address = System.getProperty("online.check.address", "8.8.8.8:53")
    return InetSocketAddress(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt())
}

class ConnectUtils {
    fun isHaveConnection(context: Context?): Boolean {
        if (context == null)
            // A missing context counts as connected.
            return true
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        }
        catch (e: NullPointerException) { return false }
    }

    /**
     * Blocks for up to 1500 ms. Android forbids network I/O on the main thread, so use the
     * Callback form there.
     */
    fun isOnline(): Boolean {
        return try {
            val socket = Socket()
            val socketAddress = onlineCheckAddress()

            socket.connect(socketAddress, 1500)
            socket.close()
            true
        } catch (e: IOException) {
            false
        }
    }

    fun isOnline(callback: Callback) {
        InternetConnectionAsyncTask(callback).execute()
    }

    interface Callback {
        fun onResult(isOnline: Boolean)
    }

    /**
     * Runs the same probe in doInBackground and passes the result to callback from onPostExecute,
     * which AsyncTask calls on the main thread.
     */
    class InternetConnectionAsyncTask constructor(val callback: Callback) : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean {
            return try {
                val socket = Socket()
                val socketAddress = onlineCheckAddress()

                socket.connect(socketAddress, 1500)
                socket.close()
                true
            } catch (e: IOException) {
                false
            }
        }

        override fun onPostExecute(isOnline: Boolean) {
            callback.onResult(isOnline)
        }
    }
}
