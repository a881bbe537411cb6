/*
 * Shows the current profile's favourite films in a grid fed by a CursorLoader. onCreateView sets
 * up the grid with an empty view and a cursor adapter that starts with no cursor. Each onResume
 * restarts the loader, which queries the favourites join filtered by favourite type and profile,
 * and the result is swapped into the adapter. The adapter turns each row into a MetaContentDomain
 * to show its name and poster. Taps go to onItemClick, which subclasses supply.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.FavoritesMoviesJoinContract;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * The current profile's favourite films and series, in the order they were added (the last
 * first); a tap opens one.
 */
public abstract class BaseSettingsFavouriteMoviesFragment extends BaseLoaderFragment<Cursor> implements AdapterView.OnItemClickListener {

    /**
     * Layout to inflate; subclasses must set it before onCreateView runs.
     */
    protected int mLayoutId;
    protected GridView gvMovies;

    public BaseSettingsFavouriteMoviesFragment(IFrame frame) {
        super(frame);
    }

    public abstract void insertFragment(BaseFragment fragment);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.title_favorite_movies;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        gvMovies = view.findViewById(R.id.gvMovies);
        // tvEmpty shows in place of the grid while the adapter has no rows, including before the
        // first load.
        gvMovies.setEmptyView(view.findViewById(R.id.tvEmpty));
        gvMovies.setAdapter(new FavoriteMovieCursorAdapter(inflater.getContext()));
        gvMovies.setOnItemClickListener(this);
        return view;
    }

    /**
     * Read anew each time the screen shows, so favourites changed elsewhere are in it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // restartLoader discards the previous load and queries again, whereas initLoader would
        // reuse it.
        LoaderManager.getInstance(this).restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Profile profile = DataCache.getInst().getCurProfile();
        // The two selection arguments fill the placeholders in order: the favourite type, then the
        // profile's id.
        return new CursorLoader(getContext(), FavoritesMoviesJoinContract.CONTENT_URI, FavoritesMoviesJoinContract.PROJECTION,
                "favorites.type = ? AND favorites.profile_id = ?",
                new String[]{FavoritesDomain.MoviesType, profile == null ? "" : profile.getIdString()},
                FavoritesMoviesJoinContract.SORT_ORDER);
    }

    @Override
    protected void initViews(int loaderId, Cursor response) {
        ((FavoriteMovieCursorAdapter) gvMovies.getAdapter()).swapCursor(response);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((FavoriteMovieCursorAdapter) gvMovies.getAdapter()).swapCursor(null);
    }

    /**
     * A favourite's poster and name.
     */
    protected class FavoriteMovieCursorAdapter extends CursorAdapter {

        private final IconFetcher mFetcher;

        FavoriteMovieCursorAdapter(Context context) {
            // No cursor and no flags, so rows arrive only through swapCursor.
            super(context, null, 0);
            // Images are cropped to the movie poster size taken from the dimension resources.
            mFetcher = IconFetcher.buildItemCrop(context, context.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_width),
                    context.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_height));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_movie_for_recomended, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the adapter's current row into a content object.
            MetaContentDomain content = new MetaContentDomain(context.getContentResolver(), cursor, true);
            TextView name = view.findViewById(R.id.tvMovieName);
            name.setVisibility(View.VISIBLE);
            name.setText(content.metaContent.getName());
            ImageView poster = view.findViewById(R.id.tvMovieScreen);
            // The placeholder colour is set as the background and stays visible until Glide sets
            // the image.
            poster.setBackgroundResource(R.color.bg_placeholder_program);
            Glide.with(context).load(mFetcher.fullUrl(content.getLogo())).into(poster);
        }
    }
}
