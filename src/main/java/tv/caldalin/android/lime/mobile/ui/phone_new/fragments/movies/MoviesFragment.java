/*
 * Shows the films for the given metacontent ids, with the content type fixed to video, on the
 * tablet's content screen. When a film is chosen, getMovieInfoFragment builds its film screen and
 * insertFragment lays that screen on top of the current one with the menu kept. The overload
 * taking a MetaContentDomain does nothing, so content opened by domain object gets no new screen
 * from here.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MoviesFragment extends BaseMoviesFragment {
    public MoviesFragment() {
        super(IFrame.NO_ACTIONS);
    }

    public static BaseFragment newInstance(long[] metacontentIds) {
        MoviesFragment fragment = new MoviesFragment();
        // The ids and the video type string go into the arguments together, so the base class
        // loads only video content for these ids.
        Bundle bundle = BaseMoviesFragment.Companion.initArgs(metacontentIds, MetaContentType.video.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_content_movies;
    }

    @Override
    public void insertFragment(BaseFragment baseFragment) {
        // Unlike the categories and card screens, which replace the parent's inner frame, this
        // lays the new screen over the current one.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(baseFragment);
    }

    @Override
    public void insertFragment(MetaContentDomain metaContentDomain) {
    }

    @Override
    public BaseFragment getMovieInfoFragment(long selectedMetaContentId, long watchingContentId, Boolean needSelectedMetacontentByContentId) {
        // The tablet's film screen: the film's card, which opens its player beside it.
        return ParentMovies1Fragment.Companion.newInstance(selectedMetaContentId, watchingContentId, needSelectedMetacontentByContentId, null);
    }
}
