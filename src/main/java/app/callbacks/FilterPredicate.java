/*
 * Predicate whose kind selects the pair of types it compares, with the comparison side held in
 * target. Kind 0 keeps channels whose id equals the TabletEpgFragment's dayFilter. Kind 1 keeps
 * subscription overrides whose content type is the one held in target. Any other kind keeps
 * bookmarks whose position equals the id of the fragment's selected channel.
 */
package app.callbacks;

import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.player.BaseChannelListFragment;
import com.torteria.tvbox.guide.TabletEpgFragment;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public FilterPredicate(Object t, int fun) {
        this.kind=fun;
        this.target=t;
    }

    @Override
    public final boolean test(Object od) {

        // The casts are checked only at run time, so an item or target of the wrong class throws
        // ClassCastException.
        switch (this.kind){

            case 0:
                ChannelDataModel chData = (ChannelDataModel) od;
                CoreEpgFragment epg = (TabletEpgFragment) this.target;
                return chData.id == epg.dayFilter;

              
            case 1:
                SubscriptionOverride subs = (SubscriptionOverride) od;
                SubscriptionOverride.ContentType contLoc = (SubscriptionOverride.ContentType) this.target;
                return subs.contentType == contLoc;

            default:
                BookmarkDataModel bmark = (BookmarkDataModel) od;
                BaseChannelListFragment blf = (BaseChannelListFragment) this.target;
                // Requires selectedChannel to be set on the fragment.
                return bmark.position == blf.selectedChannel.id;
        }
    }
}
