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
                if (this.fragment.channelGrid != null)
                {
                    ListAdapter adapter = this.fragment.channelAdapter;

                    // An empty or missing adapter leaves dataLoaded unset, so a later run
                    // still performs the scroll.
                    if ((adapter != null) && (adapter.getItemCount() >= 1) && !this.fragment.dataLoaded)
                    {
                        this.fragment.channelGrid.scrollToPosition(0);
                        this.fragment.dataLoaded = true;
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
