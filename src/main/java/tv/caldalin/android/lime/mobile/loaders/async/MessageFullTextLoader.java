/*
 * Asynchronous loader that returns one message by id. It first looks in the local content provider
 * through MessageDomain and, on a hit, copies the stored fields into a new Message. Only when
 * nothing is stored locally does it ask the SDK's MessageDAO.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.MessageDAO;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class MessageFullTextLoader extends BaseAsyncTaskLoader<Message> {
    private final int messageId;

    public MessageFullTextLoader(Context context, int messageId) {
        super(context);
        this.messageId = messageId;
    }

    @Override
    public Message loadInBackgroundCustom() {
        MessageDomain md = getMessageDomain(messageId);
        Message message = null;
        if (md == null) {
            message = getMessage(messageId);
        } else {
            // The copy covers id, name, status, text, start and end dates, logo and autohide
            // timeout, and any other Message field keeps its default.
            message = new Message();
            message.setId(md.getMessageId());
            message.setName(md.getName());
            message.setStatus(md.getStatus());
            message.setText(md.getText());
            message.setStartDate(md.getDate());
            message.setEndDate(md.getEndDate());
            message.setLogo(md.getLogo());
            message.setAutohideTimeout(md.getAutohideTimeout());
        }
        return message;
    }

    private Message getMessage(int messageId) {
        try {
            // An SdkException is printed and becomes null, so the loader delivers null when the
            // message is neither stored nor loadable.
            MessageDAO messageDAO = MetaDataManager.Companion.getFactoryDAO().getMessageDAO();
            return messageDAO.loadMessage(messageId);
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return null;
    }

    private MessageDomain getMessageDomain(int messageId) {
        return MessageDomain.load(getContext().getContentResolver(), messageId);
    }
}
