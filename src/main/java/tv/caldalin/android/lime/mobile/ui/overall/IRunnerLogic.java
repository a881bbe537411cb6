package tv.caldalin.android.lime.mobile.ui.overall;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * Where the splash goes once loading ends.
 */
public interface IRunnerLogic {

    /**
     * Opens the main screen for this device's mode.
     */
    void startUiLogic();

    /**
     * Opens the screen of a remote-control user.
     */
    void startRemoteUiLogic();

    /**
     * @return the screen asking for a login
     */
    BaseFragment getLoginFragment();
}
