/*
 * Lists favourite movies on the phone settings screen and, when an item is tapped, opens it behind
 * a content-access check. onItemClick reads the tapped row from the adapter's cursor into a
 * MetaContentDomain and asks AccessToContentManager for the access state. It then passes a PIN
 * listener whose onOkPin opens either a series page or a movie play page and updates the profile's
 * access level. insertFragment pushes each page on top through the tablet caster.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsFavouriteMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class FavoriteMoviesFragment extends BaseSettingsFavouriteMoviesFragment
{

	public FavoriteMoviesFragment()
	{
		super( IFrame.TABLET_CONTENT );
	}

	public static BaseFragment newInstance()
	{
		return new FavoriteMoviesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mLayoutId = R.layout.fragment_phone_favorites_movies;
	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
	{
		// The grid's adapter must be a FavoriteMovieCursorAdapter. The cursor is moved to the
		// tapped position before the domain object is built, because that object reads the
		// cursor's current row.
		final Cursor cursor = ( ( FavoriteMovieCursorAdapter )gvMovies.getAdapter() ).getCursor();
		cursor.moveToPosition( position );
		final MetaContentDomain contentD = new MetaContentDomain( getContext().getContentResolver(), cursor, true );
		AccessToContentManager.AccessToContentUtilsStateForMovie accessToContentForMovie = AccessToContentManager.getAccessToContentForMovie( mContext, contentD );

		// A null access state restarts and reloads the app instead of opening anything.
		if( AccessToContentManager.isNullAccessType( accessToContentForMovie ) )
		{
			SplashActivity.Companion.restartAppReload( mContext );
			return;
		}

		// Navigation happens only inside onOkPin, so nothing opens unless the access manager calls
		// back on it.
		AccessToContentManager.onAccessDeniedForMovie( mContext, accessToContentForMovie, new APinListener()
		{
			@Override
			public void onOkPin()
			{
				MetaContent metaContent = contentD.metaContent;
				// Episodes, seasons and series all go to the series page; any other type is played
				// as a movie.
				if( metaContent.getType() == MetaContentType.episode ||
					metaContent.getType() == MetaContentType.series ||
					metaContent.getType() == MetaContentType.season )
				{
					BaseFragment serialFragment = NewSerialFragment.Companion.newInstance( metaContent, -1L, false );
					insertFragment( ( serialFragment ) );
				}
				else
				{
					// A missing trailer URL is passed on as an empty string.
					String trailerUrl = contentD.getTrailerUrl() != null ? contentD.getTrailerUrl() : "";
					BaseFragment playFragment = MovieItemPlayFragment.Companion.newInstance( metaContent.getId().longValue(),
						Long.valueOf( contentD.getProviderId() ), metaContent.getName(), contentD.getFilmUrl(), trailerUrl, contentD.getGenresIds(),
						Boolean.valueOf( contentD.isPurchased() ), contentD.getFilmDuration(), contentD.getLogo(), contentD.getKinopoiskRating().floatValue(),
						contentD.getImdbRating().floatValue(), contentD.getRating().floatValue(), 0, false );

					insertFragment( playFragment );
				}

				// Runs after either page is added and saves the content's own access level to the
				// profile through a task.
				UpdateProfileAccessLevelIdTask updateAccessLevel = new UpdateProfileAccessLevelIdTask( mContext, contentD.metaContent.getAccessLevel() );
				updateAccessLevel.execute();
			}
		} );

	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{
		mContextCaster.castTablet().addFragmentOnTop( fragment );
	}

}
