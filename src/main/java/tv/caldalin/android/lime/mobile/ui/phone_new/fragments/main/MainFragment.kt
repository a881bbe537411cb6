package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.main

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.main.BaseMainFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.ContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialsFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsListFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.ContinueWatchingListsFragment as TabletContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment as TabletSerialFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

/**
 * The main page of the phone and the tablet: tabs, banners and the rows of BaseMainFragment. Its
 * items and tabs open the program's screens over it.
 */
class MainFragment : BaseMainFragment(IFrame.EMPTY) {

    companion object {
        /**
         * The genre id that stands for every genre.
         */
        private val ALL_GENRES = longArrayOf(Int.MAX_VALUE.toLong())

        @JvmStatic
        fun newInstance(): MainFragment = MainFragment().apply { arguments = Bundle() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_main_page
        mResIdTitle = R.string.main_page_title
    }

    private fun open(fragment: BaseFragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment)
    }

    override fun showTabTv() = mContextCaster.castTablet().showChannels()

    override fun showTabMovies() = open(MoviesFragment.newInstance(ALL_GENRES))

    override fun showTabSeries() = open(SerialsFragment.newInstance(ALL_GENRES))

    override fun showTabMy() = open(ParentMy1Fragment.newInstance(null))

    override fun showTabSettings() = open(SettingsListFragment.newInstance())

    override fun showSearch() {
    }

    /**
     * Opens the programme's channel with the programme selected in its guide, played as the guide
     * plays it; one from the continue-watching row resumes from its saved position.
     */
    override fun onSelectProgramm(`object`: Any?) {
        val withProgress = `object` as? ContentWithProgress
        val programme = (withProgress?.content ?: `object`) as? EPGDomain ?: return
        openChannel(ChannelDomain.load(mContext.contentResolver, programme.epg.channelId)) { channelId ->
            ChannelsFragment.newInstance(0, channelId, 0, programme.id, withProgress?.mediaposition ?: 0L, withProgress != null)
        }
    }

    override fun onSelectChannel(channel: ChannelDomain?) = openChannel(channel) { channelId ->
        ChannelsFragment.newInstance(0, channelId, 0)
    }

    /**
     * Opens the channel screens with the ChannelsFragment that channels makes for the channel's id,
     * once the channel's access allows it, as the continue-watching lists do.
     */
    private fun openChannel(channel: ChannelDomain?, channels: (Long) -> BaseFragment) {
        AccessToContentManager.getAccessToContentForChannel(mContext, channel, null, object : AccessToContentManager.IAccessChannelResult {
            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.restartAppReload(mContext)
                } else {
                    AccessToContentManager.onAccessDenied(mContext, accessState)
                }
            }

            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                mContextCaster.castTablet().showChannels(channels(channel!!.channel.id))
            }
        })
    }

    override fun onSelectService(service: ServiceDomain?) = open(SettingsServicesFragment.newInstance())

    override fun onSelectSeries(domain: MetaSerialContentDomain) = openSerial(domain.metaContent, null)

    override fun onSelectSeason(metaSerialContentDomain: MetaSerialContentDomain, season: Int) =
        openSerial(metaSerialContentDomain.metaContent, null)

    override fun onSelectContinueWatchingFullList() = open(
        if (BaseApp.getInstance().appMode == EAppMode.TABLET_MODE) TabletContinueWatchingListsFragment.newInstance()
        else ContinueWatchingListsFragment.newInstance())

    override fun onSelectContinueWatchingObject(o: Any?) {
        val content = if (o is ContentWithProgress) o.content else o
        when (content) {
            is MetaContentDomain -> onSelectMovie(o)
            // The row's first entry is its header, which stands for the whole list.
            is Map<*, *> -> onSelectContinueWatchingFullList()
            else -> onSelectProgramm(o)
        }
    }

    /**
     * Opens a film with its player, from its saved position when it comes with one; a series or
     * an episode opens its serial card. The profile's PIN is asked first where its access level
     * says so.
     */
    override fun onSelectMovie(`object`: Any?) {
        val withProgress = `object` as? ContentWithProgress
        val movie = (withProgress?.content ?: `object`) as? MetaContentDomain ?: return
        OpenMetaContentManager.onItemClickWithPin(mContext, movie) {
            if (!isAdded) {
                return@onItemClickWithPin
            }
            if (movie.metaContent.type == MetaContentType.video) {
                openMovie(movie, withProgress)
            } else {
                openSerial(movie.metaContent, withProgress)
            }
        }
    }

    private fun openMovie(movie: MetaContentDomain, withProgress: ContentWithProgress?) {
        val content = movie.metaContent
        if (BaseApp.getInstance().appMode == EAppMode.TABLET_MODE) {
            // The tablet's film screen: the film's card, which opens its player beside it.
            return open(ParentMovies1Fragment.newInstance(content.id, movie.providerId, true,
                (withProgress?.mediaposition ?: 0L) * 1000L, withProgress != null))
        }
        MovieItemPlayFragment.mSeasonId = 0L
        open(MovieItemPlayFragment.newInstance(content.id, movie.providerId, content.name, movie.filmUrl,
            movie.trailerUrl ?: "", movie.genresIds, movie.isPurchased, movie.filmDuration.toLong(), movie.logo ?: "",
            movie.kinopoiskRating ?: 0f, movie.imdbRating ?: 0f, movie.rating?.toFloat() ?: 0f,
            // The saved position is in seconds, the player's in milliseconds.
            ((withProgress?.mediaposition ?: 0L) * 1000L).toInt(), withProgress != null))
    }

    private fun openSerial(serial: MetaContent, withProgress: ContentWithProgress?) {
        if (BaseApp.getInstance().appMode == EAppMode.TABLET_MODE) {
            return open(TabletSerialFragment.newInstance(serial, withProgress?.mediaposition ?: 0L, withProgress != null))
        }
        open(if (withProgress == null) NewSerialFragment.newInstance(serial)
             else NewSerialFragment.newInstance(serial, withProgress.mediaposition, true))
    }
}
