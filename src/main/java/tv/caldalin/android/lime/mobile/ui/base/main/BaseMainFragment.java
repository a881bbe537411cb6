/*
 * Builds the shared main page: a banner carousel filled by a loader, and a vertical stack of
 * category rows filled from MainFragmentViewModel LiveData. Setup runs in onActivityCreated, which
 * sets the refresh listener, obtains the view model and calls updateView; updateView then creates
 * the banner holder, the loader callbacks, the rows and the scroll animation, in that order.
 * updateData restarts the banner loader and asks the view model to refresh. It is triggered on
 * resume, on a pull from the top, on fragment data updates and by broadcasts that report finished
 * movie or channel loads. Clicks on rows and banners are routed through selectItem or per-row
 * listeners into abstract onSelect hooks, which subclasses implement for navigation, and
 * clearMemory tears the page down when the view is destroyed.
 */
package tv.caldalin.android.lime.mobile.ui.base.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.BannersCallback;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.model.BannersAndContentModel;
import tv.caldalin.android.lime.mobile.model.ContentWithProgress;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.adapter.BannersViewHolder;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Общая логика главной страницы
 */
public abstract class BaseMainFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        BannersCallback {
    /**
     * Passed to updateToolbarContentDescription both on resume and on fragment data updates.
     */
    private static final String toolbarDescription = "mMainPage";
    /**
     * Loader id for the banner and recommendation loader; restartLoader reuses it, so each
     * updateData replaces the previous load instead of adding a second one.
     */
    private static final int BANNERS_LOADER_OBJECTS_ID = 1235;
    /**
     * Holds the ButterKnife binding made in onCreateView; it is released in onDestroyView only
     * after clearMemory has run.
     */
    private Unbinder unbinder;
    /**
     * Scroll container whose scroll position drives the return-to-top button scale, and which that
     * button scrolls back to the top.
     */
    @BindView(R.id.sv_main_page)
    NestedScrollView svMainPage;
    /**
     * Pull-to-refresh layout with this fragment as its listener; its spinner follows
     * showLoadingBlock and hideLoadingBlock.
     */
    @BindView(mv.medianet.app.android.R.id.refresh)
    SwipyRefreshLayout mSwipeRefreshLayout;
    /**
     * Container that initList empties and then fills with the category rows in a fixed order.
     */
    @BindView(mv.medianet.app.android.R.id.gvRecomMovies)
    LinearLayout gvRecomItems;
    @BindView(R.id.image_button_next_banner)
    ImageButton nextBanner;
    @BindView(R.id.image_button_back_banner)
    ImageButton backBanner;
    /**
     * Return-to-top button; its scale grows from 0 to 1 with scroll depth, and a click sets it
     * straight back to 0.
     */
    @BindView(mv.medianet.app.android.R.id.fab_return_to_up_page)
    FloatingActionButton fabReturnToUpPage;
    /**
     * Shown or hidden by initList according to the server movie flag kept in preferences.
     */
    @BindView(R.id.tabBtnMovie)
    View tabBtnMovie;
    /**
     * Shown or hidden by initList according to the server series flag kept in preferences.
     */
    @BindView(R.id.tabBtnSeries)
    View tabBtnSeries;
    /**
     * Made visible in updateView only for the PRIME_TEL app variant.
     */
    @BindView(R.id.tabBtnLiveGames)
    View tabBtnLiveGames;
    /**
     * Host view handed to BannersViewHolder when it is created.
     */
    @BindView(R.id.banner_page)
    FrameLayout bannerPage;
    /**
     * Non-null only between updateView and clearMemory; updateData, onResume, onPause and
     * clearMemory treat null as meaning the page was never set up or is already torn down.
     */
    private BannersViewHolder bannersViewHolder;
    /**
     * Created in initLoaders; it must exist before updateData passes it to restartLoader.
     */
    private LoaderManager.LoaderCallbacks<BannersAndContentModel> recomDataCallBack;
    /**
     * Row views created in initList; several are added only when the app variant or a server flag
     * allows it, so any of them may be null.
     */
    private MainPageCategoryView continueWatchingList;
    private MainPageCategoryView channelsList;
    private MainPageCategoryView topTenList;
    private MainPageCategoryView movieList;
    private MainPageCategoryView seriesList;
    private MainPageCategoryView providerList;
    private MainPageCategoryView recomList;
    private MainPageCategoryView recordedProgramList;
    /**
     * Assigned only when setup runs in onActivityCreated; initList reads it to observe each row's
     * LiveData.
     */
    private MainFragmentViewModel viewModel;
    /**
     * Scale the return-to-top button was last animated to; it is the start value of the next
     * animation and lets repeated targets be skipped.
     */
    private float lastScale;
    /**
     * Label attached to every CLICK_ON_ITEM timing event started on this page.
     */
    private String clickOnItem = "Время нажатия на иконку элемента на главном экране: ";

