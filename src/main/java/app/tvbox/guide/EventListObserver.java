/*
 * LiveData observer driving the event list fragment by mode. Mode 0 shows events for the delivered
 * channel id, and mode 1 redisplays the current channel's events while resumed. Mode 2 reacts to
 * content lock status changes with the matching dialog, and other modes watch integer player
 * states. The lock-status branch dismisses any dialog held in activeDialog before showing the next
 * one. It stores the new status in the fragment so repeated equal values are ignored.
 */
package app.tvbox.guide;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

public final class EventListObserver implements Observer
{
    public final CoreEventListFragment fragment;
    public final int mode;

    public EventListObserver(CoreEventListFragment fragment, int mode)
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
                this.fragment.showEventsForChannel((long) object);

                break;
            }

            case 1:
            {
                // Only a resumed fragment refreshes, so changes arriving while it is paused or
                // stopped are not rendered.
                if (this.fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    this.fragment.showEventsForChannel(this.fragment.channelId);
                }

                break;
            }

            case 2:
            {
                ContentAccessControl.LockStatus newStatus = (ContentAccessControl.LockStatus) object;

                // Equal statuses are ignored, which keeps the same dialog from being dismissed and
                // reshown on every repeated emission.
                if (this.fragment.lockStatus != newStatus)
                {
                    if (this.fragment.activeDialog != null)
                    {
                        this.fragment.activeDialog.dismiss();
                        this.fragment.activeDialog = null;
                    }

                    // Dispatch is by ordinal: 0 shows the blocked dialog, 1 PIN entry with the
                    // active profile's PIN, 2 confirmation, and 3 the purchase link. Any other
                    // ordinal shows no dialog but still updates lockStatus.
                    switch (newStatus.ordinal())
                    {
                        case 1:
                        {
                            String profilePin = CoreApplication.instance.profileManager.getActiveProfile().pin;
                            this.fragment.showDialog(new ContentNeedsPin(profilePin, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv()));

                            break;
                        }

                        case 2:
                        {
                            this.fragment.showDialog(new NeedsConfirmationDialog(CoreUtils.isTvDevice()));

                            break;
                        }

                        case 0:
                        {
                            this.fragment.showDialog(new ContentIsBlockedDialog(CoreUtils.isTvDevice()));

                            break;
                        }

                        case 3:
                        {
                            // Statistics for the shown link are sent only when the channel is
                            // found, but the purchase dialog appears either way.
                            ChannelDataModel channel = CoreApplication.instance.findChannel(this.fragment.channelId);

                            if (channel != null)
                            {
                                PlayableItemDataModel playableItem = new PlayableItemDataModel(channel);
                                CoreApplication.instance.sendUnsubscribedStats(playableItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
                            }

                            this.fragment.showDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvDevice()));

                            break;
                        }
                    }

                    this.fragment.lockStatus = newStatus;

                    // Events are redrawn for every status except UNKNOWN, including after a dialog
                    // is shown; UNKNOWN only records the status.
                    if (newStatus != ContentAccessControl.LockStatus.UNKNOWN)
                    {
                        this.fragment.showEventsForChannel(this.fragment.channelId);
                    }
                }

                break;
            }

            default:
            {
                // The value is an Integer, and comparing state == 2 unboxes it, so a null value
                // would throw.
                Integer state = (Integer) object;
                CoreApplication application = CoreApplication.instance;

                if (this.fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    if (application.hasCurrentItem())
                    {
                        // On state 2, the fragment's playerStateObserver is detached from
                        // playerState first; then dataRequested is set and events are reported
                        // unavailable.
                        if (state == 2)
                        {
                            application.playerState.removeObserver(this.fragment.playerStateObserver);

                            // Check again, to be sure that at this point there still is current item set
                            if (CoreApplication.instance.hasCurrentItem())
                            {
                                this.fragment.dataRequested = true;
                                this.fragment.onEventsUnavailable();
                            }
                        }
                    }
                }

                break;
            }
        }
    }

}
