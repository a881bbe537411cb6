/*
 * Guide screen identical to its parent except that it inflates the TV layout.
 */
package com.torteria.tvbox.main.guide;

import mv.medianet.app.android.R;

public class EpgTvFragment
   extends    EpgFragment
{
   public EpgTvFragment() { layoutRes = R.layout.fragment_epg_tv; } // EpgTvFragment
} // EpgTvFragment
