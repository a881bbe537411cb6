/*
 * Shows a search box whose text is handed to RemoteControlsNotificationService. The search button
 * and an Enter key-down both start the search, and the clear button empties the box. The view
 * references are looked up lazily, so they work only once onCreateView has returned a view.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remote_controls

import android.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService

class SearchFragment : Fragment() {

    /**
     * Each lookup runs once, on first use, and throws if the fragment has no view yet or the id is
     * missing from the layout.
     */
    private val remoteControlsSearchBtn by lazy {
        view!!.findViewById<ImageView>(R.id.remoteControlsSearchBtn)!!
    }

    private val remoteControlsClearBtn by lazy {
        view!!.findViewById<ImageView>(R.id.remoteControlsClearBtn)!!
    }

    private val remoteControlsSearchText by lazy {
        view!!.findViewById<EditText>(R.id.remoteControlsSearchText)!!
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // If the inflater is null, the base implementation is used, and its result is forced
        // non-null.
        return inflater?.inflate(R.layout.fragment_remote_controls_search, container, false)
                ?: super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached here because the view from onCreateView already exists at this
        // point.
        initViews()
    }

    private fun startSearch() {
        // Passes the current text as it stands, including an empty string.
        RemoteControlsNotificationService.startService(activity, remoteControlsSearchText.text.toString())
    }


    private fun initViews() {
        remoteControlsClearBtn.setOnClickListener {
            remoteControlsSearchText.setText("")
        }

        remoteControlsSearchBtn.setOnClickListener {
            startSearch()
        }

        remoteControlsSearchText.setOnKeyListener { _, keyCode, event ->
            if(event != null && event.action is Int && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                startSearch()
                return@setOnKeyListener true
            }

            false
        }
    }



}
