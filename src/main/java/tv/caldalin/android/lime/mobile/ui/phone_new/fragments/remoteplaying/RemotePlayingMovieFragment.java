/*
 * Builds its view in code rather than from a layout: a centred TextView on the screen background
 * naming the film and the device. The film's name is read from the local content store by id at
 * view creation. withArgs is protected and accepts any BaseFragment, so the same two arguments can
 * be set on other fragment instances, such as subclasses, and newInstance uses it on a new
 * RemotePlayingMovieFragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * Tells that the film now plays on another device (a box) of the account.
 */
public class RemotePlayingMovieFragment extends BaseFragment {

    /**
     * Keys shared by withArgs and onCreateView.
     */
    private static final String ARGS_MOVIE_ID = "args_movie_id";
    private static final String ARGS_DEVICE_UID = "args_device_uid";

    public RemotePlayingMovieFragment() {
        super(IFrame.NO_ACTIONS);
    }

    public static BaseFragment newInstance(long movieId, String deviceUid) {
        return withArgs(new RemotePlayingMovieFragment(), movieId, deviceUid);
    }

    /**
     * Returns the same fragment it was given, with the arguments bundle replaced.
     */
    protected static BaseFragment withArgs(BaseFragment fragment, long movieId, String deviceUid) {
        Bundle args = new Bundle();
        args.putLong(ARGS_MOVIE_ID, movieId);
        args.putString(ARGS_DEVICE_UID, deviceUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be filled by withArgs
        // first. The load runs on the calling thread during view creation.
        MetaContentDomain movie = MetaContentDomain.load(inflater.getContext().getContentResolver(), getArguments().getLong(ARGS_MOVIE_ID));
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.color.mobile_screen_background);
        // A film that is not found gives an empty name; the device uid is shown as stored.
        view.setText(getString(R.string.remote_playing_movie, movie == null ? "" : movie.metaContent.getName(),
                getArguments().getString(ARGS_DEVICE_UID)));
        return view;
    }
}
