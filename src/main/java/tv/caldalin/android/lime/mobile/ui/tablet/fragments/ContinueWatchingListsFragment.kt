/*
 * Tablet screen of continue-watching lists that turns a tapped item into a detail or player
 * fragment pushed on top of the tablet host. Movies and serial items go through a PIN-checked
 * click handler, and only when the catalog check passes. Programmes go through a channel access
 * check first. Each item arrives either as a ContentWithProgress wrapper carrying a saved playback
 * position or as a bare domain object, and the wrapper flag travels with the new fragment so it
 * knows whether to resume.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class ContinueWatchingListsFragment: BaseContinueWatchingListsFragment() {

    companion object {
        @JvmStatic fun newInstance(): ContinueWatchingListsFragment {
            val fragment = ContinueWatchingListsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
        resLayoutId = R.layout.fragment_continue_watching_lists
    }

    /**
     * Unwraps the item, then opens a serial card for episode, series or season content and a movie
     * card for anything else. If isUCCatalog() is false, nothing happens at all.
     */
    override fun onSelectMovie(obj: Any) {
        var domain: MetaContentDomain
        var mediaPosition: Long = 0L
        if (obj is ContentWithProgress) {
            // A wrapper with null content fails here with TypeCastException before any navigation
            // happens.
            domain = (obj.content ?: throw TypeCastException("null cannot be cast to non-null type tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain")) as MetaContentDomain
            // The stored position is multiplied by 1000 only on this movie path, so mediaposition
            // 90 is passed on as 90000. The programme and serial paths pass the raw value.
            mediaPosition = obj.mediaposition*1000
        } else {
            domain = obj as MetaContentDomain
        }
        if (CheckCatalogUtil.isUCCatalog()) {
            // The branch runs in the callback, so a rejected PIN or an unopened item leads to no
            // navigation. A null result throws.
            OpenMetaContentManager.onItemClickWithPin(mContext, domain, object : OpenMetaContentManager.IItemClickCallback{
                override fun onResult(content: Any?) {
                    content ?: throw TypeCastException("null cannot be cast to non-null type tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain")
                    val metaContent = (content as MetaContentDomain).metaContent
                    if (metaContent.type == MetaContentType.episode || metaContent.type == MetaContentType.series || metaContent.type == MetaContentType.season) {
                        // Passing the original wrapper when there is one keeps its saved position.
                        // Otherwise the callback's content is shown without a position.
                        showNewSerialCard(if (obj is ContentWithProgress) obj else content)
                    } else {
                        // The id comes from the callback's content, but the provider id comes from
                        // the domain unwrapped above.
                        insertFragment(ParentMovies1Fragment.newInstance(metaContent.id, domain.providerId, true, mediaPosition, obj is ContentWithProgress))
                    }
                }
            })
        }
    }

    /**
     * Resolves the programme's channel and opens it at that programme only after the access check
     * grants it.
     */
    override fun onSelectProgramm(obj: Any) {
        var mediaPosition: Long = 0L
        var epgDomain: EPGDomain
        if (obj is ContentWithProgress) {
            epgDomain = (obj.content ?: throw TypeCastException("null cannot be cast to non-null type tv.caldalin.android.lime.mobile.db.domen.EPGDomain")) as EPGDomain
            // Unlike the movie path, the position is passed on unscaled.
            mediaPosition = obj.mediaposition
        } else {
            epgDomain = obj as EPGDomain
        }

        val channel = ChannelDomain.load(mContext.contentResolver, epgDomain.epg.channelId)
        AccessToContentManager.getAccessToContentForChannel(mContext, channel, null, object : AccessToContentManager.IAccessChannelResult {
            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // A null access type is not shown to the user; the app is restarted through
                // SplashActivity instead.
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.restartAppReload(this@ContinueWatchingListsFragment.mContext)
                    return
                }
                AccessToContentManager.onAccessDenied(mContext, accessState)
            }

            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // The channel screen is wrapped in ParentChannels0Fragment and receives the
                // channel id, the EPG id, the position and whether the item came with progress.
                insertFragment(ParentChannels0Fragment.newInstance(ChannelsFragment.newInstance(0, epgDomain.epg.channelId, 0, epgDomain.id, mediaPosition, obj is ContentWithProgress)))
            }
        })
    }

    /**
     * Requires the host context to be castable to the tablet container; the new fragment is
     * stacked on top of this screen.
     */
    private fun insertFragment(fragment: BaseFragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment)
    }

    /**
     * Accepts either a ContentWithProgress or a bare MetaContentDomain. A null argument is
     * ignored.
     */
    private fun showNewSerialCard(obj: Any?) {
        obj ?: return

        var metaContent: MetaContent
        var mediaPosition: Long = 0L
        // Also passed to NewSerialFragment as the flag that says whether a saved position is
        // supplied.
        val isCheckTsTime = obj is ContentWithProgress
        if (isCheckTsTime) {
            val content = obj as ContentWithProgress
            val metaContentDomain = content.content
            metaContent = ((metaContentDomain ?: throw TypeCastException("null cannot be cast to non-null type tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain")) as MetaContentDomain).metaContent
            mediaPosition = content.mediaposition
        } else {
            val metaContentDomain = obj as MetaContentDomain
            metaContent = metaContentDomain.metaContent
        }
        // Plain video items never get a serial card and are silently dropped here.
        if (metaContent.type == MetaContentType.video) {
            return
        }
        this.insertFragment(NewSerialFragment.newInstance(metaContent, mediaPosition, isCheckTsTime))
    }

}
