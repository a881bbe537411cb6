/*
 * LiveData observer for the channel list fragment, chosen by mode. Mode 0 hands a new channel list
 * to the fragment's channelAdapter. Mode 1 reloads EPG for the channel id it receives. Other modes
 * reload EPG for the selected channel when a bookmark in the new list passes FilterPredicate in
 * mode 2.
 */
package app.player;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BaseChannelListFragment;
import com.torteria.tvbox.models.BookmarkDataModel;

import java.util.List;

import app.callbacks.FilterPredicate;

public final class BaseChannelListObserver implements Observer {
    public final int mode;
    public final BaseChannelListFragment fragment;

    public BaseChannelListObserver(BaseChannelListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                List list = (List) value;
                CoreApplication coreApplication = CoreApplication.instance;
                if (coreApplication.settings.isInvertChannelZapping()) {
                    coreApplication.config.getClass();
                }
                fragment.channelAdapter.submitList(list);
                return;
            case 1:
                this.fragment.onChannelEpgChanged(((Long) value).longValue());
                return;
            default:
                List bookmarks = (List) value;
                // Nothing happens when no channel is selected, when the list is null or empty, or
                // when no bookmark matches; the search stops at the first match.
                if (fragment.selectedChannel != null && bookmarks != null && !bookmarks.isEmpty() && ((BookmarkDataModel) bookmarks.stream().filter(new FilterPredicate(fragment, 2)).findFirst().orElse(null)) != null) {
                    fragment.onChannelEpgChanged(fragment.selectedChannel.id);
                    return;
                }
                return;
        }
    }
}
