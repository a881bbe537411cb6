/*
 * Shows a server message in an alert dialog. It opens with the loading block, loads the full
 * message by id through MessageFullTextLoader, then fills in title, text and an optional logo.
 * When the message is flagged as coming from the database, it is saved locally, and its status is
 * raised to 3 and reported through MessageStatusTask. A message with an autohide timeout starts a
 * CountDownTimer that writes the remaining seconds on the OK button each second and dismisses the
 * dialog at the end. The timer is cancelled when the view is destroyed.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.loaders.async.MessageFullTextLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.MessageStatusTask;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseLoaderDialogFragment;
import tv.caldalin.android.lime.mobile.utils.ImageUtils;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class MessageLoaderDialogFragment extends BaseLoaderDialogFragment<Message> {
    private static final String ARGS_MESSAGE_ID = "args_message_id";
    private static final String ARGS_MESSAGE_FROM_DB = "args_message_from";

    private RequestManager mRequestManager = null;
    private CountDownTimer mCountTimer = null;

    /**
     * Title and text start empty and are replaced once the message loads. The id and the
     * from-database flag travel in the arguments for onCreateLoader and onLoadFinished.
     */
    public static ADialog newInstance(int idMessage, boolean isFromDB) {
        MessageLoaderDialogFragment f = new MessageLoaderDialogFragment();
        Bundle args = bundleAlertOk("", "");
        Log.d("MessageLoaderDialog", "idMessage: " + idMessage + " fromDb " + isFromDB);
        args.putInt(ARGS_MESSAGE_ID, idMessage);
        args.putBoolean(ARGS_MESSAGE_FROM_DB, isFromDB);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.message_fragment_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        mRequestManager = Glide.with(mContext);
        // restartLoader with id 0 drops any earlier result, so the message is loaded again each
        // time the view is created.
        mContext.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Message> onCreateLoader(int id, Bundle args) {
        return new MessageFullTextLoader(mContext, getArguments().getInt(ARGS_MESSAGE_ID));
    }

    @Override
    public void onLoaderReset(Loader<Message> loader) {
    }

    @Override
    public void onDestroyView() {
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * A null message shows the message block instead of the content. The status is only ever
     * raised: a stored status of 1 becomes 3, while 3 or more is left as is and no task is sent.
     */
    @Override
    public void onLoadFinished(Loader<Message> loader, Message message) {
        super.onLoadFinished(loader, message);
        if (isAdded()) {
            if (message != null) {
                if(getArguments().getBoolean(ARGS_MESSAGE_FROM_DB)) {
                    MessageDomain messageDomain = MessageDomain.saveNewMessage(mContext.getContentResolver(), message);
                    if (messageDomain != null && messageDomain.getStatus() < 3) {
                        updateMessageWebStatus(messageDomain, 3);
                    }
                }
                initViews(getView(), message);
            } else {
                showMessageBlock();
            }
        }
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        showLoadingBlock();
    }

    /**
     * Saves the new status locally before starting the network task for the same message id.
     */
    public void updateMessageWebStatus(MessageDomain messageDomain, Integer messageStatus) {
        messageDomain.setStatus(messageStatus);
        messageDomain.save(getContext().getContentResolver());
        MessageStatusTask messageStatusTask = new MessageStatusTask(mContext, messageDomain.getMessageId(), 3);
        messageStatusTask.execute();
    }

    private void initViews(View view, Message message) {
        setText((TextView) view.findViewById(R.id.tvDialogTitle), message.getName());
        setText((TextView) view.findViewById(R.id.tvDialogText), message.getText());
        // The logo is loaded only for a non-null, non-empty URL and only when both Glide and the
        // image view exist; load errors show the channel placeholder.
        if(message.getLogo()!=null){
            String logoUrl=message.getLogo();
            if(!logoUrl.isEmpty()){
                ImageView ivLogo = (ImageView) view.findViewById(R.id.tvDialogLogo);
                if(mRequestManager!=null && ivLogo!=null) {
                        // Each slash is doubled before the path is inserted into the format
                        // string; for example, a/b.png becomes a//b.png.
                        logoUrl = String.format(ImageUtils.INSTANCE.generateOriginalUrl(mContext), logoUrl.replace("/", "//"));

                        mRequestManager.load(logoUrl)
                                .error(R.drawable.ic_placeholder_chanel)
                                .into(ivLogo);
                    }

            }
        }

        if(message.getAutohideTimeout()!=null) {
            // Cancelling any earlier timer keeps a single countdown per dialog.
            if (mCountTimer != null) {
                mCountTimer.cancel();
            }
            // The timeout is in seconds: 10 gives 10000 ms, with one tick per second.
            mCountTimer = new CountDownTimer(message.getAutohideTimeout()*1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Button btnCancel= (Button) view.findViewById(mv.medianet.app.android.R.id.btnDialogOk);
                    if (btnCancel != null) {
                        // Seconds are truncated, so 9600 ms left shows 9, and the same count picks
                        // the plural form; setWidth takes pixels.
                        int seconds=(int)(millisUntilFinished / 1000);
                        String stringSeconds= mContext.getResources().
                                getQuantityString(R.plurals.timeout_in_seconds, seconds);
                        String btnText = String.format(mContext.getString(R.string.btn_cancel_with_timeout), seconds, stringSeconds);
                        btnCancel.setText(btnText);
                        btnCancel.setWidth(250);
                    }
                }

                // The dialog may already be gone when the countdown ends, hence the null check.
                public void onFinish() {
                    if(getDialog()!=null) {
                        getDialog().dismiss();
                    }
                }
            };
            mCountTimer.start();
        }
    }
}