    /**
     * Passes the frame descriptor to BaseFragment; the layout and the page setup come later in the
     * lifecycle.
     */
    public BaseMainFragment(IFrame iFrame) {
        super(iFrame);
    }

    /**
     * Needs viewModel to be set already, because initList subscribes to it; the banner holder is
     * created first, which is what makes later updateData calls go ahead.
     */
    private void updateView() {
        bannersViewHolder = new BannersViewHolder((ABaseActivity) getActivity(), bannerPage, this);
        initLoaders();
        initList();
        initAnimation();
        // For every other variant the tab keeps the visibility set in the layout.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL) {
            tabBtnLiveGames.setVisibility(View.VISIBLE);
        }
    }

    private void initLoaders() {
        // The loader callback pushes recommended content and banners into the holder, each only
        // when its list is non-null and non-empty, so an empty result leaves whatever the holder
        // already shows.
        recomDataCallBack = new LoaderManager.LoaderCallbacks<BannersAndContentModel>() {
            @Override
            public Loader<BannersAndContentModel> onCreateLoader(int id, Bundle args) {
                return new RecommendationsLoader(getContext(), true);
            }

            @Override
            public void onLoadFinished(Loader<BannersAndContentModel> loader, BannersAndContentModel bannersAndContentModel) {
                // The holder check covers a load that finishes after clearMemory has cleared the
                // holder.
                if (bannersAndContentModel != null && bannersViewHolder != null) {
                    if (bannersAndContentModel.getRecomContents() != null && !bannersAndContentModel.getRecomContents().isEmpty()) {
                        bannersViewHolder.setContent(bannersAndContentModel.getRecomContents());
                    }
                    if (bannersAndContentModel.getBanners() != null && !bannersAndContentModel.getBanners().isEmpty()) {
                        bannersViewHolder.setImages(bannersAndContentModel.getBanners());
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<BannersAndContentModel> loader) {

            }
        };
    }

    @Override
    public void onBannerWithExternalUrlClicked(String url) {
        // Any app that handles ACTION_VIEW may open the link; exceptions, such as having no
        // handler, are caught and printed so a bad banner link does not end the fragment.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the first element whose id equals the given id, reading the id from the
     * inner object each domain type wraps; the loop stops at the first match. Elements of other
     * types never match. If nothing matches, selectItem receives null, records the click timing
     * and returns. Example: list [ChannelDomain id 5, MovieDomain id 5] with id 5 selects the
     * channel, because it comes first.
     */
    @Override
    public void selectItemById(List<Object> list, long id) {

        Object cachedObject = null;
        for (int i = 0; i < list.size() && cachedObject == null; i++) {
            Object object = list.get(i);
            if (object instanceof MovieDomain) {
                if (((MetaContentDomain) object).metaContent.getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof SerialDomain) {
                if (((MetaSerialContentDomain) object).metaContent.getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof SerialSeasonDomain) {
                if (((SerialSeasonDomain) object).bundle.getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof ChannelDomain) {
                if (((ChannelDomain) object).channel.getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof EPGDomain) {
                if (((EPGDomain) object).epg.getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof MetaContent) {
                if (((MetaContent) object).getId() == id) {
                    cachedObject = object;
                }
            } else if (object instanceof ServiceDomain) {
                if (((ServiceDomain) object).service.getId() == id) {
                    cachedObject = object;
                }
            }
        }
        selectItem(cachedObject);
    }

    /**
     * Выбираем элемент на главной
     */

    protected void selectItem(Object object) {
        // The timing event starts before the null check, so a click that resolves to no item is
        // still recorded.
        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, timeMetricsManager.tagControlPlayerData,
                clickOnItem);

        if (object == null) {
            return;
        }
        // Set for any ContentWithProgress wrapper, whatever type of content it holds.
        boolean isMovieObject = false;
        Object content = object;
        if (object instanceof ContentWithProgress) {
            content = ((ContentWithProgress) object).getContent();
            isMovieObject = true;
        }
        // Для элементов с прогрессом передаётся исходный объект-обёртка
        if (content instanceof MovieDomain) {
            onSelectMovie(!isMovieObject ? (MovieDomain) content : object);
        } else if (content instanceof SerialDomain) {
            // Series and services always receive the unwrapped content, even when it came inside a
            // progress wrapper.
            onSelectSeries((MetaSerialContentDomain) content);
        } else if (content instanceof ServiceDomain) {
            onSelectService((ServiceDomain) content);
        } else if (content instanceof SerialSeasonDomain) {
            SerialSeasonDomain serialSeasonDomain = (SerialSeasonDomain) content;
            // Converts the stored 1-based season number to the 0-based index that onSelectSeason
            // takes; for example, season 3 becomes 2.
            int seasonNum = serialSeasonDomain.seasonNumber - 1;
            // Builds a series object from the season's metaContent so the season handler gets both
            // the series and the index.
            MetaSerialContentDomain metaSerialContentDomain = new MetaSerialContentDomain(serialSeasonDomain.metaContent);
            onSelectSeason(metaSerialContentDomain, seasonNum);
        } else if (content instanceof ChannelDomain) {
            onSelectChannel((ChannelDomain) content);
        } else if (content instanceof EPGDomain) {
            EPGDomain domain = (EPGDomain) content;
            onSelectProgramm(!isMovieObject ? domain : object);
        } else if (content instanceof MetaContent) {
            // A bare MetaContent is wrapped in MetaContentDomain; a wrapped one is passed on as
            // its original wrapper.
            onSelectMovie(!isMovieObject ? new MetaContentDomain((MetaContent) content) : object);
        } else {
            // Any other type falls through to the movie handler.
            onSelectMovie(!isMovieObject ? content : object);
        }

    }


    /**
     * Does nothing before setup or after clearMemory. Otherwise it restarts the banner loader, so
     * any result still in progress is dropped, and refreshes the view model, whose LiveData
     * changes reach the rows through the observers set in initList.
     */
    public void updateData() {
        if (bannersViewHolder == null) {
            return;
        }
        getLoaderManager().restartLoader(BANNERS_LOADER_OBJECTS_ID, null, recomDataCallBack);
        viewModel.update();
    }


    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
     * comes back while the fragment lives.
     */
    private MainFragmentViewModel prepareViewModel() {
        return
                ViewModelProviders.of(this).get(MainFragmentViewModel.class);
    }

    /**
     * Removes every existing row first, so a second call does not add duplicates. Row order is
     * continue watching, channels, top ten, recordings, series, movies, programs and
     * recommendations, and the optional rows are simply skipped. Most row click listeners ignore
     * clicks while the fragment is detached, start a timing event and call a hook; each observer
     * pushes the new list into its row.
     */
    protected void initList() {
        gvRecomItems.removeAllViews();

        fabReturnToUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the button to scale 0 at once, then jumps the scroll view to the top.
                if (getActivity() == null || !isAdded()) return;
                fabReturnToUpPage.setScaleX(0.0f);
                fabReturnToUpPage.setScaleY(0.0f);
                svMainPage.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });


        // Whether the continue-watching row exists depends only on the app variant.
        if (EAppVariant.Companion.isShowContinueWatchingMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            continueWatchingList = new MainPageCategoryView(mContext);
            continueWatchingList.setCategoryId(MainPageCategoryView.Companion.getCONTINUE_WATCHING(), R.string.continue_watching);
            continueWatchingList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object item) {
                    if (getActivity() == null || !isAdded()) return;
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectContinueWatchingObject(item);
                }
            });
            // Observers are tied to the view lifecycle owner, so they stop when the view is
            // destroyed, not when the fragment is.
            viewModel.getContinueWatchingList().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
                @Override
                public void onChanged(List<Object> objects) {
                    continueWatchingList.showContinueWatchingList(objects);
                }
            });
            gvRecomItems.addView(continueWatchingList);
        }

        channelsList = new MainPageCategoryView(mContext);
        channelsList.setCategoryId(MainPageCategoryView.Companion.getCHANNEL(), R.string.channel);
        channelsList.setItemClickListener(new MainPageCategoryView.ItemClickListener<ChannelDomain>() {
            @Override
            public void onItemClicked(ChannelDomain item) {
                if (getActivity() == null || !isAdded()) return;
                TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                        timeMetricsManager.tagControlPlayerData, clickOnItem);
                onSelectChannel(item);
            }
        });
        viewModel.getChannels().observe(getViewLifecycleOwner(), new Observer<List<ChannelDomain>>() {
            @Override
            public void onChanged(List<ChannelDomain> channelDomains) {
                channelsList.showChannels(channelDomains);
            }
        });
        gvRecomItems.addView(channelsList);

        // The top-ten row is added only for variants that enable it.
        if (EAppVariant.Companion.isShowTop10ProgramsOnMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            topTenList = new MainPageCategoryView(mContext);
            topTenList.setCategoryId(MainPageCategoryView.Companion.getTOP_PROGRAMS(), R.string.top_ten_programs);
            topTenList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object item) {
                    // Items arrive either as bare EPGDomain objects or inside ContentWithProgress;
                    // the wrapper is removed so the handler gets the bare program.
                    EPGDomain programDomain = (EPGDomain) (item instanceof ContentWithProgress ? ((ContentWithProgress) item).getContent() : item);
                    if (getActivity() == null || !isAdded()) return;
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectProgramm(programDomain);
                }
            });
            viewModel.getTopProgramm().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
                @Override
                public void onChanged(List<Object> metaContents) {
                    topTenList.showPrograms(metaContents);
                }
            });
            gvRecomItems.addView(topTenList);
        }

        // The recordings row is added only for variants that enable it, and its clicks are
        // unwrapped the same way as in the top-ten row.
        if (EAppVariant.Companion.isShowRecordedProgramsOnMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            recordedProgramList = new MainPageCategoryView(mContext);
            recordedProgramList.setCategoryId(MainPageCategoryView.Companion.getRECORDED_PROGRAMS(), R.string.fv_records);
            recordedProgramList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object item) {
                    EPGDomain programDomain = (EPGDomain) (item instanceof ContentWithProgress ? ((ContentWithProgress) item).getContent() : item);
                    if (getActivity() == null || !isAdded()) return;
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectProgramm(programDomain);
                }
            });
            viewModel.getRecordedProgramList().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
                @Override
                public void onChanged(List<Object> list) {
                    recordedProgramList.showPrograms(list);
                }
            });
            gvRecomItems.addView(recordedProgramList);
        }

        // The flag defaults to false, so if the server never stored it, both the series tab and
        // the series row stay hidden.
        boolean haveSerial = PreferenceUtils.getBoolean("key_server_have_serial", false);
        if (haveSerial) {
            tabBtnSeries.setVisibility(View.VISIBLE);
            seriesList = new MainPageCategoryView(mContext);
            seriesList.setCategoryId(MainPageCategoryView.Companion.getSERIES(), R.string.tab_series);
            seriesList.setItemClickListener(new MainPageCategoryView.ItemClickListener<MetaSerialContentDomain>() {
                @Override
                public void onItemClicked(MetaSerialContentDomain item) {
                    if (getActivity() == null || !isAdded()) return;
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectSeries(item);
                }
            });
            viewModel.getSeries().observe(getViewLifecycleOwner(), new Observer<List<MetaSerialContentDomain>>() {
                @Override
                public void onChanged(List<MetaSerialContentDomain> domains) {
                    seriesList.showSeries(domains);
                }
            });
            gvRecomItems.addView(seriesList);
        } else {
            tabBtnSeries.setVisibility(View.GONE);
        }

        // The same rule as for series: the movie tab and row appear only when the stored server
        // flag is true.
        boolean haveMovie = PreferenceUtils.getBoolean("key_server_have_movie", false);
        if (haveMovie) {
            tabBtnMovie.setVisibility(View.VISIBLE);
            movieList = new MainPageCategoryView(mContext);
            movieList.setCategoryId(MainPageCategoryView.Companion.getMOVIE(), R.string.movie);
            movieList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object item) {
                    // Movie items may also come wrapped in ContentWithProgress; only the inner
                    // content is passed on.
                    MetaContentDomain movie = (MetaContentDomain) (item instanceof ContentWithProgress ? ((ContentWithProgress) item).getContent() : item);
                    if (getActivity() == null || !isAdded()) return;
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectMovie(movie);
                }
            });
            viewModel.getMovie().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
                @Override
                public void onChanged(List<Object> metaContents) {
                    movieList.showMovies(metaContents);
                }
            });
            gvRecomItems.addView(movieList);
        } else {
            tabBtnMovie.setVisibility(View.GONE);
        }
        // The programs row is always added, whatever the variant or server flags.
        providerList = new MainPageCategoryView(mContext);
        providerList.setCategoryId(MainPageCategoryView.Companion.getPROGRAM(), R.string.provider_category_name_tv_programs);
        providerList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
            @Override
            public void onItemClicked(Object item) {
                EPGDomain programDomain = (EPGDomain) (item instanceof ContentWithProgress ? ((ContentWithProgress) item).getContent() : item);
                if (getActivity() == null || !isAdded()) return;
                TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                        timeMetricsManager.tagControlPlayerData, clickOnItem);
                onSelectProgramm(programDomain);
            }
        });
        viewModel.getProgram().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> list) {
                providerList.showPrograms(list);
            }
        });
        gvRecomItems.addView(providerList);

        // Recommendations can hold any content type, so clicks go through selectItem, which starts
        // its own timing event.
        recomList = new MainPageCategoryView(mContext);
        recomList.setCategoryId(MainPageCategoryView.Companion.getRECOMMENDATION(), R.string.recommendation);
        recomList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
            @Override
            public void onItemClicked(Object item) {
                if (getActivity() == null || !isAdded()) return;
                selectItem(item);
            }
        });
        viewModel.getRecomendation().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> objects) {
                recomList.showRecomendedContent(objects);
            }
        });
        gvRecomItems.addView(recomList);

        // Once the rows are built, the loading state and the refresh spinner are switched off.
        hideLoadingBlock();
    }

    /**
     * Sets a threshold t equal to one tenth of the scroll view's bottom edge. The button is hidden
     * below t, grows linearly from t to 2t, and is fully shown beyond 2t. Example: bottom 2000
     * gives t = 200, so scrollY 100 gives scale 0, scrollY 300 gives (300 - 200) / 200 = 0.5, and
     * scrollY 450 gives 1.
     */
    public void initAnimation() {
        // Starts from the hidden state, so the first scroll past t animates the button in from 0.
        lastScale = 0.0f;

        svMainPage.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (getActivity() == null || !isAdded()) return;
                float scrollObject = v.getBottom() / 10.0f;
                if (scrollY < scrollObject) {
                    animationHomeButton(0.0f);
                } else if (scrollY >= scrollObject && scrollY <= 2 * scrollObject) {
                    float scale = ((float) scrollY - scrollObject) / scrollObject;
                    // The checks keep the scale within 0 to 1 before it is animated.
                    if (scale < 0.0f) {
                        scale = 0.0f;
                    } else if (scale > 1.0f) {
                        scale = 1.0f;
                    }
                    animationHomeButton(scale);
                } else {
                    animationHomeButton(1.0f);
                }
            }
        });
    }

    /**
     * Анимация появления кнопки возврата в начало экрана.
     */
    private void animationHomeButton(float scale) {
        // Scroll events arrive often; skipping a repeated target keeps animations from restarting
        // while the scroll stays in the hidden zone or the fully shown zone.
        if (scale == lastScale) {
            return;
        }
        AnimatorSet scaleAnim = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleX", lastScale, scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleY", lastScale, scale);
        // lastScale is updated before the animation runs, so the next call starts from this target
        // even if this animation has not finished.
        lastScale = scale;
        scaleAnim.playTogether(scaleX, scaleY);
        scaleAnim.start();
    }

    /**
     * Tab navigation hooks for subclasses; onClickTabBtn calls them after its debounce check.
     */
    public abstract void showTabTv();

    public abstract void showTabMovies();

    public abstract void showTabSeries();

    public abstract void showTabMy();

    public abstract void showTabSettings();


    public abstract void showSearch();

    /**
     * Selection hooks called by selectItem and the row listeners. onSelectProgramm and
     * onSelectMovie take Object because, coming from selectItem, they may get a
     * ContentWithProgress wrapper instead of the bare domain object.
     */
    public abstract void onSelectProgramm(Object object);

    public abstract void onSelectSeries(MetaSerialContentDomain domain);

    public abstract void onSelectMovie(Object object);

    public abstract void onSelectChannel(ChannelDomain channel);

    public abstract void onSelectSeason(MetaSerialContentDomain metaSerialContentDomain, int season);

    public abstract void onSelectContinueWatchingFullList();

    public abstract void onSelectService(ServiceDomain service);

    public abstract void onSelectContinueWatchingObject(Object o);

    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * fragment is resumed. Either completion action triggers updateData; broadcasts are ignored
     * while the fragment is detached or when they carry no action.
     */
    private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            } else if (action.equals(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE())) {
                updateData();
            } else if (action.equals(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)) {
                updateData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mResIdLayout is supplied by BaseFragment; binding fills the @BindView fields and wires
        // the @OnClick handler, and the unbinder is kept for onDestroyView.
        View view = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A one-shot flag: it is set back to false before the web form opens, so the form is shown
        // once per stored request.
        boolean openSubscribeWebFrom = PreferenceUtils.getBoolean("key_open_subscribe_web_from", false);
        if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT) && openSubscribeWebFrom) {
            PreferenceUtils.putBoolean("key_open_subscribe_web_from", false);
            AuthorizationWithWebFormManager.Companion.showWebForm(mContext);
        }
        // Setup runs only when this fragment is at most the single entry in the back stack.
        // Otherwise the refresh listener, view model and rows are left unset. clearMemory checks
        // the banner holder, so teardown runs only when setup did.
        if (mContext.getCountFragmentsInBackStack() > 1) {
            return;
        }
        // Runs only after the back-stack check has passed, so in the skipped case pulling to
        // refresh does nothing here.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        viewModel = prepareViewModel();
        updateView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every menu item, so the click is consumed even when it is not the
        // search item.
        if (R.id.menuItemSearch == item.getItemId()) {
            showSearch();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Rows and banners are cleared while the bound views are still held; unbinding comes
        // afterwards.
        clearMemory();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both updateData and the banner switch are no-ops when setup was skipped, because the
        // holder is then null.
        updateData();
        if (bannersViewHolder != null) {
            bannersViewHolder.resumeSwitch();
        }
        updateToolbarContentDescription(toolbarDescription);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
        intentFilter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
        // Registration happens on every resume and pairs with the unregister call in each onPause.
        mContext.registerReceiver(mLoaderCompleteReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannersViewHolder != null) {
            bannersViewHolder.pauseSwitch();
        }
        // Unregistering here keeps the receiver from being registered twice when the fragment
        // resumes again.
        mContext.unregisterReceiver(mLoaderCompleteReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the web form manager, which handles results for the
        // login form.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public void onFragmentUpdateData() {
        // Same refresh as in onResume, without the receiver or the banner switch.
        super.onFragmentUpdateData();
        updateData();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The spinner stops first; only a pull from the top, or from both directions, reloads the
        // data, and any other direction just ends the spinner.
        hideLoadingBlock();
        switch (direction) {
            case BOTH:
            case TOP:
                updateData();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.tabBtnTv, R.id.tabBtnMovie, R.id.tabBtnSettings, R.id.tabBtnSeries, R.id.tabBtnMy, R.id.tabBtnLiveGames})
    public void onClickTabBtn(View view) {
        // The debounce timestamp is shared with MainPageCategoryView, so a tab tap within
        // MAX_CLICK_DELAY milliseconds of the last recorded click anywhere on this page is
        // ignored, and an ignored tap does not move the timestamp.
        long clickTime = System.currentTimeMillis();
        if ((clickTime - MainPageCategoryView.Companion.getLastClickTime()) > MainPageCategoryView.Companion.getMAX_CLICK_DELAY()) {
            MainPageCategoryView.Companion.setLastClickTime(clickTime);
            switch (view.getId()) {
                case R.id.tabBtnTv:
                    showTabTv();
                    break;
                case R.id.tabBtnMovie:
                    showTabMovies();
                    break;
                case R.id.tabBtnSeries:
                    showTabSeries();
                    break;
                case R.id.tabBtnMy:
                    showTabMy();
                    break;
                case R.id.tabBtnSettings:
                    showTabSettings();
                    break;
                case R.id.tabBtnLiveGames:
                    onTabLiveGames();
                    break;
            }
        }
    }


    private void onTabLiveGames() {
        // The live games URL comes from preferences, and String.replace swaps every "%s" in it for
        // the account number; if no URL is stored, the tap does nothing.
        String account = PreferenceUtils.getKeyServiceAccountNumber();
        String url = PreferenceUtils.getLiveGamesPathSettings();
        if (url != null) {
            String formatedUrl = url.replace("%s", account);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(formatedUrl));
            startActivity(intent);
        }
    }


    @Override
    protected void showLoadingBlock() {
        super.showLoadingBlock();
        // The field is null before onCreateView binds it, which the null check covers.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void hideLoadingBlock() {
        super.hideLoadingBlock();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops and destroys the banner switch, clears the rows, and then drops the holder and the
     * loader callbacks; with the holder null, later updateData and clearMemory calls do nothing.
     */
    public void clearMemory() {
        // Banners and rows are torn down only when they were built.
        if (bannersViewHolder == null) {
            return;
        }
        bannersViewHolder.destroySwitch();
        bannersViewHolder.destroy();
        clearCategory();
        bannersViewHolder = null;
        recomDataCallBack = null;
    }

    /**
     * Clears the data of each of these rows that exists and drops the reference, so a row skipped
     * by the variant or a server flag is passed over.
     */
    private void clearCategory() {
        if (channelsList != null) {
            channelsList.clearData();
            channelsList = null;
        }
        if (topTenList != null) {
            topTenList.clearData();
            topTenList = null;
        }
        if (movieList != null) {
            movieList.clearData();
            movieList = null;
        }
        if (providerList != null) {
            providerList.clearData();
            providerList = null;
        }
        if (recomList != null) {
            recomList.clearData();
            recomList = null;
        }
    }
}
