package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * Tells on the tablet that the film now plays on another device of the account.
 */
public class RemotePlayingMovieFragment extends tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingMovieFragment {

    public static BaseFragment newInstance(long movieId, String deviceUid) {
        return withArgs(new RemotePlayingMovieFragment(), movieId, deviceUid);
    }
}
