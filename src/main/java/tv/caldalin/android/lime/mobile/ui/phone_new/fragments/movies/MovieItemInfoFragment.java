/*
 * Shows the card for a single film or serial and reacts to purchase, playback and selection events
 * from the shared bus. The two factories put the content ids, the season, the episode and the
 * continue-watching flag into the arguments, and initViews reads them back once the content data
 * has loaded. When the card sits inside a BaseParentFragment, initViews opens the film's player
 * beside it once. Otherwise, for a serial, it adds the seasons-and-series list as a child
 * fragment. Handlers for bus events change the pay-or-play button, stop or resume the player, or
 * reload the card only for recommended picks.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.ActionEvent;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume;
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent;
import tv.caldalin.android.lime.mobile.event.CancelIntroViewEvent;
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent;
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent;
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent;
import tv.caldalin.android.lime.mobile.event.StopPlayerEvent;
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialSeasonsAndSeriesFragment;

public class MovieItemInfoFragment extends BaseMovieItemInfoFragment {

    private static String TAG = MovieItemInfoFragment.class.getName();

    /**
     * Season and episode are stored only when non-null, so initViews falls back to its defaults
     * when they are absent. initArgs gets null as its last argument here.
     */
    public static BaseFragment newInstance(long id, long videoId, boolean needSelectedMetacontentByContentId, int watchPositon, Integer serialSeason, Long episodeId) {
        Bundle args = initArgs(id, videoId, needSelectedMetacontentByContentId, watchPositon, null);
        BaseFragment fragment = new MovieItemInfoFragment();
        fragment.setArguments(args);
        Bundle fragmentArgs = fragment.getArguments();
        if (serialSeason != null) {
            fragmentArgs.putInt(ARGS_SEASON_SELECT, serialSeason);
        }
        if (episodeId != null) {
            fragmentArgs.putLong(ARGS_EPISODE_ID, episodeId);
        }
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * The card as the menu of the tablet's film screen (ParentMovies1Fragment), which opens the
     * film's player beside it.
     */
    public static BaseFragment newInstance(long id, long providerId, boolean startPlay, int watchPosition, Integer serialSeason, boolean fromContinueWatching) {
        // The (Long) null cast picks the overload taking an episode id, so no episode is stored;
        // the flag is then added to the same arguments and read back when the player is opened.
        BaseFragment fragment = newInstance(id, providerId, startPlay, watchPosition, serialSeason, (Long) null);
        fragment.getArguments().putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching);
        return fragment;
    }

    public MovieItemInfoFragment() {
        super(IFrame.TABLET_MENU);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle     = R.string.empty_str;
        mResIdLayout    = R.layout.fragment_phone_menu_movie_item_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout chosen in onCreate directly, without the base class's view.
        View view = inflater.inflate(mResIdLayout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews(int token, MetaContentDomain data) {
        super.initViews(token, data);
        if (getParentFragment() instanceof BaseParentFragment) {
            // The tablet's card is the menu part of its screen: the film's player opens beside it,
            // once; a recommended film chosen there plays in it and the card shows it.
            if (mPlayerOpened) {
                return;
            }
            mPlayerOpened = true;
            // metaContentId, providerId, startPlay and watchPosition are passed to the player as
            // they stand, with the loaded film's name, URLs, genres, purchase state, duration and
            // logo.
            insertFragment(tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemPlayFragment.Companion.newInstance(
                    metaContentId, providerId, data.metaContent.getName(), data.getFilmUrl(), data.getTrailerUrl(), data.getGenresIds(),
                    data.isPurchased(), (long) data.getFilmDuration(), data.getLogo(), startPlay, watchPosition, null,
                    getArguments().getBoolean(ARGS_FROM_CONTINUE_WATCHING)));
            return;
        }
        if (data.isSerial()) {
            long contentId = metaContentId;
            // With no season stored the season is 0, and with no episode stored the episode is the
            // content's own id; for content 42 with neither, the list opens at season 0, episode
            // 42.
            int season = getArguments().getInt(ARGS_SEASON_SELECT, 0);
            long episode = getArguments().getLong(ARGS_EPISODE_ID, metaContentId);
            final ScrollView scrollView = (ScrollView)getView().findViewById(R.id.parentScrollView);
            BaseFragment fragment = SerialSeasonsAndSeriesFragment.newInstance(contentId, episode, season);
            // The child goes into R.id.serialContentFragment, which the card's layout must
            // contain.
            getChildFragmentManager().beginTransaction().add(R.id.serialContentFragment, fragment).commit();

            // commit is asynchronous, so the scroll to the top is repeated in a posted runnable
            // that runs after the queued work.
            scrollView.scrollTo(0, 0);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            });

        }
    }

    /**
     * Set the first time the player is inserted, so later calls to initViews for the same card
     * leave the existing player in place.
     */
    private boolean mPlayerOpened;

    final int WHAT = 1;
    /**
     * Sending a message with what equal to WHAT runs the same action as a tap on the pay-or-play
     * button. The Handler binds to the looper of the thread that builds the fragment.
     */
    Handler emulateClickButton = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case WHAT:
                    onPayOrPlayButtonClicked();
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The button must already be bound when super.onViewCreated returns, because the listener
        // is attached straight after it.
        btnMoviePayOrPlay.setOnClickListener(playListener);
    }
    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPayOrPlayButtonClicked();
        }
    };

    @Override
    @Subscribe
    public void onShowErrorDialogSelected(ErrorDialogEvent event) {
        // The player stops before the alert appears, and the alert's OK button takes the activity
        // back.
        BusProvider.getInstanceBus().post(new StopPlayerEvent());
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstanceOk(
                getString(R.string.dialog_title_alert),
                event.errorMessage,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        mContext.onBackPressed();
                    }
                });
        mContext.showDialog(alertDialogFragment);
    }

    @Override
    @Subscribe
    public void onPurchaseError(PurchaseErrorEvent event) {
        super.onPurchaseError(event);
    }

    @Subscribe
    public void onVodBuySuccessEvent(ByVodMovieSuccessEvent event) {
        mContext.showMessageOnTop(R.string.message_purchase_success);
        // The pay button is hidden before BuySuccessPlayerResume is posted, so the player resumes
        // only after the card shows the film as bought.
        changeVisibilityOfPayButton(false);
        BusProvider.getInstanceBus().post(new BuySuccessPlayerResume());
    }

    @Override
    public void insertFragment(BaseFragment baseFragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrame(baseFragment);
    }

    @Override
    @Subscribe
    public void onSelectMovie(SelectedMovieEvent event) {
        // Only picks from the recommended list reload this card; every other SelectedMovieEvent is
        // ignored here.
        if(event.fromRecommended) {
            super.onSelectMovie(event);
        }
    }

    @Subscribe
    public void onActionEvent(ActionEvent event) {
        if(event.action == ActionEvent.Action.DISABLE_WATCH_BUTTON_FOR_SERIALS) {
            // GONE removes the button from the layout, not just from view.
            btnMoviePayOrPlay.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSuccessPay(SuccessPayEvent event){
        // The cost data is marked active before updatePayButton, so the button is redrawn from the
        // paid state.
        mCostData.setActive(true);
        updatePayButton(mCostData);
    }

    @Subscribe
    public void onCancelIntroViewEvent(CancelIntroViewEvent event) {
        // The pay button comes back when the intro view is cancelled.
        changeVisibilityOfPayButton(true);
    }
}
