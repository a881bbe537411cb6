/*
 * Shows the TV channels of one or more categories on a tablet as a list or as a three- or
 * five-column grid, with a search box that filters the same categories by channel name. The static
 * factories pack the channel, programme, record and playback arguments into a Bundle, and onCreate
 * unpacks them into fields. init builds one adapter shared by three views, wires the delayed
 * search and the layout toggle, and restarts the category loader. When category rows arrive,
 * initViews opens the player for the requested channel or for the first accessible one. Taps run
 * an access check that posts SelectedChannelEvent on the shared bus, while mChannelId and
 * mChannelPosition drive the highlighted row.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.SelectedCategoryChannelEvent;
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.loaders.async.SearchByChannelLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimePlayerScreenUtils;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseChannelsAndCurrentProgrammsFragment.AdapterMode;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseChannelsAndCurrentProgrammsFragment.SortType;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * The loader type is Cursor: the category loader and the search loader both feed the same
 * ChannelsAdapter through initViews.
 */
public class ChannelsFragment extends BaseListLoaderFragment<Cursor> {
    /**
     * The three views below are bound in onCreateView, and setAdapterMode keeps only the one for
     * the current mode visible.
     */
    @BindView(R.id.gvCurProgramms)
    protected GridView gvCurProgramms;
    @BindView(R.id.gvCurProgramms_5)
    protected GridView gvCurProgramms5;
    @BindView(R.id.lvCurProgramms)
    protected ListView lvCurProgramms;
    @BindView(R.id.search_channel)
    protected EditText searchChannel;
    @BindView(R.id.sorting_channels)
    protected ImageView sortingChannels;
    /**
     * Kept in a field so init can remove the previous watcher before adding a new one; without
     * that, each reload broadcast would stack another watcher and run every search again.
     */
    private TextWatcher textChangedListener;

    //incoming params
    private static final String ARGS_CATEGORY_ID = "args_category_id";
    /**
     * Bundle keys written by initArgs and the add helpers and read back in onCreate.
     */
    private static final String ARGS_CHANNEL_ID = "args_channel_id";
    private static final String ARGS_CHANNEL_POSITION = "args_channel_position";
    private static final String ARGS_CHANNEL_DURATION = "args_channel_duration";
    private static final String ARGS_SELECTED_EPG = "args_selected_epg";
    private static final String ARGS_SELECTED_EPG_PROGRESS = "args_selected_epg_progress";
    private static final String ARGS_SELECTED_RECORD_URL = "args_selected_record";
    private static final String ARGS_SELECTED_EPG_MEDIAPOSITION = "args_selected_epg_mediaposition";
    private static final String ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching";

    /**
     * Category filter for both loaders; it starts with one slot so onCreate can store EMPTY in it
     * when no ids were passed.
     */
    private long[] mCategorysIds = new long[1];
    /**
     * First category id, used for the title and passed on to the player fragment and the bus
     * events; it stays 0 when no category ids were given.
     */
    private long mCategoryId;
    /**
     * Channel to open and highlight; EMPTY means none was requested, so initViews picks the first
     * channel the user can access.
     */
    private long mChannelId;
    /**
     * Row index of the highlighted channel; bindView compares it with the cursor position to draw
     * the selected row.
     */
    private int mChannelPosition;
    private long mSelectedEpgId;
    /**
     * Set from the arguments in onCreate and from the running player in onPause; initViews
     * compares it with EMPTY.
     */
    private long mEpgProgress = -1;
    /**
     * Playback position and continue-watching flag are passed unchanged to EpgPlayFragment.
     */
    private long argMediaPosition = 0;
    private boolean fromContunueWatching = false;

    //local
    private static final int EMPTY = -1;
    /**
     * Recreated by each init call and set to null in onDestroyView.
     */
    private ChannelsAdapter mAdapter;
    /**
     * Both fetchers are built by initScreenParams, which setAdapterMode calls, so they exist
     * before any row is bound in list mode.
     */
    private IconFetcher mProgrammScreenFetcher;
    private IconFetcher mChannelIconFetcher;
    private static final String toolbarDescription = "mTvPage";

    /**
     * An empty string means no record; only a non-empty value is passed on to the player fragment.
     */
    private String mSelectedRecordProgramUrl = "";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss, SSS");
    /**
     * Current layout, loaded from preferences in init and cycled by the toggle button;
     * setLayoutParamsForLogo also reads it to pick the padding.
     */
    private SortType sortType;

    private Unbinder unbinder;

    /**
     * The frame constant passed to the base class places this fragment in the tablet menu.
     */
    public ChannelsFragment() {
        super(IFrame.TABLET_MENU);
    }

    /**
     * Opens a category list without a preset channel; channel and position are EMPTY, so the first
     * accessible channel is opened once the rows load.
     */
    public static BaseFragment newInstanceCategory(long[] categoryIds) {
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(initArgs(categoryIds, EMPTY, EMPTY));
        return fragment;
    }

    /**
     * Takes a category filter plus the channel to open and its expected row position.
     */
    public static BaseFragment newInstance(long[] categoryId, long channelId, int position) {
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(initArgs(categoryId, channelId, position));
        return fragment;
    }

    /**
     * Single-category form; initArgs wraps the id in a one-element array.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, int position) {
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(initArgs(categoryId, channelId, position));
        return fragment;
    }

    /**
     * The boxed channelId is unboxed by the cast, so it must not be null. The epg id and record
     * URL go into the Bundle built by the three-argument factory.
     */
    public static BaseFragment newInstance(long categoryId, Long channelId, int position, long epgId, String mSelectedRecordUrl) {
        ChannelsFragment fragment = (ChannelsFragment) newInstance(categoryId, (long) channelId, position);
        addArgsForStartSelectedEpg(fragment.getArguments(), epgId);
        addArgsForStartSelectedRecord(fragment.getArguments(), mSelectedRecordUrl);
        return fragment;
    }

