/*
 * Tracks connectivity by combining two signals. The first is a ConnectivityManager callback that
 * sets networkAvailable. The second is probe results delivered to ReqCallback: HTTP 204 means
 * CONNECTED, any other response means CAPTIVE_PORTAL, and an I/O error means FAILED or
 * DISCONNECTED depending on networkAvailable. updateState stores the new state under the object
 * lock and hands the pair, with the previous state, to notifyListeners. notifyListeners posts it
 * to each listener and logs analytics events on transitions into a failure state.
 */
package com.torteria.tvbox.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.torteria.tvbox.core.CoreApplication
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.connection.RealCall

class NetStateMon(context: Context, probeUrl: String)
{
	/**
	 * Has no methods. notifyListeners casts every listener to CoreApplication, so any other
	 * implementation throws ClassCastException.
	 */
	interface OnStateChangedListener

	enum class State
	{
		UNKNOWN,
		DISCONNECTED,
		FAILED,
		CAPTIVE_PORTAL,
		CONNECTED
	}

	inner class DefaultNetworkCallback : ConnectivityManager.NetworkCallback()
	{
		override fun onAvailable(network: Network)
		{
			Log.i("TVBoxCore.NetStateMon", "Network available: $network")

			networkAvailable = true
		}

		override fun onLost(network: Network)
		{
			Log.i("TVBoxCore.NetStateMon", "Network lost: $network")

			networkAvailable = false
		}
	}

	inner class ReqCallback : Callback
	{
		override fun onFailure(call: Call, e: IOException)
		{
			// Clears activeCall only if it is still this call, so a newer probe started in the
			// meantime stays tracked.
			if (activeCall === call) activeCall = null

			Log.w("TVBoxCore.NetStateMon", "req failed: $e")

			// Canceled calls also arrive in onFailure; skipping them keeps a cancel from being
			// reported as a network failure.
			if (!call.isCanceled())
			{
				// Network up but probe failed gives FAILED; no network gives DISCONNECTED. The
				// exception text becomes the detail.
				updateState(if (networkAvailable) State.FAILED else State.DISCONNECTED, e.toString())
			}
		}

		override fun onResponse(call: Call, response: Response)
		{
			if (activeCall === call) activeCall = null

			val statusCode: Int = response.code
			// Only the status code is needed, so the response is closed before notifying to
			// release the connection.
			response.close()

			// Any code other than 204 counts as a portal, including 200 and unfollowed redirects.
			// For example, 302 gives the detail "HTTP 302".
			if (statusCode != HttpURLConnection.HTTP_NO_CONTENT)
			{
				Log.i("TVBoxCore.NetStateMon", "captive: $statusCode")

				updateState(State.CAPTIVE_PORTAL, String.format(Locale.ROOT, "HTTP %d", statusCode))
			}
			else
			{
				Log.d("TVBoxCore.NetStateMon", "connected")

				updateState(State.CONNECTED, null)
			}
		}
	}

	@JvmField val connectivityManager: ConnectivityManager
	@JvmField val handler = Handler(Looper.getMainLooper())
	@JvmField val reconnectTask: ConnectivityCheckTask
	@JvmField val probeUrl: String
	@JvmField val listeners: ArrayList<OnStateChangedListener>
	@JvmField var state: State
	@JvmField var stateDetail: String?
	@JvmField var activeCall: RealCall? = null
	@JvmField val httpClient: OkHttpClient
	@JvmField val networkCallback = DefaultNetworkCallback()
	/**
	 * Starts false, so a probe failing before onAvailable fires reports DISCONNECTED.
	 */
	@JvmField var networkAvailable = false

	init
	{
		reconnectTask = ConnectivityCheckTask(this)
		listeners = ArrayList()
		state = State.UNKNOWN
		stateDetail = null
		this.probeUrl = probeUrl
		val httpClientBuilder: OkHttpClient.Builder = OkHttpClient().newBuilder()
		// Redirects are not followed, so a portal's 3xx reaches onResponse as a non-204 code
		// instead of ending at a 200 page.
		httpClientBuilder.followRedirects(false)
		httpClientBuilder.followSslRedirects(false)
		httpClientBuilder.cache(null)
		// Probe timeouts of 4 seconds are far shorter than the 30 seconds used elsewhere, so an
		// unreachable network fails quickly.
		httpClientBuilder.readTimeout(4000L, TimeUnit.MILLISECONDS)
		httpClientBuilder.connectTimeout(4000L, TimeUnit.MILLISECONDS)
		httpClientBuilder.writeTimeout(4000L, TimeUnit.MILLISECONDS)
		httpClient = httpClientBuilder.build()
		connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	}

	/**
	 * Synchronized with updateState so the state and its detail are always read as a matching
	 * pair.
	 */
	@Synchronized fun getStateInfo(): Pair<State, String?>
	{
		return Pair(state, stateDetail)
	}

	fun notifyListeners(stateInfo: Pair<State, String?>, oldState: State)
	{
		var analytics: FbAnalytics?
		var bundle: Bundle

		for (listener: OnStateChangedListener in listeners)
		{
			val application: CoreApplication = listener as CoreApplication

			// Only entries into DISCONNECTED, FAILED or CAPTIVE_PORTAL are logged, and only when
			// coming from CONNECTED or UNKNOWN. Failure-to-failure changes log nothing, and the
			// event is logged once per listener.
			if (stateInfo.first === State.DISCONNECTED || stateInfo.first === State.FAILED || stateInfo.first === State.CAPTIVE_PORTAL)
			{
				if (oldState === State.CONNECTED)
				{
					analytics = application.analytics

					if (analytics != null)
					{
						bundle = Bundle()
						// The value has the form "STATE/detail", with "-" for a null or empty
						// detail, for example "FAILED/java.net.SocketTimeoutException: timeout".
						bundle.putString("net_state", FbAnalytics.sanitizeValue("${stateInfo.first}/${if (!TextUtils.isEmpty(stateInfo.second)) stateInfo.second else "-"}"))
						analytics.logEvent("medianet_net_conn_lost", bundle)
					}
				}
				else if (oldState === State.UNKNOWN)
				{
					analytics = application.analytics

					if (analytics != null)
					{
						bundle = Bundle()
						bundle.putString("net_state", FbAnalytics.sanitizeValue("${stateInfo.first}/${if (!TextUtils.isEmpty(stateInfo.second)) stateInfo.second else "-"}"))
						analytics.logEvent("medianet_no_net_on_start", bundle)
					}
				}
			}

			// Every listener receives the pair, whatever happens with analytics.
			application.netState.postValue(stateInfo)
		}
	}

	@Synchronized
	fun updateState(newState: State, newStateDetail: String?)
	{
		// Captured before the fields are overwritten, because notifyListeners needs the previous
		// state to choose the analytics event.
		val oldState: State = state

		state = newState
		stateDetail = newStateDetail

		notifyListeners(Pair(state, stateDetail), oldState)
	}
}
