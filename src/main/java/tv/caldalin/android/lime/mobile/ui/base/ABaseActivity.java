package tv.caldalin.android.lime.mobile.ui.base;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * A screen with its own layout (mIdResXmlActivity) whose fragments go into the layout's
 * containerFrame.
 */
public abstract class ABaseActivity extends ABaseMessageActivity {

    /**
     * Layout set as the content view in onCreate; 0 sets none.
     */
    protected int mIdResXmlActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIdResXmlActivity != 0) {
            setContentView(mIdResXmlActivity);
        }
    }

    /**
     * Puts the fragment on top of the container, reachable again with the back key.
     */
    public void addFragment(int containerId, BaseFragment fragment) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Replaces whatever the container holds, dropping the back stack.
     */
    public void replaceFragment(int containerId, BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (isFinishing() || manager.isStateSaved()) {
            return;
        }
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * @return how many screens were put on top of the first one and can be closed with back
     */
    public int getCountFragmentsInBackStack() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Removes every fragment of this screen.
     */
    public void clearFragments() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        for (Fragment fragment : manager.getFragments()) {
            manager.beginTransaction().remove(fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.containerFrame);
        if (top instanceof BaseFragment && ((BaseFragment) top).isBackLocked()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the dialog unless the screen is closing.
     */
    public void showAlertDialog(AlertDialog alertDialog) {
        if (!isFinishing()) {
            alertDialog.show();
        }
    }
}