    /**
     * Same as the form above, plus a media position and a continue-watching flag that onCreate
     * copies into argMediaPosition and fromContunueWatching.
     */
    public static BaseFragment newInstance(long categoryId, Long channelId, int position, long epgId, String mSelectedRecordUrl, long mediaPosition, boolean fromApp) {
        ChannelsFragment fragment = (ChannelsFragment) newInstance(categoryId, (long) channelId, position);
        addArgsForStartSelectedEpg(fragment.getArguments(), epgId);
        addArgsForStartSelectedRecord(fragment.getArguments(), mSelectedRecordUrl);
        fragment.getArguments().putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition);
        fragment.getArguments().putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromApp);
        return fragment;
    }

    /**
     * Starts on a given programme; no progress is stored, so onCreate reads 0 for it.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, int position, long epgId) {
        ChannelsFragment fragment = (ChannelsFragment) newInstance(categoryId, channelId, position);
        addArgsForStartSelectedEpg(fragment.getArguments(), epgId);
        return fragment;
    }

    /**
     * Stores a playback progress next to the epg id, read back into mEpgProgress.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, int position, long epgId, long epgPlaybackProgress) {
        ChannelsFragment fragment = (ChannelsFragment) newInstance(categoryId, channelId, position);
        addArgsForStartSelectedEpg(fragment.getArguments(), epgId);
        fragment.getArguments().putLong(ARGS_SELECTED_EPG_PROGRESS, epgPlaybackProgress);
        return fragment;
    }

    /**
     * Programme start with media position and continue-watching flag but no record URL.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, int position, long epgId, long mediaPosition, boolean fromApp) {
        ChannelsFragment fragment = (ChannelsFragment) newInstance(categoryId, channelId, position);
        addArgsForStartSelectedEpg(fragment.getArguments(), epgId);
        fragment.getArguments().putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition);
        fragment.getArguments().putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromApp);
        return fragment;
    }

    /**
     * Delegates to the array form so every factory stores categories the same way.
     */
    private static Bundle initArgs(long categoryId, long channelId, int position) {
        return initArgs(new long[]{categoryId}, channelId, position);
    }

    /**
     * Every factory goes through this, so the category, channel and position keys are always
     * present in the arguments.
     */
    private static Bundle initArgs(long[] categoryId, long channelId, int position) {
        Bundle args = new Bundle();
        args.putLongArray(ARGS_CATEGORY_ID, categoryId);
        args.putLong(ARGS_CHANNEL_ID, channelId);
        args.putInt(ARGS_CHANNEL_POSITION, position);
        return args;
    }

    /**
     * The presence of this key, not its value, is what onCreate checks before reading the epg id.
     */
    private static void addArgsForStartSelectedEpg(Bundle args, long epgId) {
        args.putLong(ARGS_SELECTED_EPG, epgId);
    }

    /**
     * Its presence makes onCreate read the URL; a null value is read back as "" because of the
     * default.
     */
    private static void addArgsForStartSelectedRecord(Bundle args, String selectedRecordUrl) {
        args.putString(ARGS_SELECTED_RECORD_URL, selectedRecordUrl);
    }

    /**
     * Only reads arguments; views and loaders are set up later in onActivityCreated through init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty array leaves the one-slot default holding EMPTY and mCategoryId at 0.
        long[] argCategoryIds = getArguments().getLongArray(ARGS_CATEGORY_ID);
        if ((argCategoryIds != null) && (argCategoryIds.length > 0)) {
            mCategorysIds = argCategoryIds;
            mCategoryId = argCategoryIds[0];
        } else {
            // Writes into the initial one-element array, so the loaders get the filter {EMPTY}.
            mCategorysIds[0] = EMPTY;
        }

        // Every factory sets both keys; for newInstanceCategory they hold EMPTY, that is -1.
        mChannelId = getArguments().getLong(ARGS_CHANNEL_ID);
        mChannelPosition = getArguments().getInt(ARGS_CHANNEL_POSITION);

        // Bundle.getLong gives 0 when the key is absent, so this replaces the -1 initializer with
        // 0 unless a progress was passed.
        mEpgProgress = getArguments().getLong(ARGS_SELECTED_EPG_PROGRESS);
        // The epg id is read only when a factory stored one; otherwise mSelectedEpgId stays 0.
        if (getArguments().containsKey(ARGS_SELECTED_EPG)) {
            mEpgProgress = getArguments().getLong(ARGS_SELECTED_EPG_PROGRESS);
            mSelectedEpgId = getArguments().getLong(ARGS_SELECTED_EPG);
        }

        // Absent keys give 0 and false, the same values as the field initializers.
        this.argMediaPosition = getArguments().getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0);
        this.fromContunueWatching = getArguments().getBoolean(ARGS_FROM_CONTINUE_WATCHING, false);

        if (getArguments().containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = getArguments().getString(ARGS_SELECTED_RECORD_URL, "");
        }
        // The title comes from the first category only, even when several are filtered.
        mResStringTitle = ContentWorker.getCategoryName(getActivity(), mCategoryId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablet_menu_channels, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * The category and channel choices come on the shared bus while the list is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstanceBus().unregister(this);
        super.onStop();
    }

    /**
     * Registering the receiver here pairs with unregistering it in onPause, so a finished channel
     * reload rebuilds the list only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateToolbarContentDescription(toolbarDescription);
        // Only the reload-complete action is listened for.
        IntentFilter mStatusIntentFilter = new IntentFilter();
        mStatusIntentFilter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
        getContext().registerReceiver(receiver, mStatusIntentFilter);
    }

    /**
     * On the reload-complete broadcast, init rebuilds the adapter and restarts the loaders so new
     * channel data is shown.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE))
                init();
        }
    };

    /**
     * Besides unregistering the receiver, saves where the shared player stands so the next player
     * open resumes there.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Must match the registerReceiver in onResume; unregistering an unknown receiver throws
        // IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        // The cast assumes the shared instance is a LimeChannelPlayer; the null check covers no
        // player existing.
        LimeChannelPlayer sPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(getActivity());
        // Only a player on this fragment's channel is recorded; for another channel the previous
        // epg id and progress stay.
        if (sPlayer != null && sPlayer.channelId == mChannelId) {
            mSelectedEpgId = sPlayer.epgId;
            mEpgProgress = sPlayer.getCurrentPosition();
            Log.d(mTag, "onPause: mChannelId = " + mChannelId + ", mSelectedEpgId = " + mSelectedEpgId + ", mEpgProgress = " + mEpgProgress);
        }
    }

    /**
     * init needs the views bound in onCreateView, so it runs here rather than in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init is also run again by the reload broadcast, so everything it creates must be safe to
        // replace.
        init();
    }

    /**
     * Builds the adapter, wires search and the layout toggle, then loads the category rows; it
     * runs on first creation and on each channel reload.
     */
    private void init() {
        updateToolbarContentDescription(toolbarDescription);
        // A new adapter is built from the base class data on each call, replacing the previous one
        // in all three views.
        mAdapter = new ChannelsAdapter(mContext, mData, true);
        initListView(gvCurProgramms);
        initListView(gvCurProgramms5);
        initListView(lvCurProgramms);
        // Hands the adapter to the player controller as well, so it reads the same rows.
        ControlLimeChannelPlayer.setChannelAdapter(mAdapter);

        // Drops the watcher from an earlier init so each keystroke schedules only one search.
        if (textChangedListener != null) {
            searchChannel.removeTextChangedListener(textChangedListener);
        }
        // Each text change schedules onStartSearch through a delay executor instead of searching
        // at once, so a quick run of keystrokes need not start a loader for each.
        textChangedListener = new TextWatcher() {
            // Delay for the search executor, in whatever unit DelayedActionExecutor uses.
            private final int DELAY = 200;

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can still fire after the fragment leaves its activity; the guard
                // stops a search from being scheduled then.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The executor and callback are field initializers of this anonymous class, so
                // they exist before the first afterTextChanged.
                delayedActionExecutor.start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs the search when the delay expires.
            DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
                @Override
                public void run() {
                    onStartSearch();
                }
            };
            DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);
        };

        // Added only after the old one was removed, so a single watcher is active.
        searchChannel.addTextChangedListener(textChangedListener);

        // Callbacks for the search loader only; the category loader uses this fragment's own
        // callbacks.
        callbackLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Searches the current text within the current category filter, so a category
                // change made through onSelectCategories also narrows later searches.
                return (new SearchByChannelLoader(getContext(), searchChannel.getText().toString(), mCategorysIds));
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Results can arrive after detach, so rows are shown only while the fragment is
                // added.
                if (isAdded()) {
                    initViews(SEARCH_LOADER_ID, data);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        };

        // Clears any old query when the list is rebuilt.
        searchChannel.setText("");
        // Restarting rather than initing forces a fresh category query with the current
        // mCategorysIds.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);

        // The saved name must match a SortType constant, since Enum.valueOf throws
        // IllegalArgumentException otherwise; LIST is used when nothing is saved.
        sortType = SortType.valueOf(PreferenceUtils.getString("key_channels_sort_type", SortType.LIST.name()));
        // The icon shows the mode the next tap will switch to: GRID_3 shows the five-column icon,
        // GRID_5 the list icon, LIST the grid icon.
        if (sortType == SortType.GRID_3) {
            mAdapter.setAdapterMode(AdapterMode.TABLET_GRID_3);
            sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
        } else if (sortType == SortType.GRID_5) {
            mAdapter.setAdapterMode(AdapterMode.TABLET_GRID_5);
            sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
        } else {
            mAdapter.setAdapterMode(AdapterMode.TABLET_LIST);
            sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
        }

        // Each tap moves LIST to GRID_3, GRID_3 to GRID_5, GRID_5 to LIST, and saves the new
        // choice under the same key init reads.
        sortingChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final else catches GRID_3 as well as any other value, moving it to GRID_5.
                if (sortType == SortType.GRID_5) {
                    sortType = SortType.LIST;
                    sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
                    mAdapter.setAdapterMode(AdapterMode.TABLET_LIST);
                } else if (sortType == SortType.LIST) {
                    sortType = SortType.GRID_3;
                    sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
                    mAdapter.setAdapterMode(AdapterMode.TABLET_GRID_3);
                } else {
                    sortType = SortType.GRID_5;
                    sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
                    mAdapter.setAdapterMode(AdapterMode.TABLET_GRID_5);
                }
                // Saved after switching so the next init restores the same layout.
                PreferenceUtils.putString("key_channels_sort_type", sortType.name());
            }
        });

        // Stores the filter in the shared filters manager and restarts the category loader once
        // more with the same ids.
        onSelectCategories(mCategorysIds);

    }

    /**
     * All three views share one adapter and its scroll listener, so scrolling any of them updates
     * the same visible range.
     */
    private void initListView(AbsListView view) {
        view.setAdapter(mAdapter);
        view.setVisibility(View.VISIBLE);
        // The listener passes the first visible row and the visible count to setVisiblePositions,
        // which decides which rows bindView refreshes.
        view.setOnScrollListener(mAdapter.scrollListener);
    }

    /**
     * Fixed id for the search loader; initViews checks it to skip opening the player for search
     * results.
     */
    public static final int SEARCH_LOADER_ID = 123;
    /**
     * Set in init and cleared in onDestroyView; onStartSearch does nothing while it is null.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> callbackLoader;

    /**
     * Called from the delayed search callback, which can run after the view is gone, hence the
     * checks before restarting the loader.
     */
    private void onStartSearch() {
        // A null callbackLoader means onDestroyView already ran, so no loader is started.
        if ((!isAdded()) || mContext == null || mContext.getSupportLoaderManager() == null || callbackLoader == null) {
            return;
        }
        // Restart rather than init so each new query text creates a new SearchByChannelLoader.
        mContext.getSupportLoaderManager().restartLoader(SEARCH_LOADER_ID, null, callbackLoader);
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
    }

    /**
     * Releases views, loaders and adapter state; the next init creates them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the bound views must not be used, which is why the loaders are destroyed
        // next.
        unbinder.unbind();
        // Both loaders are destroyed so no result reaches initViews after the views are unbound.
        mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
        mContext.getSupportLoaderManager().destroyLoader(SEARCH_LOADER_ID);
        // Drops the adapter's typefaces before the adapter itself is released.
        mAdapter.clearData();
        mAdapter = null;
        mProgrammScreenFetcher = null;
        mChannelIconFetcher = null;
        textChangedListener = null;
        this.callbackLoader = null;
    }

    /**
     * Main loader built from the current category filter; onSelectCategories changes the filter
     * and restarts it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ChannelsByCategoryCursorLoader(mContext, mCategorysIds, true);
    }

    /**
     * Shared by both loaders: the cursor is always swapped in, but only the category loader goes
     * on to open the player.
     */
    @Override
    protected void initViews(int id, final Cursor data) {
        super.initViews(id, data);
        // Ties the cursor to the channel content URI, so changes notified there reach this cursor.
        data.setNotificationUri(mContext.getContentResolver(), ChannelContract.buildByUri());
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();
        // Search results only change the shown rows and never open a channel.
        if (id == SEARCH_LOADER_ID) {
            return;
        }

        // The player is opened from a posted message, so the swap and redraw above finish first; a
        // Handler made with no looper uses the current thread's looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Message code 1 is the only one sent, by the sendEmptyMessage below.
                if (message.what == 1) {
                    // A requested channel is opened; with no channel, the first accessible one is
                    // picked from this cursor.
                    if (EMPTY != mChannelId) {
                        createTimeMetricEvent();
                        // The lookup returns 0 when the id is not in the rows, so an unknown
                        // channel falls back to the first row and mChannelId is taken from that
                        // row.
                        int channelPosition = mAdapter.getChannelPositionById(mChannelId);
                        ChannelDomain channelDomain = mAdapter.get(channelPosition);
                        // Null only when the cursor has no row at that index, for example an empty
                        // category; then nothing is opened.
                        if (channelDomain != null) {
                            mChannelPosition = channelPosition;
                            mChannelId = channelDomain.channel.getId();
                            // A non-empty record URL is handed to the player fragment; otherwise
                            // null goes in its place.
                            if (!mSelectedRecordProgramUrl.equals("")) {
                                mContextCaster.castTablet().replaceParentContainerInnerFrame(EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, mSelectedRecordProgramUrl, mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                            } else if (mEpgProgress != EMPTY) {
                                mContextCaster.castTablet().replaceParentContainerInnerFrame(EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, null, mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                            } else {
                                mContextCaster.castTablet().replaceParentContainerInnerFrame(EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, null, mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                            }
                            // Moves the views to the opened channel's row once the player is
                            // shown.
                            setPositionListView();
                        }
                    } else {
                        // Uses the loaded cursor directly, before the user has chosen anything.
                        findAvailableChannel(data);
                    }
                }
            }

        };
        // Queues the single message handled above.
        handler.sendEmptyMessage(1);
    }

    /**
     * Starts the click-timing metric for a channel open, tagged with the player control data tag.
     */
    private void createTimeMetricEvent() {
        final TimeMetricsManager metricsManager = BaseApp.getInstance().getTimeMetricsManager();
        metricsManager.startEvent(
                TimeMetricsManager.Event.CLICK_ON_ITEM,
                metricsManager.tagControlPlayerData,
                "Время нажатия на иконку канала: ");
    }

    /**
     * Opens the first channel, in cursor order, that AccessToContentManager allows; nothing opens
     * if none does.
     */
    private void findAvailableChannel(Cursor data) {
        // The fragment may be detached when the posted message runs, and an empty cursor has
        // nothing to open.
        if ((!isAdded()) || data == null || (data.getCount() <= 0)) {
            return;
        }
        // Moves the cursor the adapter also uses; ChannelDomain reads the current row.
        for (int i = 0; i < data.getCount(); i++) {
            data.moveToPosition(i);
            final ChannelDomain chD = new ChannelDomain(data);
            // Access is checked row by row; e.g. if rows 0 and 1 are blocked and row 2 is open,
            // row 2's channel is opened and mChannelPosition becomes 2.
            if (AccessToContentManager.isChannelAccess(getContext(), chD)
            ) {
                mChannelPosition = i;
                mChannelId = chD.channel.getId();
                createTimeMetricEvent();
                // Opens the channel with epg id 0 through the shorter player factory, without
                // record URL or media position.
                mContextCaster.castTablet().replaceParentContainerInnerFrame(EpgPlayFragment.Companion.newInstance(chD.channel.getId().longValue(), 0L, mCategoryId, mChannelPosition));
                setPositionListView();
                return;
            }
        }
    }

    /**
     * Works out the image sizes for the current mode and builds the two fetchers from them;
     * setAdapterMode calls it on every mode change.
     */
    private void initScreenParams() {
        Resources res = getResources();
        int programmScreenHeight = res.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
        TypedValue value = new TypedValue();
        res.getValue(R.dimen.main_content_height_coefficient, value, true);
        float coeff = value.getFloat();
        // E.g. a 200 px screen height with coefficient 1.5 gives 300 px; with 0.8 it gives 160.
        int scaledProgrammScreenHeight = (int) (programmScreenHeight * coeff);

        int channelLogoSizeWidth = 0;
        int channelLogoSizeHeight = 0;
        // All tablet modes read the same logo dimensions; any other mode leaves both at 0, giving
        // a 0 px logo fetcher.
        switch (mAdapter.mCurMode) {
            case TABLET_GRID_3:
            case TABLET_GRID_5:
                channelLogoSizeWidth = res.getDimensionPixelSize(R.dimen.channel_logo_width);
                channelLogoSizeHeight = res.getDimensionPixelSize(R.dimen.channel_logo_height);
                break;
            case TABLET_LIST:
                channelLogoSizeWidth = res.getDimensionPixelSize(R.dimen.channel_logo_width);
                channelLogoSizeHeight = res.getDimensionPixelSize(R.dimen.channel_logo_height);
                break;
        }

        // use the larger of the base and scaled screen heights, and the larger logo side
        if (scaledProgrammScreenHeight > programmScreenHeight) {
            programmScreenHeight = scaledProgrammScreenHeight;
        }
        int channelLogoDeterminedHeight = (channelLogoSizeWidth > channelLogoSizeHeight) ? channelLogoSizeWidth : channelLogoSizeHeight;

        // Both fetchers are square: e.g. a 300 px programme height gives 300 by 300, and a 96 by
        // 64 logo gives 96 by 96.
        mProgrammScreenFetcher = IconFetcher.buildItemResize(mContext, programmScreenHeight, programmScreenHeight);
        mChannelIconFetcher = IconFetcher.buildItemResize(mContext, channelLogoDeterminedHeight, channelLogoDeterminedHeight);
    }


    /**
     * Moves all three views, visible or not, to mChannelPosition and redraws so the highlight
     * follows.
     */
    private void setPositionListView() {
        // Position 0 is also what the id lookup returns for no match, so 0 triggers a fresh lookup
        // by channel id plus a smooth scroll.
        if (mChannelPosition != 0) {
            gvCurProgramms.setSelection(mChannelPosition);
            gvCurProgramms5.setSelection(mChannelPosition);
            lvCurProgramms.setSelection(mChannelPosition);
        } else {
            // Gives 0 again if the id is not among the rows.
            int channelPosition = mAdapter.getChannelPositionById(mChannelId);
            mChannelPosition = channelPosition;
            gvCurProgramms.setSelection(channelPosition);
            gvCurProgramms5.setSelection(channelPosition);
            lvCurProgramms.setSelection(channelPosition);
            gvCurProgramms.smoothScrollToPosition(channelPosition);
            gvCurProgramms5.smoothScrollToPosition(channelPosition);
            lvCurProgramms.smoothScrollToPosition(channelPosition);
        }
        // Rebinds rows so bindView draws the new selection.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A category change from elsewhere replaces the filter and reloads the list.
     */
    @Subscribe
    public void onSelectedCategoryChannelEvent(SelectedCategoryChannelEvent event) {
        onSelectCategories(event.categoryId);
    }

    /**
     * A channel chosen elsewhere moves the highlight here; it does not open the player.
     */
    @Subscribe
    public void onSelectedChannelEvent(SelectedChannelEvent event) {
        // 0 comes back when the id is not present, which then highlights the first row.
        mChannelPosition = mAdapter.getChannelPositionById(event.channelId);
        mAdapter.notifyDataSetChanged();

        // The stored id is taken from the row when there is one, so it matches the highlighted
        // row.
        final ChannelDomain channelDomain = mAdapter.get(mChannelPosition);
        if (channelDomain != null) {
            mChannelId = channelDomain.channel.getId();
        } else {
            // With no row at that index the event's own id is kept.
            mChannelId = event.channelId;
        }
    }

    /**
     * The shared filters manager and this fragment keep the same ids; the restart makes
     * onCreateLoader build a loader with them.
     */
    protected void onSelectCategories(long[] categoryIds) {
        // Stores the ids in the application-wide filters manager before the reload.
        BaseApp.getInstance().getContentFiltersManager().setChannelsCategoryIds(categoryIds);
        mCategorysIds = categoryIds;
        // Restarting reuses the same loader id, so the old category result is replaced.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    /**
     * Runs the access check for a tapped channel and acts on the result: allowed channels are
     * announced on the bus, and blocked ones lead to a restart, a subscription prompt, a PIN
     * dialog, a message or the generic denial handling.
     */
    private void checkChannelAccessAndShow(final ChannelDomain chD, final int positionOfDomain) {
        createTimeMetricEvent();
        // The result comes back through these callbacks, so everything that follows runs inside
        // them.
        AccessToContentManager.getAccessToContentForChannel(mContext, chD, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                Log.d(ChannelsFragment.class.getName(), "checkChannelAccessAndShow: " + state.toString());
                // Shared with the not-available-service case below, so both post the same event
                // and move the highlight.
                accessGranted();
            }

            // Posts the choice with mode 0, category and row, then records it as the current
            // channel and redraws the highlight.
            private void accessGranted() {
                BusProvider.getInstanceBus().post(new SelectedChannelEvent(chD.channel.getId().longValue(), chD.getDuration(), 0, mCategoryId, positionOfDomain));
                mChannelId = chD.channel.getId();
                mChannelPosition = positionOfDomain;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                // A null access state leads to a full reload through the splash screen, and
                // nothing else is handled.
                if (AccessToContentManager.isNullAccessType(state)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                    return;
                }
                Log.d(ChannelsFragment.class.getName(), "checkChannelAccessAndShow: " + state.toString());
                // In the app variant checked here, a date block is shown as not subscribed instead
                // of going through the switch.
                if (state == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE
                        && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    AccessToContentManager.onChannelNotSubscribed(mContext, chD);
                    return;
                }
                // Cases that return or break skip the generic denial handling; the Wi-Fi case and
                // unlisted states reach it.
                switch (state) {
                    // Posts the channel with mode 2 and no category or row, and moves the
                    // highlight without changing mChannelId.
                    case CHANNEL_FROM_NOT_AVAILABLE_SERVICE_BUT_OPEN_PLAYER:
                        mChannelPosition = positionOfDomain;
                        BusProvider.getInstanceBus().post(new SelectedChannelEvent(chD.channel.getId().longValue(), chD.getDuration(), 2));
                        mAdapter.notifyDataSetChanged();
                        return;
                    // Handled exactly as granted access.
                    case CHANNEL_FROM_NOT_AVAILABLE_SERVICE:
                        accessGranted();
                        return;
                    // Posts the same event as a grant but leaves mChannelId unchanged, then breaks
                    // out.
                    case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL:
                        mChannelPosition = positionOfDomain;
                        BusProvider.getInstanceBus().post(new SelectedChannelEvent(chD.channel.getId().longValue(), chD.getDuration(), 0, mCategoryId, positionOfDomain));
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Both PIN states show the PIN prompt; the channel is posted only after a
                    // correct PIN.
                    case CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
                    case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
                        // The listener checks the fragment is still attached, because the user may
                        // answer after leaving.
                        AccessToContentManager.showMessageBlockedByPin(mContext, new APinListener() {
                            @Override
                            public void onOkPin() {
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                BusProvider.getInstanceBus().post(new SelectedChannelEvent(chD.channel.getId().longValue(), chD.getDuration(), 0, mCategoryId, positionOfDomain));
                                // Stores the channel's access level in the profile after the PIN
                                // is accepted.
                                new UpdateProfileAccessLevelIdTask(mContext, chD.channel.getAccessLevelId()).execute();
                                mChannelPosition = positionOfDomain;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    // Shows the Wi-Fi message; confirming it posts the channel with mode 2 and
                    // moves the highlight.
                    case CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI:
                        ABaseMessageActivity.MessageOkCallback okCallback = new ABaseMessageActivity.MessageOkCallback() {
                            @Override
                            public void onMessageOk() {
                                mChannelPosition = positionOfDomain;
                                BusProvider.getInstanceBus().post(new SelectedChannelEvent(chD.channel.getId().longValue(), chD.getDuration(), 2));
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onMessageClose() {
                            }
                        };
                        // The message is shown before the denial handling below runs.
                        mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, okCallback);
                        // falls through to the default handling
                    default:
                        // Also reached for every state not listed in the switch.
                        AccessToContentManager.onAccessDenied(mContext, state);
                        break;
                }
            }
        });
    }

    /**
     * Cursor adapter that draws each channel as a grid logo or a full list row, based on mCurMode;
     * it redraws only rows in or near the visible range to limit work while scrolling.
     */
    public class ChannelsAdapter extends BaseCursorAdapter {
        /**
         * Found views for one item, stored as the item's tag by newView; grid items fill only the
         * two image fields.
         */
        public class ViewHolder {
            public ImageView channelImage;
            public ImageView placeHolder;
            public ImageView programScreenView;
            public TextView channelName;
            public TextView programName;
            public View play;
            public LinearLayout playing;
        }

        /**
         * Null when the fragment had no context at construction, and setLogoForChannel then skips
         * loading.
         */
        private final RequestManager mRequestManager;
        private final int mChannelColorNormal;
        private final int mChannelColorSelected;
        /**
         * Loads programme images for list rows from the application-wide EPG image manager.
         */
        private EpgImageManager epgImageManager = BaseApp.getInstance().getEpgImageManager();
        /**
         * Set by setAdapterMode; newView, bindView and initScreenParams switch on it.
         */
        private AdapterMode mCurMode;
        /**
         * Range set by setVisiblePositions; while maxVisiblePos is 0 bindView refreshes every row.
         */
        private int minVisiblePos = 0;
        private int maxVisiblePos = 0;
        /**
         * Row indexes still waiting for a refresh; bindView clears each flag when it redraws that
         * row.
         */
        private SparseBooleanArray updatePosition = new SparseBooleanArray();
        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        /**
         * Colors, fonts and the Glide manager come from the fragment's context; without one they
         * fall back to null or 0 and mCurMode is not set here.
         */
        public ChannelsAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);

            // The adapter is built in init, when the fragment normally has a context.
            if (ChannelsFragment.this.getContext() != null) {
                mRequestManager = Glide.with(context);
                mChannelColorNormal = ChannelsFragment.this.getContext().getResources().getColor(R.color.text_channel_normal);
                mChannelColorSelected = ChannelsFragment.this.getContext().getResources().getColor(R.color.text_channel_selected);
                typefaceMedium = Typeface.createFromAsset(ChannelsFragment.this.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
                typefaceLight = Typeface.createFromAsset(ChannelsFragment.this.getContext().getAssets(), "fonts/Roboto-Light.ttf");
                mCurMode = AdapterMode.TABLET_LIST;
            } else {
                mRequestManager = null;
                mChannelColorNormal = 0;
                mChannelColorSelected = 0;
                typefaceMedium = null;
                typefaceLight = null;
            }

        }

        /**
         * Records the visible row range from the scroll listener, flags those rows for refresh and
         * schedules a delayed redraw.
         */
        public void setVisiblePositions(int minPos, int visibleCount) {
            // E.g. first row 10 with 6 visible gives last row 15, so rows 10 to 15 are flagged.
            int maxPos = minPos + visibleCount - 1;
            // With no rows visible the last row would be -1, so it is clamped to 0, which bindView
            // treats as refresh everything.
            if (maxPos <= 0) maxPos = 0;
            // Only a change of the last row counts; scrolling that keeps it the same flags nothing
            // and schedules no redraw.
            if (maxVisiblePos != maxPos) {
                maxVisiblePos = maxPos;
                minVisiblePos = minPos;
                // Flags stay set until bindView redraws each row.
                for (int i = minPos; i <= maxPos; i++) {
                    updatePosition.put(i, true);
                }
                // Redraw goes through the 50-step executor below rather than at once, so a burst
                // of scroll callbacks can share one notify.
                delayedActionExecutor.start();
            }
        }

        /**
         * Only the typefaces are dropped; bindView checks them for null before use.
         */
        public void clearData() {
            this.typefaceMedium = null;
            this.typefaceLight = null;
        }

        /**
         * Inflates the item layout for the current mode; the holder is filled once here so
         * bindView does no lookups.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            View v = null;
            // An unhandled mode leaves v null, and then no holder is attached.
            switch (mCurMode) {
                case TABLET_GRID_3:
                case TABLET_GRID_5:
                    v = mInflater.inflate(R.layout.list_item_current_programm, viewGroup, false);
                    holder.channelImage = (ImageView) v.findViewById(R.id.current_programm_chanel_icon);
                    holder.placeHolder = (ImageView) v.findViewById(R.id.place_holder);
                    // Grid items are sized so 3 or 5 fit across the left part of the screen.
                    setLayoutParamsForLogo(v, mCurMode == AdapterMode.TABLET_GRID_3 ? 3 : 5);
                    break;
                case TABLET_LIST:
                    // List rows use round logo views and also carry name, programme and click
                    // target fields.
                    v = mInflater.inflate(R.layout.list_item_channel, viewGroup, false);
                    holder.channelImage = (CircleImageView) v.findViewById(R.id.ivChannelLogo);
                    holder.placeHolder = (CircleImageView) v.findViewById(R.id.ivPlaceHolder);
                    holder.programScreenView = (ImageView) v.findViewById(R.id.ivProgramScreen);
                    holder.channelName = (TextView) v.findViewById(R.id.tvChannelName);
                    holder.programName = (TextView) v.findViewById(R.id.tvEpgName);
                    holder.play = v.findViewById(R.id.play);
                    holder.playing = (LinearLayout) v.findViewById(R.id.list_item);
                    break;
            }

            // Only a created view gets a holder.
            if (v != null) {
                v.setTag(holder);
            }

            return v;
        }

        /**
         * Makes the item a cell of 1/gridCoeff of the left part's width: e.g. 900 px over 3 gives
         * 300 px wide, and a 10 px padding gives 300 - 20 = 280 px high.
         */
        private void setLayoutParamsForLogo(View view, int gridCoeff) {
            // Width comes from LimePlayerScreenUtils for the left part of the screen, not from the
            // grid's measured width.
            int channelLogoSize = LimePlayerScreenUtils.getWidthLeftPart(
                    ChannelsFragment.this.getContext()) / gridCoeff;
            int padding;
            // Padding follows the fragment's sortType, not this adapter's mode.
            if(sortType == SortType.GRID_5){
                padding = getResources().getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal);
            } else {
                padding = getResources().getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal_phone);
            }
            // RelativeLayout params are set on the inflated item itself, with the height reduced
            // by the two side paddings.
            view.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            channelLogoSize,
                            channelLogoSize - 2 * padding));
            view.setPadding(padding, 0, padding, 0);
        }

        /**
         * Redraws only rows that are visible, flagged or seen before any scroll was reported;
         * other rows keep their old content.
         */
        @Override
        public void bindView(View view, final Context context, final Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            // A null cursor is treated as row 0.
            int position = 0;
            if (cursor != null)
                position = cursor.getPosition();

            // With range 10 to 15, row 12 is redrawn, row 30 only if flagged, and every row while
            // maxVisiblePos is 0.
            if ((position >= minVisiblePos && position <= maxVisiblePos) || updatePosition.get(position)
                    || maxVisiblePos == 0
                    ) {
                // Clears the flag so the row is not redrawn again until it is flagged or visible
                // once more.
                updatePosition.put(position, false);
                final ChannelDomain chD = new ChannelDomain(cursor);

                // The click handlers capture this row's ChannelDomain and position, so a tap
                // checks the row that was bound here.
                switch (mCurMode) {
                    case TABLET_GRID_3:
                    case TABLET_GRID_5:
                        setLogoForChannel(chD, holder);
                        final int positionForThisDomain = position;
                        // Each bind replaces the listener, so a reused view opens its current
                        // channel.
                        holder.channelImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                checkChannelAccessAndShow(chD, positionForThisDomain);
                            }
                        });
                        break;
                    case TABLET_LIST:
                        // List rows show the channel name, the logo and programme image, and the
                        // current programme name.
                        holder.channelName.setText(chD.channel.getName());
                        setLogos(chD, holder);
                        Log.d("", "bindView: curProgrammurl " + chD.getCurProgramUrl());
                        // Placeholder background behind the programme image while it loads.
                        holder.programScreenView.setBackgroundColor(ContextCompat.getColor(ChannelsFragment.this.getContext(), R.color.bg_placeholder_program));
                        if (chD.getCurProgramName() != null) {
                            holder.programName.setText(chD.getCurProgramName());
                        } else {
                            holder.programName.setText("");
                        }

                        final int positionForThisDomain2 = position;
                        holder.playing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                checkChannelAccessAndShow(chD, positionForThisDomain2);
                            }
                        });
                        // The highlighted row is the one at mChannelPosition; a new selection
                        // appears after notifyDataSetChanged.
                        if (mChannelPosition == cursor.getPosition()) {
                            view.setBackgroundResource(R.color.bg_list_item_selected);
                            if (typefaceMedium != null) {
                                holder.programName.setTypeface(typefaceMedium);
                            }
                            // Content description "1" marks the selected row and "" the others.
                            view.setContentDescription("1");
                        } else {
                            view.setBackgroundResource(android.R.color.transparent);
                            holder.programName.setTextColor(getResources().getColor(R.color.text_programm_normal));
                            if (typefaceLight != null) {
                                holder.programName.setTypeface(typefaceLight);
                            }
                            view.setContentDescription("");
                        }
                        holder.channelName.setTextColor(mChannelColorNormal);

                        break;
                }

                // Unavailable channels get the unsigned-channel overlay; others have it cleared,
                // since views are reused.
                if (!chD.isAvailable()) {
                    holder.placeHolder.setImageResource(R.drawable.unsigned_channel);
                } else {
                    holder.placeHolder.setImageDrawable(null);
                }
            }
        }

        /**
         * Loads the logo through Glide at the logo fetcher's size, falling back to the placeholder
         * on error; nothing happens without a request manager.
         */
        private void setLogoForChannel(ChannelDomain chD, ViewHolder holder) {
            // mChannelIconFetcher comes from initScreenParams, so a mode must have been set before
            // rows bind.
            if (mRequestManager != null) {
                mRequestManager
                        .load(mChannelIconFetcher.fullUrl(chD.channel.getLogo()))
                        .error(R.drawable.ic_placeholder_chanel)
                        .into(holder.channelImage);
            }
        }

        /**
         * Sizes the programme image from the fetcher, then loads the logo and the current
         * programme picture.
         */
        private void setLogos(final ChannelDomain chD, final ViewHolder holder) {
            TypedValue value = new TypedValue();
            getResources().getValue(R.dimen.main_content_height_coefficient, value, true);
            float coeff = value.getFloat();
            // Height is width divided by the coefficient: e.g. width 320 with 1.6 gives 200 px.
            int programmScreenHeight = (int) (mProgrammScreenFetcher.getImageWidth() / coeff);

            holder.programScreenView.setLayoutParams(new RelativeLayout.LayoutParams(
                    mProgrammScreenFetcher.getImageWidth(),
                    programmScreenHeight));

            setLogoForChannel(chD, holder);
            // The EPG image manager picks and loads the programme image for this channel.
            epgImageManager.setImageForView(chD, mProgrammScreenFetcher, mRequestManager, holder.programScreenView);
        }

        /**
         * Switches mode, rebuilds the fetchers, shows only the view for the mode and scrolls it to
         * where the previous view was.
         */
        public void setAdapterMode(AdapterMode mode) {
            mCurMode = mode;
            // Rebuilt first so the fetcher sizes match the new mode before the redraw.
            initScreenParams();
            // In the toggle cycle GRID_5 leads to LIST, so the list scrolls to the five-column
            // grid's first row.
            if (mode == AdapterMode.TABLET_LIST || mode == AdapterMode.PHONE_LIST) {
                // The position is read before hiding that grid.
                int pos = gvCurProgramms5.getFirstVisiblePosition();
                gvCurProgramms.setVisibility(View.GONE);
                gvCurProgramms5.setVisibility(View.GONE);
                lvCurProgramms.setVisibility(View.VISIBLE);
                lvCurProgramms.smoothScrollToPositionFromTop(pos, 0, 0);
            } else {
                // LIST leads to GRID_3, so the three-column grid takes the list's position.
                int pos = lvCurProgramms.getFirstVisiblePosition();
                // GRID_3 leads to GRID_5, so the five-column grid takes the three-column grid's
                // position.
                int pos1 = gvCurProgramms.getFirstVisiblePosition();
                lvCurProgramms.setVisibility(View.GONE);
                if (mode == AdapterMode.TABLET_GRID_3 || mode == AdapterMode.PHONE_GRID_3) {
                    gvCurProgramms5.setVisibility(View.GONE);
                    gvCurProgramms.setVisibility(View.VISIBLE);
                    gvCurProgramms.smoothScrollToPositionFromTop(pos, 0, 0);
                } else {
                    gvCurProgramms.setVisibility(View.GONE);
                    gvCurProgramms5.setVisibility(View.VISIBLE);
                    gvCurProgramms5.smoothScrollToPositionFromTop(pos1, 0, 0);
                }
            }
            // Rebinds all rows so they are drawn in the new mode.
            notifyDataSetChanged();
        }

        /**
         * Linear scan of the cursor for the channel id; returns the first matching row, or 0 when
         * none matches or the cursor is empty.
         */
        public int getChannelPositionById(long channelId) {
            int position = 0;
            // Each get moves the shared cursor to that row, so the cursor is left wherever the
            // scan stopped.
            for (int i = 0; i < getCount(); i++) {
                ChannelDomain channel = get(i);
                if (channel != null) {
                    if (channel.channel.getId().equals(channelId)) {
                        position = i;
                        return position;
                    }
                }
            }
            // Reached only without a match, giving the same 0 as a match on the first row.
            return position;
        }

        /**
         * Moves the adapter's cursor and builds a ChannelDomain from that row; returns null for an
         * index outside the rows.
         */
        private ChannelDomain get(int position) {
            final Cursor c = getCursor();
            // moveToPosition is false below 0 or past the last row.
            if (c.moveToPosition(position)) {
                return new ChannelDomain(c);
            }
            return null;
        }

        @Override
        public void setSelectedItemPosition(int position) {
            super.setSelectedItemPosition(position);
        }

        /**
         * Delay for the redraw executor used by setVisiblePositions.
         */
        int DELAY = 50;
        /**
         * The callback only redraws; which rows change is decided in bindView from the flags and
         * visible range.
         */
        DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };
        /**
         * Built when the adapter is, so setVisiblePositions can schedule redraws from the first
         * scroll.
         */
        DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);

        /**
         * Attached to all three views by initListView; it reports the visible range on every
         * scroll callback.
         */
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Goes through the fragment's mAdapter field, which init sets to this adapter.
                mAdapter.setVisiblePositions(firstVisibleItem, visibleItemCount);
            }
        };
    }
}
