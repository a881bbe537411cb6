/*
 * Loads the stored reminders in the background with NotificationsLoader and shows each one's time,
 * channel and programme in a RecyclerView. initViews shows the message block when there is nothing
 * to show, and otherwise installs a fresh adapter. The fragment is registered on the event bus
 * only between onResume and onPause. Removing a row tells the server through ReminderLoader and
 * starts NotificationService with the cancel action. It then drops the row locally without waiting
 * for either.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.services.ANotificationService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * The reminders set on this device, soonest first; each can be removed, here and on the server.
 * The list is read again when the reminders were reloaded (ReloadRemindersEvent on the bus).
 */
public abstract class BaseFavoriteNotificationsFragment extends BaseListLoaderFragment<List<NotificationDomain>> {

    /**
     * Subclasses must set this layout before onCreateView runs, because it is inflated unchecked.
     */
    protected int mLayoutId;
    protected NotificationsAdapter mAdapter;

    public BaseFavoriteNotificationsFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.fv_notifications;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mLayoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading block stays up until initViews hides it, whether or not the result is empty.
        showLoadingBlock();
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration lasts only while the fragment is resumed, and onPause undoes it before
        // the base pause runs.
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstanceBus().unregister(this);
        super.onPause();
    }

    @Override
    public Loader<List<NotificationDomain>> onCreateLoader(int id, Bundle args) {
        return new NotificationsLoader(mContext);
    }

    @Override
    protected void initViews(int resId, List<NotificationDomain> notificationDomains) {
        // A result that arrives after the fragment was detached is dropped, and the views are left
        // as they were.
        if (!isAdded()) {
            return;
        }
        hideLoadingBlock();
        if (notificationDomains == null || notificationDomains.isEmpty()) {
            // Clearing the adapter removes rows left from an earlier load before the message block
            // is shown.
            getRecyclerView().setAdapter(null);
            showMessageBlock();
            return;
        }
        // Each load builds a new adapter around the loaded list, and removeNotification later
        // removes rows from this adapter's items.
        mAdapter = new NotificationsAdapter(mContext, notificationDomains);
        getRecyclerView().setAdapter(mAdapter);
    }

    /**
     * Removes the reminder on the server and cancels its alarms and stored row.
     */
    private void removeNotification(NotificationDomain notification) {
        // With no current profile the server is not told, but the local cancel and the row removal
        // still happen.
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile != null) {
            // The outcome of this call is not checked, so the row disappears even if the server
            // does not remove the reminder.
            new ReminderLoader(false, profile.getId(), notification.id, mContext).execute();
        }
        NotificationService.Companion.start(notification.id, ANotificationService.NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION);
        // Removing the last reminder leaves an empty list without the message block, since only
        // initViews shows that block.
        mAdapter.getItems().remove(notification);
        mAdapter.notifyDataSetChanged();
    }

    public class NotificationsAdapter extends BaseRecyclerArrayAdapter<NotificationDomain, NotificationViewHolder> {

        NotificationsAdapter(Context context, List<NotificationDomain> items) {
            super(context, R.layout.list_item_notification, items);
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(mInflater.inflate(mResource, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            NotificationDomain item = getItem(position);
            // The holder keeps its bound item so the remove button, wired once in the constructor,
            // acts on whichever reminder the holder currently shows.
            holder.notification = item;
            // The date and time are both printed from the same notificationTime and joined by one
            // space.
            holder.tvTime.setText(ATransientFields.DATE_FORMATTER.print(item.notificationTime) + " "
                    + ATransientFields.TIME_FORMATTER.print(item.notificationTime));
            holder.tvChannelName.setText(item.channelName);
            holder.tvProgrammName.setText(item.epgName);
        }
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTime;
        final TextView tvChannelName;
        final TextView tvProgrammName;
        NotificationDomain notification;

        NotificationViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvProgrammName = itemView.findViewById(R.id.tvProgrammName);
            // The listener reads notification at click time, so a recycled holder removes the
            // reminder it shows now and not the one it was created for.
            itemView.findViewById(R.id.btnRemove).setOnClickListener(v -> removeNotification(notification));
        }
    }

    private static class NotificationsLoader extends BaseAsyncTaskLoader<List<NotificationDomain>> {

        NotificationsLoader(Context context) {
            super(context);
        }

        @Override
        public List<NotificationDomain> loadInBackgroundCustom() {
            // Runs on the loader's background thread, using the context the loader keeps.
            return NotificationDomain.load(getContext());
        }
    }
}
