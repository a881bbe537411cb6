/*
 * loadChoices restarts a loader that fetches the messages through the message DAO. onLoadFinished
 * keeps the list and shows the message names, and a tap looks up the message at that position to
 * open it in MessageLoaderDialogFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * The account's messages from the server; picking one opens it, which marks it read.
 */
public abstract class BaseSettingsMessagesFragment extends BaseSettingsChoiceFragment implements LoaderManager.LoaderCallbacks<List<Message>> {

    /**
     * A random id per instance makes a clash with other loaders on the activity's loader manager
     * unlikely.
     */
    private final int mLoaderId = RANDOM.nextInt(Integer.MAX_VALUE);
    private List<Message> mMessages = new ArrayList<>();

    public BaseSettingsMessagesFragment(IFrame frame) {
        super(frame, R.string.settings_act_messages);
    }

    @Override
    protected void loadChoices() {
        // Restarting drops any earlier result, so each call fetches the messages anew.
        mContext.getSupportLoaderManager().restartLoader(mLoaderId, null, this);
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        return new MessagesLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> messages) {
        // A null result is kept as an empty list, which showChoices shows as the message block.
        mMessages = messages == null ? new ArrayList<>() : messages;
        List<String> names = new ArrayList<>();
        for (Message message : mMessages) {
            names.add(message.getName());
        }
        showChoices(names);
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {
    }

    @Override
    protected void onChosen(int position) {
        // mMessages and the names were built in the same order, so the position picks the tapped
        // message.
        mContext.showDialog(MessageLoaderDialogFragment.newInstance(mMessages.get(position).getId(), true));
    }

    private static class MessagesLoader extends BaseAsyncTaskLoader<List<Message>> {

        MessagesLoader(Context context) {
            super(context);
        }

        @Override
        public List<Message> loadInBackgroundCustom() throws Exception {
            return MetaDataManager.Companion.getFactoryDAO().getMessageDAO().loadMessages();
        }
    }
}
