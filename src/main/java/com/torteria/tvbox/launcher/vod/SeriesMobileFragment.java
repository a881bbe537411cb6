package com.torteria.tvbox.launcher.vod;

import app.util.CallbackDispatcher;

import app.search.DataSourceSupplier;

import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

/**
 * Mobile series screen. It reads its arguments and pages the series row while started.
 */
public class SeriesMobileFragment extends VodItemDetailsFragment
{
  /**
   * Stays "" until refreshContent reads the arguments.
   */
  public String groupId = "";
  public LambdaSubscriber pagingSubscriber3 = null;

  @Override
  public final void refreshContent()
  {
    // Without arguments nothing is read and the nav controller's p() is called instead.
    if(v == null) Navigation.findNavController(X).p();
    else
    {
      SeriesMobileFragmentArgs args = SeriesMobileFragmentArgs.fromBundle(v);
      playableItem = args.getItem();
      groupId = args.getGroupId();
    }
  }

  @Override
  public final void s0()
  {
    super.s0();
    // Paging starts only when seriesRow exists. q0 cancels it so restarts do not stack
    // subscriptions.
    if(seriesRow != null) pagingSubscriber3 = PagingRx.a(new Pager<>(CoreDranotoUtils.smallPagingConfig, new DataSourceSupplier(this, 1))).b(new CallbackDispatcher(this, 8));
  }

  @Override
  public final void q0()
  {
    super.q0();

    if(pagingSubscriber3 != null)
    {
      SubscriptionHelper.cancel(pagingSubscriber3);
      pagingSubscriber3 = null;
    }
  }
}
