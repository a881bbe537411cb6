/*
 * Shows the current profile's favourite channels in a grid fed by a cursor loader, and lets the
 * user drag a channel icon onto the delete button or clear the list after a confirmation message.
 * onActivityCreated builds the icon fetcher, the adapter and the listeners before it starts the
 * loader, and initViews swaps each loaded cursor into the adapter. Each item's touch listener
 * starts a drag after a press held over 150 ms, or turns a release into a grid item click. The
 * drop listener reads the channel id back from the drag's clip data. After a change it calls
 * FavoritesService and reloads the grid one second later; a FavoritesUpdatedEvent also reloads it.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.FavoritesUpdatedEvent;
import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Subclasses must set mLayoutId before onCreateView, because nothing here assigns it. They also
 * provide insertFragment and the grid's onItemClick.
 */
public abstract class BaseSettingsFavouriteChannelsFragment extends BaseLoaderFragment<Cursor> implements AdapterView.OnItemClickListener {

    /**
     * These three views are bound by ButterKnife in onCreateView and released in onDestroyView, so
     * they are only usable while the view exists.
     */
    @BindView(R.id.gvProgramms)
    protected GridView gvProgramms;
    @BindView(R.id.btnDelete)
    protected Button btnDelete;
    @BindView(R.id.clearAll)
    protected Button btnRemoveAll;

    /**
     * Chooses the item layout in newView. Only setAdapterMode changes it, and the default is
     * TABLET_GRID.
     */
    public enum AdapterMode {
        TABLET_GRID,
        PHONE_GRID
    }

    /**
     * Created in onActivityCreated just before the loader starts, so initViews can always swap a
     * cursor into it.
     */
    protected ChannelsCursorAdapter mAdapter;

    /**
     * Built in initScreenParams before the adapter exists, because bindView calls fullUrl on it
     * for every item.
     */
    private IconFetcher mChannelIconFetcher;

    private Unbinder unbinder;

    protected int mLayoutId;


    /**
     * Only btnDelete gets this listener. Returning true on ACTION_DRAG_STARTED is what makes
     * Android keep sending it the location, enter, exit, drop and end events.
     */
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;

                case DragEvent.ACTION_DROP:
                    // The local state is the item view passed to startDrag, so a drop back onto
                    // that same view is refused.
                    if (event.getLocalState() == v) {
                        return false;
                    }

