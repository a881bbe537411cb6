/*
 * Runnable posted against the EPG fragment: mode 0 restores the genre selection once on first
 * load, mode 1 refreshes the menu, and other modes do nothing. The first-load path reads the
 * fragment's last genre id and the current or last viewed channel. It falls back to genre id 65535
 * when that channel's lastUpdate doesn't match, then selects the first genre in the adapter list
 * with that id.
 */
package app.tvbox.guide;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.List;

public final class EpgGenreSelector implements Runnable
{
    public final CoreEpgFragment fragment;
    public final int mode;

    public EpgGenreSelector(CoreEpgFragment fragment, int mode)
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
                // isFirstLoad is cleared only when the genres grid is a BaseGridView, so a later
                // run can still try if the grid isn't ready yet. Once cleared, it stays cleared
                // even if the list is empty or no genre matches.
                if (this.fragment.isFirstLoad)
                {
                    if (this.fragment.genresGrid instanceof BaseGridView)
                    {
                        this.fragment.isFirstLoad = false;

                        CoreApplication application = CoreApplication.instance;
                        long genreId = this.fragment.lastGenreId;

                        List<GenreDataModel> genres = this.fragment.genreAdapter.getCurrentList();

                        if (!genres.isEmpty())
                        {
                            ProfileDataModel activeProfile;
                            long channelId = application.getCurrentItemId();

                            // Long.MAX_VALUE means there is no current item. The channel id then
                            // comes from the active profile's last viewed channel, read with the
                            // profile lock held, or stays Long.MAX_VALUE when no profile is
                            // active.
                            if (channelId == Long.MAX_VALUE)
                            {
                                ProfileManager profileManager = application.profileManager;
                                profileManager.lock.lock();
                                activeProfile = profileManager.activeProfile;
                                profileManager.lock.unlock();

                                if (activeProfile == null)
                                {
                                    channelId = Long.MAX_VALUE;
                                }
                                else
                                {
                                    channelId = application.settings.getLastViewedChannel(activeProfile.profileId);
                                }
                            }

                            if (channelId != Long.MAX_VALUE)
                            {
                                // The stored genre id is replaced by 65535 only when a channel was
                                // found and its lastUpdate differs. With an unknown channel, or a
                                // genre id that is already 65535, it stays unchanged.
                                if (genreId != 65535L)
                                {
                                    ChannelDataModel channel = application.findChannel(channelId);

                                    if (channel != null)
                                    {
                                        if (genreId != channel.lastUpdate)
                                        {
                                            genreId = 65535L;
                                        }
                                    }
                                }
                            }

                            // Linear search: the first genre whose id equals genreId is selected
                            // and recorded in selectedGenreId. With no match, neither the grid
                            // selection nor selectedGenreId changes.
                            for (int i = 0; i < genres.size(); i++)
                            {
                                GenreDataModel genre = genres.get(i);

                                if (genre.id == genreId)
                                {
                                    ((BaseGridView) this.fragment.genresGrid).setSelectedPosition(i);
                                    this.fragment.selectedGenreId = genreId;

                                    return;
                                }
                            }
                        }
                    }
                }

                break;
            }

            case 1:
            {
                this.fragment.updateMenu();

                break;
            }

            default:
            {
                break;
            }
        }
    }
}
