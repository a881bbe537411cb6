/*
 * Routes a LiveData value to the channel list fragment: mode 0 treats it as the channel list, and
 * any other mode treats it as the genre list.
 */
package app.tvbox.guide;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;

import java.util.List;

public final class ChannelListObserver implements Observer
{
    public final CoreChannelListFragment fragment;
    public final int mode;

    public ChannelListObserver(CoreChannelListFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object)
    {
        // Both branches cast the value to a raw List, so the observed data must be a List or a
        // ClassCastException is thrown.
        switch (mode)
        {
            case 0:
            {
                this.fragment.applyChannelList((List) object);

                break;
            }

            default:
            {
                List genres = (List) object;
                this.fragment.applyGenreList(genres, true);

                break;
            }
        }
    }
}