                    if (v.getId() == btnDelete.getId()) {

                        // Without a profile the drop is reported as not consumed and the grid
                        // stays as it is.
                        if (DataCache.getInst().getCurProfile() == null) {
                            return false;
                        }

                        // bindView puts the channel id into item 0 as decimal text, so "42" parses
                        // to 42L here.
                        long channelId = Long.parseLong(event.getClipData().getItemAt(0).getText().toString());

                        // The favourite is looked up by channel id. If none is found, the service
                        // is skipped, but the loading block and the delayed reload still run.
                        FavoritesDomain favoritesDomain = FavoritesDomain.load(mContext, Long.valueOf(channelId));

                        if (favoritesDomain != null) {
                            // Passes the favourite's own id with code 1. The clear-all path passes
                            // a contentId with code 2 instead.
                            mContext.startService(FavoritesService.newIntent(mContext, favoritesDomain.id, 1));
                        }

                        showLoadingBlock();

                        // The reload runs on a fixed 1000 ms delay rather than when the service
                        // finishes. favoritesUpdated is a second path that can reload the grid.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartLoader();
                            }
                        }, 1000);

                    }
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // ACTION_DRAG_ENDED arrives whether or not the drop succeeded. It resets the
                    // button colour and the dragged item's border, which ACTION_UP had set to the
                    // accent colour.
                    btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    // The local state is the dragged item view, and its tag is the holder that
                    // newView attached.
                    ChannelsCursorAdapter.DragGridItemHolder tag = ((ChannelsCursorAdapter.DragGridItemHolder) ((View) event.getLocalState()).getTag());
                    tag.channelIconView.setBorderColor(getResources().getColor(R.color.black));
                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // While a drag hovers over the delete button, it shows the pressed colour.
                    // ACTION_DRAG_EXITED below restores the normal colour.
                    if (v.getId() == btnDelete.getId()) {
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_pressed));
                    }
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (v.getId() == btnDelete.getId()) {
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    }
                    return true;
            }
            return false;
        }
    };

    public BaseSettingsFavouriteChannelsFragment(IFrame frame) {
        // The frame is passed unchanged to BaseLoaderFragment.
        super(frame);
    }

    @Subscribe
    public void favoritesUpdated(FavoritesUpdatedEvent event) {
        // Reloads on the same loader id as every other reload, which replaces any query still in
        // progress.
        restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.fv_channels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(mLayoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        restartLoader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initScreenParams();

        // The adapter starts from whatever mData holds; initViews then replaces it with each
        // loaded cursor.
        mAdapter = new ChannelsCursorAdapter(mContext, mData, true);
        gvProgramms.setAdapter(mAdapter);
        gvProgramms.setOnItemClickListener(this);
        gvProgramms.setVisibility(View.VISIBLE);

        btnDelete.setOnDragListener(onDragListener);

        btnRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal only runs once the confirmation message closes.
                mContext.showMessage(EMessageType.MESSAGE_DELETE_FAVORITE_CHANNELS, new ABaseMessageActivity.MessageCallback() {
                    @Override
                    public void onMessageClose() {

                        final Profile profile = DataCache.getInst().getCurProfile();
                        if (profile == null) return;

                        // Reads the favourites of type "Channels" for the current profile, keyed
                        // by the profile's id string. A null or empty result stops here without
                        // starting the service.
                        List<FavoritesDomain> favoriteChannels = FavoritesDomain.load(getContext(), "Channels", profile.getIdString());
                        if (favoriteChannels == null || favoriteChannels.isEmpty()) {
                            return;
                        }

                        // Only the first entry's contentId is sent, together with code 2.
                        mContext.startService(FavoritesService.newIntent(mContext, favoriteChannels.get(0).contentId, 2));

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartLoader();
                            }
                        }, 1000);
                    }
                });
            }
        });

        // restartLoader discards any earlier loader with this id, so onCreateLoader always builds
        // a fresh query.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public abstract void insertFragment(BaseFragment fragment);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only AuthorizationWithWebFormManager receives the result; the superclass method is not
        // called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries a single category id, Long.MAX_VALUE, with the flag set to true.
        return new ChannelsByCategoryCursorLoader(mContext, new long[] {Long.MAX_VALUE}, true);
    }

    @Override
    protected void initViews(int loaderId, Cursor data) {
        // A load that finishes after the fragment is detached is ignored.
        if (!isAdded()) return;
        if (data == null) {
            super.initViews(loaderId, null);
            return;
        }
        // An empty cursor goes to the base class as null, but it is still swapped into the
        // adapter. For example, a count of 0 gives null to super and an empty grid.
        super.initViews(loaderId, data.getCount() > 0 ? data : null);
        // Registers the cursor for change notifications on the channel contract URI.
        data.setNotificationUri(mContext.getContentResolver(), ChannelContract.buildByUri());
        mAdapter.swapCursor(data);
    }

    private void restartLoader() {
        // Both checks matter because the delayed runnables can fire after the fragment has lost
        // its activity.
        if (mContext != null && mContext.getSupportLoaderManager() != null) {
            mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
        }
    }

    private void initScreenParams() {
        final Resources r = getResources();
        // The circle's pixel width and height set the crop size that the fetcher requests for each
        // logo.
        final int cW = r.getDimensionPixelSize(R.dimen.favourite_channel_width_circle);
        final int cH = r.getDimensionPixelSize(R.dimen.favourite_channel_height_circle);
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext, cW, cH);
    }

    public class ChannelsCursorAdapter extends BaseCursorAdapter {

        public class DragGridItemHolder {
            public CircleImageView channelIconView;
            public ChannelDomain channelDomain;
        }

        /**
         * One timestamp is shared by every item. This works because only one item is touched at a
         * time.
         */
        private long lastTimeActionDown = 0;
        /**
         * Glide requests are tied to mContext, the fragment's activity.
         */
        private final RequestManager mRequestManager = Glide.with(mContext);

        private AdapterMode mCurMode = AdapterMode.TABLET_GRID;

        public ChannelsCursorAdapter(final Context context, final Cursor c, final boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

            // The holder is stored as the view's tag. bindView and the drag-end handler read it
            // back from there.
            final DragGridItemHolder holder = new DragGridItemHolder();
            View view = null;
            switch (mCurMode) {
                case PHONE_GRID:
                    view = mInflater.inflate(R.layout.list_item_favourite_channel_phone, parent, false);
                    holder.channelIconView = (CircleImageView) view.findViewById(R.id.current_programm_chanel_icon);
                    view.setTag(holder);
                    break;
                case TABLET_GRID:
                    view = mInflater.inflate(R.layout.list_item_favourite_channel, parent, false);
                    holder.channelIconView = (CircleImageView) view.findViewById(R.id.current_programm_chanel_icon);
                    view.setTag(holder);
                    break;
            }
            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final DragGridItemHolder holder = (DragGridItemHolder) view.getTag();
            // Builds the channel from the cursor row the adapter has just positioned.
            final ChannelDomain channelDomain = new ChannelDomain(cursor);
            holder.channelDomain = channelDomain;

            switch (mCurMode) {
                case PHONE_GRID:
                    mRequestManager.load(mChannelIconFetcher.fullUrl(channelDomain.channel.getLogo()))
                            .error(R.drawable.ic_placeholder_chanel)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.channelIconView);
                    break;
                case TABLET_GRID:
                    mRequestManager.load(mChannelIconFetcher.fullUrl(channelDomain.channel.getLogo())).error(R.drawable.ic_placeholder_chanel)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.channelIconView);
                    break;
            }

            // The position and id are captured for the listener set on this bind. Each bind
            // replaces the listener, so a reused view never keeps an older row's values.
            final int position = cursor.getPosition();
            final long channelId = holder.channelDomain.channel.getId();

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View viewThis, final MotionEvent motionEvent) {
                    // For example, a down at 1000 ms followed by a move at 1100 ms starts no drag
                    // (100 ms), but a move at 1200 ms does (200 ms).
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTimeActionDown = DateTime.now().getMillis();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        final ClipData dragData = ClipData.newPlainText("Channel_Id", String.valueOf(channelId));

                        // Start dragging only after the finger has been held for more than 150 ms
                        if (DateTime.now().getMillis() - lastTimeActionDown > 150) {
                            viewThis.startDrag(dragData, new View.DragShadowBuilder(viewThis), viewThis, 0);
                        }

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // A release marks the icon with the accent border and forwards the tap to
                        // the grid's item click with this row's position and channel id.
                        holder.channelIconView.setBorderColor(ContextCompat.getColor(getContext(), R.color.accent));
                        gvProgramms.performItemClick(viewThis, position, channelId);
                    } else {
                        // Other actions, such as a cancel, are left unconsumed.
                        return false;
                    }
                    return true;
                }
            });
        }


        /**
         * Moves the adapter's shared cursor as a side effect. It returns null when there is no
         * cursor or the position is out of range.
         */
        public ChannelDomain get(final int position) {
            final Cursor cursor = getCursor();
            if (cursor == null) return null;
            if (cursor.moveToPosition(position)) {
                return new ChannelDomain(cursor);
            }
            return null;
        }

        public void setAdapterMode(AdapterMode mode) {
            mCurMode = mode;
            // notifyDataSetChanged makes the grid rebind its items using the new mode.
            notifyDataSetChanged();
        }

    }

}
