/*
 * Turns text typed into a search input into debounced searches shown in the inherited paged grid.
 * Each edit reaches afterTextChanged, which passes the whole input text to onSearchQueryChanged. A
 * non-empty query cancels the running page load, stores searchQuery and posts searchRunnable on
 * searchHandler after 250 ms, while an empty query shows the help text and submits empty paging
 * data. Listeners on the input and the clear button are attached in onStart and detached in
 * onStop, and searchHandler exists from onCreate to onDestroy, so these calls depend on that
 * lifecycle order. The no-results views go through setEmptyStateVisible, which keeps them hidden
 * while the visible input is empty.
 */
package com.torteria.tvbox.core.dranoto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingData;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.GroupDataModel;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import mv.medianet.app.android.R;

import app.deferred.DeferredAction;

/**
 * Reusable base fragment class to display dranoto search results for the text typed into the search input.
 * Extends {@link BaseDranotoFragment}.
 */
public abstract class CoreBaseSearchFragment extends BaseDranotoFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
  /**
   * Last non-empty query, set just before searchRunnable is posted; an empty query leaves it
   * unchanged.
   */
  public String searchQuery = null;
  public MutableLiveData searchLiveData = null;

  /**
   * Main-looper handler that holds the pending, debounced searchRunnable; null before onCreate and
   * after onDestroy.
   */
  public Handler searchHandler = null;
  public final DeferredAction searchRunnable = new DeferredAction(this, 7);

  public EditText searchInput = null;
  public TextInputLayout searchInputLayout = null;
  public ImageView clearButton = null;
  public TextView searchProgressText = null;
  public ImageView searchResultFlag = null;
  public ImageView noResultsImage = null;
  public TextView noResultsText = null;
  public TextView tryAgainText = null;

  /**
   * When true, onStart opens the keyboard on the search input.
   */
  public boolean autoFocusInput = true;

  public CoreBaseSearchFragment() {
    super(R.layout.ref_layout_fragment_search);

    // Search uses MEDIUM_16_9 instead of the base default ROW. It is set in the constructor so
    // that it is in place before onCreate() copies it into the adapter.
    this.templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created after super.onCreate(), which has already run setupContent() and built the adapter.
    searchHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class inflates the layout passed to its constructor and configures the grid; the
    // views looked up below can be null if that layout lacks them, so later code checks each one
    // before use.
    View view = super.onCreateView(inflater, container, savedInstanceState);

    clearButton = view.findViewById(R.id.searchClear);
    searchInputLayout = view.findViewById(R.id.searchInputLayout);
    searchInput = view.findViewById(R.id.searchInputEditText);
    searchProgressText = view.findViewById(R.id.searchResultProgressText);
    searchResultFlag = view.findViewById(R.id.searchResultFlag);
    noResultsImage = view.findViewById(R.id.searchNoResultsImage);
    noResultsText = view.findViewById(R.id.searchNoResultsText);
    tryAgainText = view.findViewById(R.id.searchNoResultsTryAgain);

    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Cleared after super.onDestroy() has cancelled paging and emptied the adapter; a fragment
    // stops before it is destroyed, so onStop() runs while the handler is still set.
    searchHandler = null;
  }

  @Override
  public void onClick(View view) {
    if (view == searchInput) {
      UiUtils.showKeyboard(searchInput);
    } else if (view == clearButton) {
      // Clearing the text fires afterTextChanged while the watcher added in onStart is attached,
      // which takes the empty-query path of onSearchQueryChanged.
      searchInput.setText(null);

      setEmptyStateVisible(false);

      // Clean up list if needed
      if (pagingSubscriber != null) {
        SubscriptionHelper.cancel(pagingSubscriber);
        pagingSubscriber = null;
      }
    }
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the Done action is consumed, closing the keyboard; other actions return false so their
    // default handling runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      UiUtils.hideKeyboard(searchInput);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Ignore
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // Ignore
  }

  @Override public void onStart() {
    super.onStart();
    // When items are already loaded, for example when the fragment starts again, the spinner and
    // help text are hidden and the search layout is set active straight away.
    if (dranotoAdapter.getItemCount() > 0) {
      setLoadingVisible(false);
      hideSearchResults();
      setSearchLayoutActive(true);
    }
    if (contentRecyclerView != null) {
      contentRecyclerView.setActivated(true);
    }
    if (clearButton != null) {
      clearButton.setOnClickListener(this);
    }
    if (searchInput != null) {
      searchInput.addTextChangedListener(this);
      searchInput.setOnEditorActionListener(this);
      // On Amazon Fire TV devices the input gets no click listener, so clicking it does not reach
      // showKeyboard through onClick.
      if (!CoreUtils.isAmazonFireTv()) {
        searchInput.setOnClickListener(this);
      }
      if (autoFocusInput) UiUtils.showKeyboard(searchInput);
    }
  }

  @Override public void onStop() {
    // searchHandler is created in onCreate() and set to null only in onDestroy(). The queued search is removed
    // before the listeners are detached.
    searchHandler.removeCallbacks(searchRunnable);
    if (searchInput != null) {
      searchInput.setOnKeyListener(null);
      searchInput.removeTextChangedListener(this);
      searchInput.setOnEditorActionListener(null);
      searchInput.setOnClickListener(null);
      UiUtils.hideKeyboard(searchInput);
    }
    if (clearButton != null) {
      clearButton.setOnClickListener(null);
      clearButton.setOnKeyListener(null);
    }

    super.onStop();
  }

  @Override
  public final void afterTextChanged(Editable s) {
    // Uses the full current text of searchInput rather than the changed range.
    onSearchQueryChanged(searchInput.getText().toString());
  }

  public void onSearchQueryChanged(String query) {
    if (!TextUtils.isEmpty(query)) {
      hideSearchResults();
      setLoadingVisible(true);

      searchHandler.removeCallbacks(searchRunnable);

      // The page load for an earlier query is cancelled before the new query is stored, so its
      // results stop arriving.
      if (pagingSubscriber != null) {
        SubscriptionHelper.cancel(pagingSubscriber);
        pagingSubscriber = null;
      }

      searchQuery = query;

      // Debounce the search while the user is typing
      searchHandler.removeCallbacks(searchRunnable);
      // Each edit cancels the previous post, so typing a, ab, abc 100 ms apart runs searchRunnable
      // once, 250 ms after the last key, with searchQuery set to abc.
      searchHandler.postDelayed(searchRunnable, 250);
    } else {
      // An empty query brings back the help prompt and flag and drops all loaded results by
      // submitting empty paging data.
      if (searchProgressText != null) {
        searchProgressText.setText(R.string.search_help);
        searchProgressText.setVisibility(View.VISIBLE);
      }
      if (searchResultFlag != null) searchResultFlag.setVisibility(View.VISIBLE);
      setEmptyStateVisible(false);
      setLoadingVisible(false);

      // Clean up list if needed
      if (pagingSubscriber != null) {
        SubscriptionHelper.cancel(pagingSubscriber);
        pagingSubscriber = null;
      }
      dranotoAdapter.submitData(getLifecycle(), PagingData.empty());

      searchHandler.removeCallbacks(searchRunnable);

      // Clean up list if needed
      if (pagingSubscriber != null) {
        SubscriptionHelper.cancel(pagingSubscriber);
        pagingSubscriber = null;
      }
    }
  }

  @Override
  public final void setSearchLayoutActive(boolean active) {
    // Only applies when getView() is a SearchLayoutTv; otherwise this call does nothing.
    if (getView() instanceof SearchLayoutTv) {
      ((SearchLayoutTv) getView()).suggestionsDownToGrid = active;
    }
  }

  /**
   * Hides the help prompt, the result flag and the no-results views together.
   */
  public final void hideSearchResults() {
    if (searchProgressText != null) searchProgressText.setVisibility(View.GONE);
    if (searchResultFlag != null) searchResultFlag.setVisibility(View.GONE);

    setEmptyStateVisible(false);
  }

  @Override
  public final void setEmptyStateVisible(boolean visible) {
    // No empty state while the visible search input is still empty
    if (visible && dranotoAdapter.getItemCount() < 1) {
      // Example: with zero items and a visible, empty input, a call with true still hides all
      // three views; once text is typed, zero items lets the no-results views show.
      if (searchInput != null && searchInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(searchInput.getText())) {
        visible = false;
      }
    }

    if (noResultsImage != null) noResultsImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (noResultsText != null) noResultsText.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (tryAgainText != null) tryAgainText.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
