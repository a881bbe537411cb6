package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.EpgsLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import tv.caldalin.android.smartplayer.player.Player

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain?>?>(), View.OnKeyListener,
    EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {
    private var callback: Player.Callback? = null
    private var argMediaPosition = 0L
    private var fromContinueWatching = false
    private var channelPosition = 0

    fun initFirstEpg(first: EPGDomain?, isResumePlay: Boolean = false) {
        if (!isAdded) {
            return
        }
        resetPositions()
        mSelectedEpgDomain = first
        if (mIsRecord) {
            controlLimeChannelPlayer.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
        }
        // A continue-watching start runs at once with the saved position. Other starts are
        // deferred until the fragment is started and always begin at progress 0.
        if (fromContinueWatching) {
            if (first == null) {
                initFirstEpg(first, 0L, isResumePlay)
            } else {
                // This is the offset into the programme in milliseconds, e.g. a start time of 1000
                // and a saved position of 61000 give 60000.
                mEpgProgressRelative =
                    (argMediaPosition - first.epg!!.startDate!!.time).toInt()
                initFirstEpg(first, argMediaPosition, isResumePlay)
            }
            return
        }
        lifecycleScope.launchWhenStarted {
            initFirstEpg(first, 0L, isResumePlay)
        }
    }

    fun initFirstEpg(first: EPGDomain?, progress: Long, isResumePlay: Boolean = false) {
        controlLimeChannelPlayer.initFirstUrl(
            mChannelId,
            first,
            mSelectedRecordProgramUrl,
            categoryId,
            channelPosition,
            progress,
            isResumePlay,
        )
        // The token is set before startFirstUrl so it is in place when playback begins. The EPG is
        // then reloaded for the channel just selected.
        controlLimeChannelPlayer.setDrmToken(first)
        controlLimeChannelPlayer.startFirstUrl()
        updateChannelTitle(controlLimeChannelPlayer.selectedChannelName)
        reloadEpg()
    }

    private fun updateDrmToken(epg: EPGDomain?) {
        if (epg == null) return

        val drmToken: DRMToken? = controlLimeChannelPlayer.getDrmTokenForEpg(epg)
        if (drmToken != null) {
            // The token is treated as expired 5 minutes early, so a token expiring at 12:00 is
            // reloaded from 11:55 on and never reaches the player already lapsed.
            val expiration: DateTime = DateTime(drmToken.expiration).minusMinutes(5)
            if (!expiration.isAfterNow) {
                DRMManager().loadDrmToken(
                    this.context!!,
                    null,
                    epg.epg!!.channelId ?: 0L,
                    "widevine",
                    "remote_channel",
                    (if (drmToken.actions != null && drmToken.actions.size > 0) drmToken.actions[0] else null) as String,
                    object : DRMManager.ICallback<DRMToken> {
                        override fun onSuccess(drmToken: DRMToken) {
                            controlLimeChannelPlayer.updateDrmToken(drmToken)
                        }

                        override fun onError(error: Throwable) {
                            controlLimeChannelPlayer.setDrmParams(null)
                        }
                    })
            }
        }
        // The current token is applied at once, even when a reload was just started; a successful
        // reload later replaces it through updateDrmToken, and a failed one clears the DRM params.
        controlLimeChannelPlayer.setDrmToken(drmToken)
    }

    /**
     * подгрузить данные epg_play для отображения.
     */
    fun reloadEpg() {
        if (mContext != null) {
            if (mContext.supportLoaderManager != null) {
                mContext.supportLoaderManager
                    .restartLoader(mCustomRandomIdLoader, null, this)
            }
        }
    }


    /**
     * Показываем плеер.
     *
     * @param slideOffset параметр слайдера
     */
    override fun showPlayer(slideOffset: Float) {
        if (mContext != null) {
            //проверка на существование экземпляра плеера
            if (LimeChannelPlayer.getInstance(mContext as FragmentActivity) != null) {
                //проверка плеера на доступность
                if (mPlayerEnable && !mDisablePlayerOnExternalDisplay) {
                    //проверка на высоту раскрытой шторки
                    if (slideOffset > 0.04) {
                        //проверка на переключение в локальную карточку
                        if (!mEpgSwitcherOn) {
                            // The flag is set first so that repeated slide callbacks above the
                            // threshold call hidePlayer only once per opening.
                            mEpgSwitcherOn = true
                            LimeChannelPlayer.getInstance(mContext as FragmentActivity)
                                .hidePlayer()
                        }
                    } else {
                        if (slideOffset <= 0.04) {
                            LimeChannelPlayer.getInstance(mContext as FragmentActivity)
                                .showPlayer()
                            mEpgSwitcherOn = false
                        }
                    }
                }
            }
        }
    }

    override fun onCreateLoader(idLoader: Int, bundle: Bundle?): Loader<List<EPGDomain?>?> {
        val search: DateTime?
        val last: Boolean
        // Only previous-day loads pass isLastEnableDay() as the last flag. A null search date
        // gives an EmptyLoader and hides the loading block.
        if (idLoader == ID_LOADER_NEXT_DAY) {
            search = getDateInPeriod(NEXT_DAY)
            last = false
        } else if (idLoader == ID_LOADER_PREV_DAY) {
            search = getDateInPeriod(PREV_DAY)
            last = isLastEnableDay()
        } else {
            search = getDateInPeriod(CURRENT)
            last = false
        }
        if (search != null) {
            showLoadingBlock()
            return EpgsLoader(
                mContext,
                controlLimeChannelPlayer.selectedChannelId,
                search.toDate(),
                last,
            )
        } else {
            hideLoadingBlock()
            return EmptyLoader(mContext)
        }
    }

    override fun initViews(idLoader: Int, listFinalData: List<EPGDomain?>?) {
        //загружаем данные
        val d: MutableList<EPGDomain?> =
            if (listFinalData != null) ArrayList(listFinalData.filterNotNull())
                .toMutableList() else ArrayList()
        // The callback is created once per fragment, so reloads do not register it with the player
        // again.
        if (callback == null) {
            callback = object : Player.Callback {
                override fun onResult(result: Boolean, elapsed: Long?) {
                    Log.d(
                        TAG,
                        "Время появления изображения: " + dateFormat.format(System.currentTimeMillis())
                            .toString() + " ms"
                    )
                    if (BaseApp.getInstance().timeMetricsManager
                            .finishEvent(
                                TimeMetricsManager.Event.CLICK_ON_ITEM, TAG, "Время запуска канала: ",
                                result, elapsed
                            )
                    ) {
                        // The spy starts only when finishEvent reports true for the
                        // click-to-picture event.
                        controlLimeChannelPlayer.startAddOttSpy()
                    }
                }
            }
            controlLimeChannelPlayer.isShowLoadingBlock(callback!!)
        }

        if (isAdded) {
            //скрываем блок загрузки данных
            hideLoadingBlock()
            mDragView.setClickable(true)
            mDragView.setEnabled(true)
            if (d.isNotEmpty()) {
                //если адаптер уже проинициализирован, то добавляем данные в него
                if (mAdapter != null) {
                    // Previous-day items are prepended to the existing adapter. The early return
                    // skips recreating the adapter and resetting the scroll.
                    if (idLoader == ID_LOADER_PREV_DAY) {
                        layoutManager.findViewByPosition(0)
                        mAdapter!!.addItemsInBeginning(d.toList())
                        return
                    } else if (idLoader == ID_LOADER_NEXT_DAY) {
                        // The first fully visible position is read before appending, then the list
                        // scrolls 5 items past it, e.g. from 10 to 15.
                        val currentPositionOfFirstVisible: Int =
                            layoutManager.findFirstCompletelyVisibleItemPosition()
                        mAdapter!!.addItemsInEnd(d.requireNoNulls().toList())
                        recyclerView!!.smoothScrollToPosition(currentPositionOfFirstVisible + 5)
                        return
                    }
                }
                //инициализируем адаптер
                mAdapter = EpgAdapter(
                    this.mContext, R.layout.list_item_epg,
                    d.toList(), mChannelId
                )
                controlLimeChannelPlayer.setAdapter(mAdapter)
                mDividerDecoration = DividerItemDecoration(mContext, RecyclerView.VERTICAL)
                //проставляем все артибуты для recyclerView
                recyclerView!!.invalidateItemDecorations()
                if (mDividerDecoration != null) {
                    recyclerView!!.addItemDecoration((mDividerDecoration)!!)
                }
                recyclerView!!.setAdapter(mAdapter)
                var favoritesPosition: Int? = null
                if (mAdapter != null) {
                    favoritesPosition =
                        mAdapter!!.getEpgPositionById(controlLimeChannelPlayer.getPlayedEpgId())
                }
                val lastIndex: Int = mAdapter!!.itemCount - 1
                // When the lookup gives 0: if the last item's status is not 2, the first item with
                // status 1 is used, and 0 is kept if none has it. Otherwise the last item is used.
                if (favoritesPosition == 0) {
                    if (ContentWorkerEpgUtils.getStatusEpg(d[lastIndex]) != 2) {
                        for (i in 0 until mAdapter!!.itemCount) {
                            if (ContentWorkerEpgUtils.getStatusEpg(d[i]) == 1) {
                                favoritesPosition = i
                                break
                            }
                        }
                    } else {
                        favoritesPosition = lastIndex
                    }
                }

                // ставим прокрутку на текущую епг
                layoutManager!!.scrollToPositionWithOffset(
                    favoritesPosition ?: 0, 200
                )
                // The listener is removed before it is added so that repeated loads do not attach
                // it twice.
                recyclerView!!.removeOnScrollListener(scrollListener)
                recyclerView!!.addOnScrollListener(scrollListener)
            } else {
                //отображаем, что загрузка данных не дала результата в виде пустого ответа
                if (mCustomRandomIdLoader == idLoader) {
                    recyclerView!!.setAdapter(null)
                    showMsgBlock()
                }
            }
            updateToolbar()
        }
        // This runs even when the fragment is not added.
        initSlidingPanel()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeChannelPlayer.onKeyController(v, keyCode, event)
    }
}
