package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * The account's messages from the server; picking one opens it, which marks it read.
 */
public abstract class BaseSettingsMessagesFragment extends BaseListLoaderFragment<List<Message>> {

    public BaseSettingsMessagesFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_messages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingBlock();
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        return new MessagesLoader(mContext);
    }

    @Override
    protected void initViews(int loaderId, List<Message> messages) {
        if (!isAdded()) {
            return;
        }
        if (messages == null || messages.isEmpty()) {
            showMessageBlock();
            return;
        }
        List<String> names = new ArrayList<>();
        for (Message message : messages) {
            names.add(message.getName());
        }
        setListAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        setOnItemClickListener((parent, view, position, id) ->
                mContext.showDialog(MessageLoaderDialogFragment.newInstance(messages.get(position).getId(), true)));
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
