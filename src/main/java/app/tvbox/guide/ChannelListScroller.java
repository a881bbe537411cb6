package app.tvbox.guide;

import androidx.recyclerview.widget.ListAdapter;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;

/**
 * Runnable whose mode picks the job: 0 scrolls the channel list to its first row once, and any
 * other value scrolls the genre list to selectedGenreIndex.
 */
public final class ChannelListScroller implements Runnable
{
    public final CoreChannelListFragment fragment;
    public final int mode;

    public ChannelListScroller(CoreChannelListFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                // Scroll to the top only once, after the list got its first items
                if (this.fragment.channelsList != null)
                {
                    ListAdapter adapter = this.fragment.channelsAdapter;

                    // An empty or missing adapter leaves initialScrollDone unset, so a later run
                    // still performs the scroll.
                    if ((adapter != null) && (adapter.getItemCount() >= 1) && !this.fragment.initialScrollDone)
                    {
                        this.fragment.channelsList.k0(0);
                        this.fragment.initialScrollDone = true;
                    }
                }

                break;
            }

            default:
            {
                if (this.fragment.genresList != null)
                {
                    this.fragment.genresList.scrollToPosition(this.fragment.selectedGenreIndex);
                }

                break;
            }
        }
    }
}
