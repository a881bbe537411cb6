/*
 * Resolves a Firebase dynamic link from the launching intent, publishes any link it finds on
 * LiveEvents.eventDeepLink, and then hands off to SplashActivity. It always finishes itself
 * through startSplashScreenActivityAndExit. On a successful lookup that happens right away, and on
 * a failed one only after the error dialog's OK.
 */
package tv.caldalin.android.lime.mobile.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.managers.LiveEvent
import tv.caldalin.android.lime.mobile.event.LiveEvents
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity

class DynamicLinksActivity : ABaseActivity(){
	companion object {
		/**
		 * Inside the companion object, javaClass is the companion's own class, so the tag is that
		 * class's simple name.
		 */
		val TAG: String = javaClass.simpleName
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Assigned before super.onCreate so the base activity's setup already sees this layout id.
		mIdResXmlActivity = R.layout.activity_dynamic_links
		super.onCreate(savedInstanceState)

		getDynamicLinks()
	}


	private fun getDynamicLinks() {
		// A successful lookup moves on to the splash, with or without a link; a failure does so once
		// its error dialog is dismissed.
		FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
			.addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
				// Get deep link from result (may be null if no link is found)
				if (pendingDynamicLinkData != null) {
					val deepLink = pendingDynamicLinkData.link
					Log.d(TAG, "Dynamic Link: $deepLink")

					// Posted before the splash starts, so the link is already queued for observers
					// of eventDeepLink when the splash comes up.
					LiveEvents.eventDeepLink.postValue(LiveEvent(deepLink))
				}
				startSplashScreenActivityAndExit()
			}
			.addOnFailureListener(this) { e ->
				Log.w(ContentSizeActionBarActivity.TAG, "getDynamicLink:onFailure", e)
				// The dialog has only an OK button, so the activity stays open on the error until
				// the user confirms.
				val dialog = AlertDialogFragment.newInstanceOk(
					getString(R.string.dialog_title_alert),
					"Error: ${e.message}",
					object : ADialog.ABtnListener() {
						override fun doOkClick() {
							super.doOkClick()
							startSplashScreenActivityAndExit()
						}
					})
				showDialog(dialog)
			}
	}

	internal fun startSplashScreenActivityAndExit() {
		val intent = Intent(this, SplashActivity::class.java)
		// Without the animation the hand-off to the splash shows no transition, and finish keeps
		// Back from returning here.
		intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
		startActivity(intent)
		finish()
	}

	/**
	 * The base class's progress indicator and notification-deletion hooks are left inert for this
	 * activity.
	 */
	override fun setVisibilityMainProgress(visibility: Int) {
		// do nothing
	}

	override fun startDeleteNotificationService(notificationId: Long) {
		//do nothing
	}
}
