/*
 * Shows the series catalogue as a movies-list fragment and opens a chosen series on top of the
 * current screen. newInstance stores the genre ids together with the series content type as
 * arguments. onCreate picks the tablet content layout, and insertFragment chooses a tablet or
 * phone series page based on the app mode.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

/**
 * Страница с сериалами
 */

public class SerialsFragment extends BaseMoviesFragment
{

	public SerialsFragment()
	{
		super( IFrame.NO_ACTIONS );
	}

	public static BaseFragment newInstance(long[] genresIds)
	{
		BaseFragment fragment = new SerialsFragment();
		// Arguments come from BaseMoviesFragment.Companion.initArgs, with MetaContentType.series
		// passed as text, so the list is tied to the series content type.
		fragment.setArguments( BaseMoviesFragment.Companion.initArgs( genresIds, MetaContentType.series.toString() ) );
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mResIdLayout = R.layout.fragment_tablet_content_movies;
	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{

	}

	@Override
	public void insertFragment(MetaContentDomain metaContentDomain)
	{
		// In TABLET_MODE the tablet NewSerialFragment is used, otherwise the one from the
		// phone_new package; either way the page is pushed through the tablet caster.
		mContextCaster.castTablet().addFragmentOnTop( BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE
			? tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment.Companion.newInstance( metaContentDomain.metaContent )
			: NewSerialFragment.Companion.newInstance( metaContentDomain.metaContent ) );
	}

	@Override
	public BaseFragment getMovieInfoFragment(long movieId, long purchaseId, Boolean isPlayNow)
	{
		return null;
	}
}
