/*
 * Shows a series' seasons in one list and the episodes of the selected season in another, backed
 * by SerialsAndSeasonsViewModel. onViewCreated observes both LiveData streams and then asks for
 * the series named in the arguments. Each seasons update rebuilds the season list and selects a
 * season, which in turn drives the episode list. A tapped episode goes to the subclass's
 * insertFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialsAndSeasonsViewModel

/**
 * The seasons of a series and the episodes of the chosen one; a chosen episode is opened by
 * insertFragment.
 */
abstract class BaseSerialSeasonsAndSeriesFragment(iFrame: IFrame) : BaseFragment(iFrame) {

    /**
     * It is assigned only in onViewCreated, so subclasses may not use it before then.
     */
    protected lateinit var viewModel: SerialsAndSeasonsViewModel
    private var seasonsList: ListView? = null
    private var episodesList: ListView? = null

    abstract fun insertFragment(movieD: MetaContentDomain)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(mResIdLayout, container, false)
        seasonsList = view.findViewById(R.id.listSeasons)
        episodesList = view.findViewById(R.id.listEpisodes)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SerialsAndSeasonsViewModel::class.java)
        // Requires the arguments that initArgs builds; without them this throws.
        val seasonSelect = arguments!!.getInt(ARGS_SEASON_SELECT, 0)
        viewModel.seasons.observe(viewLifecycleOwner, Observer { seasons ->
            seasonsList?.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                seasons.map { getString(R.string.season_name_standard) + it.seasonNumber })
            // The listener captures this emission's list, so positions match the adapter just
            // built from it.
            seasonsList?.setOnItemClickListener { _, _, position, _ -> viewModel.selectSeason(seasons[position].metaContent.id) }
            if (seasons.isNotEmpty()) {
                // An out-of-range index falls back to the first season: seasonSelect 3 with two
                // seasons selects seasons[0]. An empty list selects nothing.
                viewModel.selectSeason(seasons[if (seasonSelect in seasons.indices) seasonSelect else 0].metaContent.id)
            }
        })
        // Rows read as "3. Title", using the episode name or, when that is null, the content name.
        viewModel.seriesForSelectedSeason.observe(viewLifecycleOwner, Observer { episodes ->
            episodesList?.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                episodes.map { "${it.metaContent.episodeNumber}. ${it.metaContent.episodeName ?: it.metaContent.name}" })
            episodesList?.setOnItemClickListener { _, _, position, _ -> insertFragment(episodes[position]) }
        })
        // Loaded last, after both observers exist; a missing id reads as 0.
        viewModel.getSerialData(arguments!!.getLong(ARGS_SERIAL_ID))
    }

    companion object {
        /**
         * Broadcast with the episode to play (EXTRA_CONTENT_ID) to the film player shown.
         */
        const val EVENT_PLAY_NEW_CONTENT_RECEIVER = "event_play_new_content_receiver"
        const val EXTRA_CONTENT_ID = "extra_content_id"
        private const val ARGS_SERIAL_ID = "args_serial_id"
        private const val ARGS_SEASON_SELECT = "args_season_select"

        /**
         * Builds the arguments that onViewCreated reads.
         */
        fun initArgs(serialId: Long, seasonSelect: Int): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_SERIAL_ID, serialId)
            bundle.putInt(ARGS_SEASON_SELECT, seasonSelect)
            return bundle
        }
    }
}
