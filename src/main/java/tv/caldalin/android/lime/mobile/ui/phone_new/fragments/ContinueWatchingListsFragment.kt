/*
 * Handles taps on items in the continue-watching lists. Each item arrives either as a bare domain
 * object or wrapped in ContentWithProgress, and the wrapper also carries a saved media position. A
 * movie goes through a PIN check and then opens a serial card or a movie player. A programme goes
 * through a channel access check and then opens a channel player. Every resulting screen is pushed
 * on top through the tablet caster.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments

import android.os.Bundle
import kotlin.jvm.JvmStatic
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class ContinueWatchingListsFragment : BaseContinueWatchingListsFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ContinueWatchingListsFragment {
            return ContinueWatchingListsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

        }

        resLayoutId = R.layout.fragment_continue_watching_lists
    }

    override fun onSelectMovie(obj: Any) {
        // This stays 0 for bare items. For wrapped movies, mediaposition is multiplied by 1000, so
        // a position of 90 becomes 90000.
        var userPosition = 0L
        val movie: MetaContentDomain = if (obj is ContentWithProgress) {
            (obj.content as MetaContentDomain)
                    .also { userPosition = obj.mediaposition * 1000L }
        } else {
            obj as MetaContentDomain
        }
        // The callback result is treated as a MetaContentDomain. Episode, series and season types
        // go to the serial card with the original obj, so any wrapper progress comes along. All
        // other types open the movie player.
        OpenMetaContentManager.onItemClickWithPin(mContext, movie, object : OpenMetaContentManager.IItemClickCallback {
            override fun onResult(movieRes: Any?) {
                movieRes as MetaContentDomain
                val content = movieRes.metaContent
                if (content.type == MetaContentType.episode || content.type == MetaContentType.series || content.type == MetaContentType.season) {
                    showNewSerialCard(obj)
                } else {
                    // A missing trailer URL is passed on as an empty string.
                    val trailerUrl = movieRes.trailerUrl ?: ""
                    insertFragment(
                            MovieItemPlayFragment.newInstance(
                                    content.id,
                                    movieRes.providerId,
                                    content.name,
                                    movieRes.filmUrl,
                                    trailerUrl,
                                    movieRes.genresIds,

                                    movieRes.isPurchased,
                                    movieRes.filmDuration.toLong(),
                                    movieRes.logo,
                                    movieRes.kinopoiskRating,
                                    movieRes.imdbRating,
                                    movieRes.rating.toFloat(),
                                    userPosition.toInt(),
                                    obj is ContentWithProgress))
                }
            }
        })
    }

    override fun onSelectProgramm(obj: Any) {
        // Unlike the movie path, the programme position is passed on unscaled.
        var userPosition = 0L
        val selectedEPG: EPGDomain = if (obj is ContentWithProgress) {
            (obj.content as EPGDomain)
                    .also { userPosition = obj.mediaposition }
        } else {
            obj as EPGDomain
        }
        // The channel is loaded by the programme's channel id before access is checked.
        val channel = ChannelDomain.load(mContext.contentResolver, selectedEPG.epg.channelId)

        AccessToContentManager.getAccessToContentForChannel(mContext, channel, null, object : AccessToContentManager.IAccessChannelResult {
            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // A null access type restarts the app through the splash screen. Any other denial
                // is handed to AccessToContentManager.
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.restartAppReload(mContext)
                } else {
                    AccessToContentManager.onAccessDenied(mContext, accessState)
                }
            }

            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // The EPG player is wrapped in ParentChannels2Fragment. The recorded program URL
                // is null when the programme has no npvr record.
                insertFragment(ParentChannels2Fragment.newInstance(EpgPlayFragment.newInstance(selectedEPG.epg.channelId, selectedEPG.id, selectedEPG.recordedProgram?.npvrRecord?.dvrProgramUrl, 0, 0, userPosition, obj is ContentWithProgress)))
            }
        });
    }

    private fun insertFragment(fragment: BaseFragment) {
        // Every screen opened from this list goes through this call and is added on top of the
        // current one.
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

    private fun showNewSerialCard(obj: Any) {
        val cacheMetaContent: MetaContent
        // Only the wrapper carries progress. A bare item starts at 0.
        val isProgressPresent = obj is ContentWithProgress
        val progress: Long
        if (isProgressPresent) {
            val contentWithProgress = obj as ContentWithProgress
            cacheMetaContent = (contentWithProgress.content as MetaContentDomain).metaContent
            progress = contentWithProgress.mediaposition
        } else {
            cacheMetaContent = (obj as MetaContentDomain).metaContent
            progress = 0
        }

        // Video content opens nothing here. onSelectMovie only calls this method for episode,
        // series and season types, so that path never reaches this return.
        if (cacheMetaContent.type == MetaContentType.video) return

        insertFragment(NewSerialFragment.newInstance(cacheMetaContent, progress, isProgressPresent))
    }
}
