package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader

/**
 * When no EPG entry is selected, positions are loaded for id 0.
 */
internal suspend fun loadInitFirstEpgMediaPosition(callback: InitFirstEpgCallback) =
    MediaPositionsLoader(callback.fragment.mContext, callback.selectedEpgDomain?.id ?: 0L).loadPosition()
