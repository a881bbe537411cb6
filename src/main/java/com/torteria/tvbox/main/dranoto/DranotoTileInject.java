/*
 * Decides whether a tile template shows an info box: never on a TV device, and elsewhere only for
 * the medium and big 16:9 templates, with every other template getting none.
 */
package com.torteria.tvbox.main.dranoto;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.dranoto.CoreDranotoTileInject;
import com.torteria.tvbox.models.GroupDataModel;

public class
DranotoTileInject
   extends    CoreDranotoTileInject
{
   @Override
   public final boolean
   hasInfoBox( final GroupDataModel.TemplateType templateType )
   {
      if( CoreUtils.isTvDevice() )
      {
         return false;
      } // if

      return templateType == GroupDataModel.TemplateType.MEDIUM_16_9
          || templateType == GroupDataModel.TemplateType.BIG_16_9;
   } // hasInfoBox
} // DranotoTileInject
