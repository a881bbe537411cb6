/*
 * Shows a content item's details and a pay-or-play button built from its purchase offers. Two
 * loaders run side by side under separate ids. The item loader's result reaches initViews through
 * BaseLoaderFragment, and the offers loader's result reaches updatePayButton; they may finish in
 * either order. A click plays the content when any offer is bought. Otherwise it goes through
 * choosing an offer, the operator's payment settings and the profile permission check, and ends in
 * either a purchase event on the bus or a service subscription. onSelectMovie reloads both loaders
 * for a new id.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume;
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent;
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent;
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent;
import tv.caldalin.android.lime.mobile.event.StartIntroViewEvent;
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieDataLoaderWithPurchaseVariants;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.tasks.ContentByServicesLoader;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils;
import tv.caldalin.android.lime.mobile.utils.MoneyUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * The card of a film or series: what it is, and the button that plays it once it is bought, or
 * buys it (a film, tvod) or subscribes to its service (svod, avod, fvod) through one of its
 * offers, within what the current profile may do (CheckProfilePin) and the operator's payment
 * rule.
 */
public abstract class BaseMovieItemInfoFragment extends BaseLoaderFragment<MetaContentDomain> {

    public static final String ARGS_SEASON_SELECT = "args_season_select";
    public static final String ARGS_EPISODE_ID = "args_episode_id";
    protected static final String ARGS_ID = "args_id";
    protected static final String ARGS_PROVIDER_ID = "args_provider_id";
    protected static final String ARGS_START_PLAY = "args_start_play";
    protected static final String ARGS_WATCH_POSITION = "args_watch_position";
    protected static final String ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching";

    /**
     * A fixed id keeps the offers loader apart from the item loader, whose id BaseFragment draws
     * at random.
     */
    private static final int ID_LOADER_PURCHASE_VARIANTS = 43217;

    protected long metaContentId;
    protected long providerId;
    protected boolean startPlay;
    protected int watchPosition;
    protected MetaContentDomain mMetaContentDomain;
    /**
     * The offer last passed to processPay, kept so that a successful subscription can mark it
     * active and redraw the button from it.
     */
    protected CostAndDescription mCostData;
    /**
     * Holds the offers behind the button. It is empty until the offers loader delivers; while it
     * is empty, clicks do nothing and changeVisibilityOfPayButton keeps the button hidden.
     */
    private List<CostAndDescription> mCostAndDescriptionList = new ArrayList<>();
    /**
     * True when any stored offer is bought. It is recomputed on every non-empty update.
     */
    private boolean mContentPurchased;

    protected Button btnMoviePayOrPlay;
    protected CheckBox cbMovieFavorite;
    private TextView tvTitle;
    private TextView tvYearAndGenre;
    private TextView tvDirector;
    private TextView tvActors;
    private TextView tvDescription;

    public BaseMovieItemInfoFragment(IFrame frame) {
        super(frame);
        // Makes BaseFragment register this card on the bus from onResume to onPause.
        mListensToBus = true;
    }

    public static Bundle initArgs(long id, long providerId, boolean startPlay, int watchPosition, Boolean fromContinueWatching) {
        Bundle args = new Bundle();
        args.putLong(ARGS_ID, id);
        args.putLong(ARGS_PROVIDER_ID, providerId);
        args.putBoolean(ARGS_START_PLAY, startPlay);
        args.putInt(ARGS_WATCH_POSITION, watchPosition);
        // A null flag is stored as false.
        args.putBoolean(ARGS_FROM_CONTINUE_WATCHING, Boolean.TRUE.equals(fromContinueWatching));
        return args;
    }

