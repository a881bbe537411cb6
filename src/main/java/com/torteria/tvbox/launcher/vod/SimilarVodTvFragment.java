/*
 * Inflates a fixed layout through the superclass constructor and, on TV devices only, marks the
 * inherited root view as activated once the view exists.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.dranoto.DranotoFragment;

import mv.medianet.app.android.R;

public class SimilarVodTvFragment extends DranotoFragment
{
  public SimilarVodTvFragment()
  {
    super(R.layout.fragment_similar_vod_cgates);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated, so rootView is read only after the superclass has handled
    // the view.
    if(CoreUtils.isTvDevice()) rootView.setActivated(true);
  }
}
