/*
 * Lets the user narrow a catalogue screen by genres and by a year range. show puts the content
 * type and the preselected genre ids into the arguments, and onCreate moves them into
 * MoviesFilterViewModel. onCreateDialog fills two list views from the view model's genre and year
 * LiveData. Clicks on the genre list keep the all-genres row and the single genres exclusive.
 * Apply or Reset builds a FilterValue and hands it to the BaseMoviesFragment that opened the
 * dialog.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.model.GenreItem
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue
import tv.caldalin.android.sdk.sdp.objects.YearRange

/**
 * The catalogue's filter: the genres (several, or all) and a range of years (or all years) the
 * list of the screen that opened it is narrowed to.
 */
class MoviesFilterDialog : DialogFragment() {

    private lateinit var viewModel: MoviesFilterViewModel
    private lateinit var lvGenres: ListView
    private lateinit var lvYears: ListView
    /**
     * Copies of the rows last shown, so that a list position can be mapped back to its genre or
     * year range.
     */
    private var genres: List<GenreItem> = emptyList()
    private var years: List<YearRange> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MoviesFilterViewModel::class.java)
        viewModel.metaContentType = requireArguments().getString(ARGS_METACONTENT_TYPE, viewModel.metaContentType)
        viewModel.selectedGenreIds = requireArguments().getLongArray(ARGS_GENRES_IDS)?.toList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_movies_filter, null)
        lvGenres = view.findViewById(R.id.lvFilterGenres)!!
        lvYears = view.findViewById(R.id.lvFilterYears)!!
        // Several genres may be checked at once, but only one year row.
        lvGenres.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        lvYears.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        lvGenres.setOnItemClickListener { _, _, position, _ -> onGenreClicked(position) }
        // The list views are assigned above before these observers are added, because showGenres
        // and showYears write to them; a null list is shown as empty.
        viewModel.genreListLiveData.observe(this, Observer { showGenres(it ?: emptyList()) })
        viewModel.yearRangeListLiveData.observe(this, Observer { showYears(it ?: emptyList()) })
        viewModel.loadGenres()
        viewModel.loadYears()
        // Apply sends the checked rows through filterValue, while Reset sends a FilterValue with
        // nothing set on it here.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.filter_title)
            .setView(view)
            .setPositiveButton(R.string.filter_apply) { _, _ -> apply(filterValue()) }
            .setNeutralButton(R.string.filter_reset) { _, _ -> apply(FilterValue()) }
            .create()
    }

    private fun showGenres(list: List<GenreItem>) {
        genres = list
        lvGenres.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, list.map { it.name })
        // Check marks come from each GenreItem's isSelected, so a new list replaces any earlier
        // clicks.
        list.forEachIndexed { i, genre -> lvGenres.setItemChecked(i, genre.isSelected) }
    }

    private fun showYears(list: List<YearRange>) {
        years = list
        // Row 0 is the all-years entry, so year range i sits at row i + 1.
        val names = listOf(getString(R.string.filter_all_years)) + list.map { it.name }
        lvYears.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, names)
        // Each new list resets the choice to all years.
        lvYears.setItemChecked(0, true)
    }

    /**
     * "All genres" and the single genres exclude each other.
     */
    private fun onGenreClicked(position: Int) {
        // This is -1 when the list has no all-genres row, and then clicks change nothing here.
        val all = genres.indexOfFirst { it.id == ALL_GENRES_ID }
        if (position == all) {
            // Choosing all-genres unchecks every single genre and keeps the all row checked, even
            // if the click had toggled it off.
            genres.indices.forEach { lvGenres.setItemChecked(it, it == all) }
        } else if (all >= 0) {
            // The all row is checked exactly when no single genre is; unchecking the last chosen
            // genre checks all again.
            val anyGenre = genres.indices.any { it != all && lvGenres.isItemChecked(it) }
            lvGenres.setItemChecked(all, !anyGenre)
        }
    }

    /**
     * @return the chosen genres (none for all) and the years of the chosen range
     */
    private fun filterValue(): FilterValue {
        val filter = FilterValue()
        // The all-genres id is dropped, so choosing all alone gives an empty list, which is sent
        // as null.
        val genreIds = genres.indices.filter { lvGenres.isItemChecked(it) }.map { genres[it].id }.filter { it != ALL_GENRES_ID }
        filter.setmGenresIds(genreIds.ifEmpty { null })
        val yearPosition = lvYears.checkedItemPosition
        // checkedItemPosition is -1 with no choice and 0 for all years, and both leave the years
        // unset; position 2 takes years[1].
        if (yearPosition > 0 && yearPosition <= years.size) {
            filter.setmYears(yearsOf(years[yearPosition - 1].value))
        }
        return filter
    }

    /**
     * The dialog lives in the screen's child fragment manager, so parentFragment is the screen;
     * with neither fragment, the filter goes nowhere.
     */
    private fun apply(filter: FilterValue) {
        (parentFragment as? BaseMoviesFragment ?: targetFragment as? BaseMoviesFragment)?.setAdapterFilter(filter)
    }

    companion object {
        private const val ARGS_METACONTENT_TYPE = "args_metacontent_type"
        private const val ARGS_GENRES_IDS = "args_genres_ids"
        /**
         * The id of the "all genres" entry.
         */
        const val ALL_GENRES_ID = Int.MAX_VALUE.toLong()

        /**
         * The years of a range such as "2010-2019", one by one, as the catalogue filters by year;
         * a single year stands for itself, and a range that is not one gives nothing.
         */
        @JvmStatic
        fun yearsOf(range: String?): Array<String>? {
            // A null range gives null; each part is trimmed, a non-number becomes null, and parts
            // after a second dash are ignored.
            val bounds = range?.split("-")?.map { it.trim().toIntOrNull() } ?: return null
            val from = bounds.firstOrNull() ?: return null
            // "2015" has one part, so from = to = 2015 and the result is ["2015"]; "2010-x" gives
            // null.
            val to = if (bounds.size > 1) bounds[1] ?: return null else from
            if (to < from) {
                return null
            }
            // "2010-2012" gives ["2010", "2011", "2012"]; a reversed range such as "2019-2010" has
            // already returned null above.
            return (from..to).map { it.toString() }.toTypedArray()
        }

        /**
         * Opens the filter of the catalogue screen, with its content type and its chosen genres.
         */
        @JvmStatic
        fun show(screen: BaseMoviesFragment, metaContentType: String, genreIds: List<Long>?) {
            val dialog = MoviesFilterDialog()
            dialog.arguments = Bundle().apply {
                putString(ARGS_METACONTENT_TYPE, metaContentType)
                genreIds?.let { putLongArray(ARGS_GENRES_IDS, it.toLongArray()) }
            }
            dialog.show(screen.childFragmentManager, MoviesFilterDialog::class.java.simpleName)
        }
    }
}
