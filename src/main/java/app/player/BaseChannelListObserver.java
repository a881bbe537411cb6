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
        // Mode 0 hands the new channel list to the adapter. Mode 1 reloads the EPG for the channel
        // id in the value. Other modes react to bookmark lists.
        switch (this.mode) {
            case 0:
                List list = (List) value;
                BaseChannelListFragment baseChannelListFragment = this.fragment;
                CoreApplication coreApplication = CoreApplication.instance;
                if (coreApplication.settings.isInvertChannelZapping()) {
                    coreApplication.config.getClass();
                }
                baseChannelListFragment.channelAdapter.submitList(list);
                return;
            case 1:
                this.fragment.onChannelEpgChanged(((Long) value).longValue());
                return;
            default:
                List list2 = (List) value;
                BaseChannelListFragment baseChannelListFragment2 = this.fragment;
                // Reloads the selected channel's EPG only if a channel is selected and some
                // bookmark in a non-empty list passes FilterPredicate in mode 2. The selected
                // channel's id is used, not the bookmark's.
                if (baseChannelListFragment2.selectedChannel != null && list2 != null && !list2.isEmpty() && ((BookmarkDataModel) list2.stream().filter(new FilterPredicate(baseChannelListFragment2, 2)).findFirst().orElse(null)) != null) {
                    baseChannelListFragment2.onChannelEpgChanged(baseChannelListFragment2.selectedChannel.id);
                    return;
                }
                return;
        }
    }
}
