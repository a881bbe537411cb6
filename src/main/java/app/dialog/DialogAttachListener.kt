package app.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.navigation.fragment.DialogFragmentNavigator

/** Updates the [DialogFragmentNavigator]'s bookkeeping when a child fragment attaches. */
internal class DialogAttachListener(
    private val navigator: DialogFragmentNavigator
) : FragmentOnAttachListener {
    override fun onAttachFragment(fragmentManager: FragmentManager, childFragment: Fragment) {
        // Only fragments whose Q was still in e_2 get f added to g0. Because the key is removed
        // here, this happens once per key.
        if (navigator.e_2.remove(childFragment.Q)) {
            childFragment.g0.a(navigator.f)
        }

        // Drop whatever is stored for this fragment's key
        navigator.g.remove(childFragment.Q)
    }
}
