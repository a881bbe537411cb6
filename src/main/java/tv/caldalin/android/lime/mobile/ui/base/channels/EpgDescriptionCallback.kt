/*
 * Applies the result of loading an EPG entry's description to both the list row and the entry, so
 * the entry keeps the text for later.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import androidx.recyclerview.widget.RecyclerView

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager

class EpgDescriptionCallback(private val adapter: BaseEpgPlayFragment.EpgAdapter,
                             private val viewHolder: RecyclerView.ViewHolder?,
                             private val epgDomain: EPGDomain) : EpgManager.ICallback<String> {
    /**
     * viewHolder may be null, but it is cast to EpgViewHolder; a null or a different holder type
     * makes the cast throw.
     */
    override fun onSuccess(description: String) {
        //Показываем описание в элементе списка
        adapter.setEpgDescription(viewHolder as BaseEpgPlayFragment.EpgViewHolder, description)
        // Сохраняем описание в EPG
        epgDomain.epg.description = description
    }

    override fun onError(e: Throwable) {
        //В случае, если загрузить description не удалось
        epgDomain.epg.description = null
        (viewHolder as BaseEpgPlayFragment.EpgViewHolder).descriptionFullView.text = ""
    }
}
