/*
 * Shows a waiting screen while the client logs in and, on each client state change, moves to the
 * matching next screen. onResume registers observers on the application's network and client state
 * plus a back-press handler; onPause removes them and cancels pending delayed tasks, so these
 * callbacks act only while the fragment is resumed.
 */
package com.torteria.tvbox.core.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.mw.MwClientState
import com.torteria.tvbox.core.mw.MwUtils
import mv.medianet.app.android.R
import app.login.LoggingInObserver

class LoggingInFragment : Fragment()
{
	/**
	 * Both observers are registered in onResume and removed in onPause.
	 */
	private val loginStateObserver = LoggingInObserver(this, 0)
	private val networkObserver = LoggingInObserver(this, 1)
	private val handler = Handler(Looper.getMainLooper())
	/**
	 * Posted when the state becomes LOGGING_IN and cancelled in onPause; it shuts the client down,
	 * returns to the user/password screen and shows a toast.
	 */
	private val loginTimeout = Runnable {
		//на случай, когда удалённый сервер с MW вообще не отвечает
		CoreApplication.instance.run {
			shutdownClient()
			navigateTo(R.id.action_to_userPassFragment)
			Toast.makeText(this, R.string.logging_in_no_server, Toast.LENGTH_LONG).show()
		}
	}

	private val timeoutTask = Runnable { navigateTo(R.id.action_to_loginFailedFragment) }

	private var errorText: TextView? = null
	private var versionText: TextView? = null

	private val backPressedCallback = object : OnBackPressedCallback(true)
	{
		override fun handleOnBackPressed()
		{
			CoreApplication.instance.run {
				shutdownClient()
				navigateTo(R.id.action_to_userPassFragment)
			}
		}
	}

	/**
	 * Failures are only logged: requireView throws once the view is gone, and navigate throws if
	 * the action is not valid from the current destination.
	 */
	fun navigateTo(@IdRes action: Int)
	{
		try {
			Navigation.findNavController(requireView()).navigate(action, null as Bundle?, null)
		}
		catch(e: Exception) {
			Log.w(TAG, "Cannot nav?! (${e.message})")
		}
	}

	fun onClientStateChanged(newState: MwClientState)
	{
		// For an active state, a missing archives flag leads to archive activation; otherwise the
		// main screen if a profile is selected, else profile login.
		if(MwUtils.isActiveState(newState))
		{
			val puzzleware = CoreApplication.instance.puzzleware
			val userData = puzzleware?.userData
			if(userData?.archivesFlag == true)
			{
				if(CoreApplication.instance.profileManager.isProfileSelected())
					navigateTo(R.id.action_top_to_main)
				else
					navigateTo(R.id.action_to_profileLoginFragment)
			}
			else
				navigateTo(R.id.action_to_archiveActivationFragment)
		}
		else if(newState == MwClientState.LOGGING_IN)
		{
			// 40000 ms is 40 seconds; the runnable is removed again in onPause.
			handler.postDelayed(loginTimeout, 40000)
		}
		else if(newState == MwClientState.FAILED)
		{
			navigateTo(R.id.action_to_loginFailedFragment)
		}
		else
			navigateTo(R.id.action_to_userPassFragment)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		inflater.inflate(R.layout.fragment_logging_in, container, false).apply {
			errorText = findViewById(R.id.loginErrorText)
			versionText = findViewById(R.id.loginSoftwareVersion)
		}

	override fun onResume()
	{
		super.onResume()

		// Added on each resume and removed in onPause, so back presses are intercepted only while
		// resumed.
		requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)

		CoreApplication.instance.run {
			netState.observeForever(networkObserver)
			clientState.observeForever(loginStateObserver)
		}

		with(CoreApplication.instance.settings.storage) {
			// Stores false under firstBoot the first time this screen is resumed.
			if(getBoolean("firstBoot", true))
				put(false, "firstBoot")
		}

		errorText?.visibility = View.GONE
		versionText?.text = "8.04.0"
	}

	override fun onPause()
	{
		handler.run {
			removeCallbacks(loginTimeout)
			removeCallbacks(timeoutTask)
		}
		backPressedCallback.remove()
		CoreApplication.instance.clientState.removeObserver(loginStateObserver)
		CoreApplication.instance.netState.removeObserver(networkObserver)
		super.onPause()
	}

	companion object
	{
		private const val TAG: String = "TVBoxCore"
	}
}
