/*
 * Builds the object that each screen's data source needs when the supplier is invoked, with the
 * target and the kind fixed at construction. Most kinds read a group id or a similar-items key
 * from the target fragment and wrap it in a DranotoDataSource. One kind builds a search data
 * source from the fragment's current query and live data. Another kind only tells an activity that
 * it is fully drawn.
 */
package app.search;

import androidx.activity.ComponentActivity;

import com.torteria.tvbox.core.dranoto.CoreBaseSearchFragment;
import com.torteria.tvbox.core.dranoto.CoreDranotoFragment;
import com.torteria.tvbox.core.dranoto.SearchResultDataSource;
import com.torteria.tvbox.core.dranoto.DranotoDataSource;
import com.torteria.tvbox.core.vod.CoreTvVodItemDetails;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.GroupDataModel;

import kotlin.jvm.functions.Function0;

public final class DataSourceSupplier implements Function0 {
   public final int kind;
   public final Object target;

   public DataSourceSupplier(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      // Every DranotoDataSource built here gets TemplateType.NONE.
      GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.NONE;
      Object target = this.target;
      switch (this.kind) {
         // Kinds 0 and 1 differ only in the fragment class they cast to. Both pass false for both
         // flags.
         case 0:
            return new DranotoDataSource(((SeriesFragmentTv)target).groupId, false, false, templateType);
         case 1:
            return new DranotoDataSource(((SeriesMobileFragment)target).groupId, false, false, templateType);
         case 2:
            return new DranotoDataSource(((VodItemDetailsFragment)target).similarItemsKey, false, false, templateType);
         case 3:
            // This is the only fragment-based kind that passes true for the second argument. The
            // key is read through the CoreTvVodItemDetails view of the TV fragment.
            return new DranotoDataSource(((CoreTvVodItemDetails)(VodItemDetailsFragmentTv)target).similarItemsKey, true, false, templateType);
         // This kind returns no data source at all. It only reports that the activity is fully
         // drawn.
         case 4: {
            ((ComponentActivity)target).reportFullyDrawn();
            return null;
         }
         case 5:
            // Here the target is the key string itself rather than a fragment, and the flag is
            // true as in kind 3.
            return new DranotoDataSource((String)target, true, false, templateType);
         case 6: {
            CoreBaseSearchFragment fragment = (CoreBaseSearchFragment)target;
            // The query and the live data are read at invoke time, so each call captures the
            // fragment's current values.
            return new SearchResultDataSource(fragment.searchQuery, fragment.searchLiveData);
         }
         default:
            return new DranotoDataSource(((CoreDranotoFragment)target).groupId, false, false, templateType);
      }
   }
}
