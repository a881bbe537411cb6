/*
 * Builds a continue-watching screen for subclasses: it inflates the layout they name, fills one
 * container with movie, program and recorded-program rows, and feeds each row from LiveData on a
 * fragment-scoped ContinueWatchingViewModel. The order matters: the container is found in
 * onCreateView, and the view model is obtained before initList reads its lists. Only after that is
 * loading started. Clicks go to abstract callbacks the subclass implements.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView

abstract class BaseContinueWatchingListsFragment(): BaseFragment(IFrame.TABLET_MENU) {
    private lateinit var movieList: MainPageCategoryView
    private lateinit var programList: MainPageCategoryView
    private lateinit var recordedProgramList: MainPageCategoryView
    private lateinit var viewModel: ContinueWatchingViewModel

    /**
     * Subclasses must assign a layout containing linearLayoutListsContainer before onCreateView
     * runs, because this id is inflated directly.
     */
    protected var resLayoutId: Int = 0

    protected lateinit var linearLayoutListsContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parentView = inflater.inflate(resLayoutId, container, false)
        // The !! fails fast with an exception if the chosen layout lacks the container id.
        linearLayoutListsContainer = parentView.findViewById<LinearLayout>(R.id.linearLayoutListsContainer)!!

        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must come before initList, which observes the view model's LiveData fields.
        viewModel = prepareViewModel()

        initList()

        viewModel.loadData()
    }

    // Rebuilds the movie, program and recorded program rows and binds them to the view model.
    protected fun initList(){
        // Clearing first lets subclasses call initList again without duplicating the three rows.
        linearLayoutListsContainer.removeAllViews()

        movieList = MainPageCategoryView(context!!)
        movieList.setCategoryId(MainPageCategoryView.MOVIE, R.string.movie)
        movieList.setItemClickListener (object: MainPageCategoryView.ItemClickListener<Any>{
            override fun onItemClicked(obj: Any) {
                // Clicks are ignored once the fragment has no activity or is detached.
                if(activity != null && isAdded) {
                    onSelectMovie(obj)
                }
            }
        })

        // Dropping earlier observers keeps repeated initList calls from stacking callbacks onto
        // stale row views. Observing viewLifecycleOwner stops updates when the view is destroyed.
        viewModel.movieList.removeObservers(viewLifecycleOwner)
        viewModel.movieList.observe(viewLifecycleOwner, Observer<List<Any>> {
            movieList.showMovies(it)
        })

        linearLayoutListsContainer.addView(movieList)

        programList = MainPageCategoryView(context!!)
        programList.setCategoryId(MainPageCategoryView.PROGRAM, R.string.provider_category_name_tv_programs)
        programList.setItemClickListener(object: MainPageCategoryView.ItemClickListener<Any>{
            override fun onItemClicked(obj: Any) {
                if(activity != null && isAdded) {
                    onSelectProgramm(obj)
                }
            }
        })

        viewModel.programList.removeObservers(viewLifecycleOwner)
        viewModel.programList.observe(viewLifecycleOwner, Observer<List<Any>> {
            programList.showPrograms(it)
        })

        linearLayoutListsContainer.addView(programList)

        recordedProgramList = MainPageCategoryView(context!!)
        recordedProgramList.setCategoryId(MainPageCategoryView.RECORDED_PROGRAMS, R.string.fv_records)
        recordedProgramList.setItemClickListener (object: MainPageCategoryView.ItemClickListener<Any>{
            override fun onItemClicked(obj: Any) {
                if(activity != null && isAdded) {
                    // Recorded programs share the program selection callback.
                    onSelectProgramm(obj)
                }
            }
        })

        viewModel.recordedProgramList.removeObservers(viewLifecycleOwner)
        viewModel.recordedProgramList.observe(viewLifecycleOwner, Observer<List<Any>> {
            recordedProgramList.showPrograms(it)
        })

        linearLayoutListsContainer.addView(recordedProgramList)
    }

    private fun prepareViewModel(): ContinueWatchingViewModel{
        // Scoping to this fragment keeps the same view model across view recreation. loadData
        // still runs on every onViewCreated.
        return ViewModelProviders.of(this).get(ContinueWatchingViewModel::class.java)
    }

    abstract fun onSelectMovie(obj: Any)
    abstract fun onSelectProgramm(obj: Any)
}
