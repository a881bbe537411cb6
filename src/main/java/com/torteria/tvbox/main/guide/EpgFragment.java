/*
 * Four-column programme guide screen that answers its parent's callbacks by moving through the
 * navigation graph: to a search for similar titles, to the player, or to a demo-mode dialog when
 * login is required.
 */
package com.torteria.tvbox.main.guide;

import android.text.TextUtils;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;
import com.torteria.tvbox.dranoto.NoInputSearchFragmentArgs;

import mv.medianet.app.android.R;

public class
EpgFragment
   extends    FourColumnsEpgFragment
{
   @Override
   public final void
   onShowSimilar( final String searchQuery )
   {
      // A null or empty query opens nothing, so the search screen is never shown without a term.
      if( !TextUtils.isEmpty( searchQuery ) )
      {
         final NoInputSearchFragmentArgs.Builder builder = new NoInputSearchFragmentArgs.Builder();
         builder.setSearchQuery( searchQuery );
         // The nav controller is looked up from the fragment's view, so this needs that view to
         // exist when called.
         Navigation.findNavController( getView() ).navigate( R.id.noInputSearchFragment, new NoInputSearchFragmentArgs( builder.arguments ).toBundle(), null );
      } // if
   } // onShowSimilar

   @Override
   public final void
   openPlayer()
   {
      Navigation.findNavController( getView() ).navigate( R.id.action_global_to_playerFragment, null, null );
   } // openPlayer

   @Override
   public final void
   showLoginRequired()
   {
      Navigation.findNavController( getView() ).navigate( R.id.appInDemoDialog, null, null );
   } // showLoginRequired
} // EpgFragment
