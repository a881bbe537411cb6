/*
 * LiveData observer for the EPG fragment that dispatches by mode. Mode 0 passes a genre list to
 * onGenresLoaded, mode 1 reloads channels, and mode 2 refreshes events when the changed channel id
 * is the selected one. Other modes refresh events when a valid channel is selected.
 */
package app.tvbox.guide;

import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.List;

public final class EpgUpdateObserver implements Observer
{
    public final CoreEpgFragment fragment;
    public final int mode;

    public EpgUpdateObserver(CoreEpgFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object)
    {
        switch (mode)
        {
            case 0:
            {
                this.fragment.onGenresLoaded((List) object);

                break;
            }

            case 1:
            {
                this.fragment.reloadChannels();

                break;
            }

            case 2:
            {
                ChannelDataModel channel = this.fragment.getSelectedChannel();

                if (channel != null)
                {
                    // The value is cast to a Long channel id and unboxed; a null selected channel
                    // skips the refresh.
                    if (channel.id == (long) object)
                    {
                        this.fragment.refreshEventsForChannel();
                    }
                }

                break;
            }

            default:
            {
                // Without a BaseGridView the selection can't be checked, so the refresh depends
                // only on dayFilter differing from -1. With one, the selected position must be
                // from 0 to the item count minus one: with 4 items, position 3 refreshes, but -1
                // or 4 doesn't.
                if (!(this.fragment.channelsGrid instanceof BaseGridView))
                {
                    if (this.fragment.dayFilter != -1)
                    {
                        this.fragment.refreshEventsForChannel();
                    }
                }
                else
                {
                    int selectedChannelPos = ((BaseGridView) this.fragment.channelsGrid).getSelectedPosition();

                    if (selectedChannelPos >= 0)
                    {
                        if (selectedChannelPos < this.fragment.channelAdapter.getItemCount())
                        {
                            this.fragment.refreshEventsForChannel();
                        }
                    }
                }

                break;
            }
        }
    }
}
