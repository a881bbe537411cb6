/*
 * Runs the mobile series detail screen. refreshContent reads the item and group id from the
 * arguments, or pops the back stack when there are none. While resumed, and only if seriesRow
 * exists, a paging flowable from DataSourceSupplier is subscribed with a CallbackDispatcher, and
 * onPause cancels it.
 */
package com.torteria.tvbox.launcher.vod;

import app.util.CallbackDispatcher;

import app.search.DataSourceSupplier;

import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

public class SeriesMobileFragment extends VodItemDetailsFragment
{
  /**
   * Empty until refreshContent runs, then the argument value, which is "home" when the bundle has
   * no groupId key.
   */
  public String groupId = "";
  /**
   * Non-null only between onResume and onPause.
   */
  public LambdaSubscriber pagingSubscriber3 = null;

  @Override
  public final void refreshContent()
  {
    // Without arguments nothing is read and the nav controller's popBackStack() is called instead.
    if(getArguments() == null) Navigation.findNavController(getView()).popBackStack();
    else
    {
      // Throws IllegalArgumentException when the item is missing or null.
      SeriesMobileFragmentArgs args = SeriesMobileFragmentArgs.fromBundle(getArguments());
      playableItem = args.getItem();
      groupId = args.getGroupId();
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Paging starts only when seriesRow exists. onPause cancels it so restarts do not stack
    // subscriptions.
    if(seriesRow != null) pagingSubscriber3 = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreDranotoUtils.smallPagingConfig, new DataSourceSupplier(this, 1))).subscribe(new CallbackDispatcher(this, 8));
  }

  @Override
  public final void onPause()
  {
    super.onPause();

    // Cancelled and nulled so the next onResume starts from no subscription.
    if(pagingSubscriber3 != null)
    {
      SubscriptionHelper.cancel(pagingSubscriber3);
      pagingSubscriber3 = null;
    }
  }
}