    /**
     * Opens the screen that belongs to the card.
     */
    public abstract void insertFragment(BaseFragment fragment);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments built by initArgs; the values are read once, here.
        metaContentId = getArguments().getLong(ARGS_ID);
        providerId = getArguments().getLong(ARGS_PROVIDER_ID);
        startPlay = getArguments().getBoolean(ARGS_START_PLAY);
        watchPosition = getArguments().getInt(ARGS_WATCH_POSITION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnMoviePayOrPlay = view.findViewById(R.id.btnMoviePayOrPlay);
        // Stays hidden until the offers loader reports at least one offer.
        btnMoviePayOrPlay.setVisibility(View.GONE);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvYearAndGenre = view.findViewById(R.id.tvYearAndGenre);
        tvDirector = view.findViewById(R.id.tvDirector);
        tvActors = view.findViewById(R.id.tvActors);
        tvDescription = view.findViewById(R.id.tvDescription);
        cbMovieFavorite = view.findViewById(R.id.cbMovieFavorite);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the activity exists, because the result handlers use mContext
        // from onAttach and the views found in onViewCreated.
        loadContent();
    }

    /**
     * Reads the item and its offers anew.
     */
    protected void loadContent() {
        showLoadingBlock();
        // Uses restartLoader rather than initLoader, so a call made for a new metaContentId drops
        // any earlier result. Both loaders read metaContentId when they are created.
        LoaderManager.getInstance(this).restartLoader(mCustomRandomIdLoader, null, this);
        LoaderManager.getInstance(this).restartLoader(ID_LOADER_PURCHASE_VARIANTS, null, mPurchaseVariantsCallbacks);
    }

    @Override
    public Loader<MetaContentDomain> onCreateLoader(int id, Bundle args) {
        // Only the item loader is created here; the offers loader has its own callbacks below.
        return new MovieByIdLoader(getContext(), metaContentId);
    }

    @Override
    protected void initViews(int token, MetaContentDomain data) {
        hideLoadingBlock();
        // A null result is treated as a failed server connection, and the card keeps whatever it
        // showed before.
        if (data == null) {
            mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            return;
        }
        mMetaContentDomain = data;
        tvTitle.setText(data.metaContent.getName());
        List<String> yearAndGenre = new ArrayList<>();
        // Joins year, country and genres with " / " and skips empty parts. For example, year 2001,
        // no country and genre Drama give "2001 / Drama".
        for (String part : Arrays.asList(data.getYear(), data.getCountry(), data.getGenresNames())) {
            if (!TextUtils.isEmpty(part)) {
                yearAndGenre.add(part);
            }
        }
        tvYearAndGenre.setText(TextUtils.join(" / ", yearAndGenre));
        setText(tvDirector, data.getDirector());
        setText(tvActors, data.getActors());
        setText(tvDescription, data.getDescription());
        showFavorite(data);
    }

    /**
     * A film can be put among the profile's favourites from its card.
     */
    private void showFavorite(MetaContentDomain data) {
        if (cbMovieFavorite == null) {
            return;
        }
        // Only items of type video get the checkbox. For any other type it is hidden and left
        // unchecked.
        boolean film = data.metaContent.getType() == MetaContentType.video;
        cbMovieFavorite.setVisibility(film ? View.VISIBLE : View.GONE);
        // The listener is removed before setChecked, so restoring the saved state does not write
        // it back through FavoritesService.
        cbMovieFavorite.setOnCheckedChangeListener(null);
        cbMovieFavorite.setChecked(film && FavoritesService.isMovieFavorite(mContext, data.metaContent.getId()));
        cbMovieFavorite.setOnCheckedChangeListener((button, checked) ->
                FavoritesService.setMovieFavorite(mContext, data.metaContent.getId(), checked));
    }

    /**
     * Empty or null text hides the view, so the layout closes up around missing details.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private final LoaderManager.LoaderCallbacks<List<CostAndDescription>> mPurchaseVariantsCallbacks =
            new LoaderManager.LoaderCallbacks<List<CostAndDescription>>() {
                @Override
                public Loader<List<CostAndDescription>> onCreateLoader(int id, Bundle args) {
                    return new MovieDataLoaderWithPurchaseVariants(getContext(), metaContentId);
                }

                @Override
                public void onLoadFinished(Loader<List<CostAndDescription>> loader, List<CostAndDescription> data) {
                    // A result can arrive after the fragment is detached; in that case the button
                    // is left alone.
                    if (isAdded()) {
                        updatePayButton(data);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<CostAndDescription>> loader) {
                }
            };

    /**
     * Wraps a single offer in a list, which replaces all stored offers with this one.
     */
    protected void updatePayButton(CostAndDescription costData) {
        List<CostAndDescription> list = new ArrayList<>();
        list.add(costData);
        updatePayButton(list);
    }

    /**
     * Shows what the button does: play when one offer is bought, else the price of the one offer
     * or the lowest of several. Without offers it stays hidden.
     */
    protected void updatePayButton(List<CostAndDescription> list) {
        if (list == null || list.isEmpty()) {
            btnMoviePayOrPlay.setVisibility(View.GONE);
            return;
        }
        // Any bought offer turns the button into a play button, whatever the other offers cost.
        mContentPurchased = false;
        for (CostAndDescription cost : list) {
            if (cost.isPurchased()) {
                mContentPurchased = true;
                break;
            }
        }
        CostAndDescription first = list.get(0);
        if (mContentPurchased) {
            btnMoviePayOrPlay.setText(R.string.btn_lock);
        } else if (list.size() == 1) {
            // A tvod offer shows as a plain price. Any other type shows through the subscribe_for
            // text with its cost.
            if ("tvod".equals(first.getType())) {
                btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, first.getCost()));
            } else {
                btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, R.string.subscribe_for, first.getCost()));
            }
        } else {
            // Shows the lowest of several prices: costs 300, 150 and 200 give 150. The text is a
            // plain price even when the cheapest offer is a subscription.
            int cost = first.getCost();
            for (CostAndDescription item : list) {
                cost = Math.min(cost, item.getCost());
            }
            btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, cost));
        }
        // The list is stored only when it is non-empty. An empty update hides the button but keeps
        // the previous offers.
        mCostAndDescriptionList = list;
        btnMoviePayOrPlay.setVisibility(View.VISIBLE);
    }

    protected void changeVisibilityOfPayButton(boolean visible) {
        // Shows the button only when it is asked for and offers are known.
        btnMoviePayOrPlay.setVisibility(visible && !mCostAndDescriptionList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays bought content, else offers its purchase: several offers are chosen from a list.
     */
    protected void onPayOrPlayButtonClicked() {
        if (mCostAndDescriptionList.isEmpty()) {
            return;
        }
        if (mContentPurchased) {
            // Bought content goes to the bus as a resume-play event, and no purchase flow runs.
            BusProvider.getInstanceBus().post(new BuySuccessPlayerResume());
            return;
        }
        if (mCostAndDescriptionList.size() == 1) {
            onOfferChosen(mCostAndDescriptionList.get(0));
            return;
        }
        String[] costs = new String[mCostAndDescriptionList.size()];
        for (int i = 0; i < costs.length; i++) {
            CostAndDescription item = mCostAndDescriptionList.get(i);
            // Dialog rows follow the order of mCostAndDescriptionList, so the chosen row index
            // picks the offer directly.
            costs[i] = "tvod".equals(item.getType()) ? MoneyUtils.Companion.getString(mContext, item.getCost())
                    : MoneyUtils.Companion.getString(mContext, R.string.subscribe_for, item.getCost());
        }
        mContext.showDialog(AlertDialogFragment.newInstanceList(getString(R.string.dialog_title_pay_option), costs,
                pos -> {
                    // The dialog may outlive the card; a choice made after the card is detached is
                    // dropped.
                    if (isAdded()) {
                        onOfferChosen(mCostAndDescriptionList.get(pos));
                    }
                }));
    }

    /**
     * The operator's payment rule first: 2 shows its text and image, 1 (MEDIANET) sends a
     * subscription to its portal; else the offer is paid here.
     */
    private void onOfferChosen(CostAndDescription costData) {
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
        // paymentRule is boxed. A null value matches neither rule and falls through to paying
        // here.
        if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
            return;
        }
        // Rule 1 redirects only svod offers, and only in that app variant. tvod and all other
        // offers still reach processPay.
        if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1
                && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && "svod".equals(costData.getType())) {
            MedianetAuthorizationWebFormActivity.Companion.showSubscriptionFormSVOD(mContext, new ArrayList<String>());
            return;
        }
        processPay(costData);
    }

    /**
     * Asks what the profile may do (a purchase, or a subscription), then buys a film or subscribes
     * to the service.
     */
    protected void processPay(final CostAndDescription costData) {
        mCostData = costData;
        final String type = costData.getType();
        // Every type other than tvod is checked as a subscription, including avod and fvod.
        CheckProfilePin.OpType opType = "tvod".equals(type) ? CheckProfilePin.OpType.Purchase : CheckProfilePin.OpType.Subscribe;
        new CheckProfilePin(mContext, opType).checkPin(new CheckProfilePin.CheckProfilePinCallbacks() {
            @Override
            public void onOperationAllowed() {
                // isAccountBlocked shows its own message before the flow stops.
                if (AccessToContentManager.isBlockedByDemoUser(mContext) || isAccountBlocked()) {
                    return;
                }
                if ("tvod".equals(type)) {
                    // A film purchase is handed over the bus as an intro-view event carrying the
                    // offer's rule and purchase-offer ids; no payment happens in this method.
                    BusProvider.getInstanceBus().post(new StartIntroViewEvent(
                            IntroViewVodUtils.getIntroViewVodState(mMetaContentDomain, costData),
                            costData.getRuleId(), costData.getPurchaseOfferId()));
                } else {
                    // The subscription runs as a task. Its callback gives either success or a
                    // server message to show.
                    new ContentByServicesLoader(mContext, costData, (success, message) -> {
                        if (success) {
                            onSuccessSubscription();
                        } else {
                            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, message);
                        }
                    }).execute();
                }
            }

            @Override
            public void onOperationNotAllowed() {
            }
        });
    }

    /**
     * The account's service now holds the content: it plays.
     */
    private void onSuccessSubscription() {
        if (mCostData != null) {
            // Marks the offer active and redraws the button from this offer alone, which drops the
            // other offers from mCostAndDescriptionList.
            mCostData.setActive(true);
            updatePayButton(mCostData);
        }
        mContext.showMessageOnTop(R.string.message_purchase_success);
        BusProvider.getInstanceBus().post(new BuySuccessPlayerResume());
    }

    private boolean isAccountBlocked() {
        // With no service account, the account counts as not blocked.
        boolean blocked = MetaDataManager.Companion.getServiceAccount() != null
                && MetaDataManager.Companion.getServiceAccount().getServiceAccountState() == ServiceAccountState.BLOCKED;
        if (blocked) {
            mContext.showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED);
        }
        return blocked;
    }

    /**
     * A refused purchase: the operator's payment rule may point the user to where to pay.
     */
    public void onPurchaseError(PurchaseErrorEvent event) {
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
        // Applies the same rule check as onOfferChosen. Under rule 1 only a not-enough-money error
        // in that app variant opens the tvod form; any other error shows nothing from here.
        if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
        } else if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1
                && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && event.isNotEnoughMoneyError) {
            MedianetAuthorizationWebFormActivity.Companion.showSubscriptionFormTVOD(mContext, null);
        }
    }

    /**
     * An error that ends the card.
     */
    public void onShowErrorDialogSelected(ErrorDialogEvent event) {
        mContext.showDialog(AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), event.errorMessage,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        // Pressing OK closes the card through the activity's back handling.
                        mContext.onBackPressed();
                    }
                }));
    }

    /**
     * Another film was chosen: the card shows it.
     */
    public void onSelectMovie(SelectedMovieEvent event) {
        // The new id takes effect because loadContent restarts both loaders, and each reads
        // metaContentId when it is created. The button keeps the old offers until the new ones
        // arrive.
        metaContentId = event.movieId;
        loadContent();
    }
}
