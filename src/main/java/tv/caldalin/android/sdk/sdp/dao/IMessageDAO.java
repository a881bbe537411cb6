package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * Message list, single message and status change. The load methods declare SdkException, while
 * setStatus declares SdpException.
 */
public interface IMessageDAO {
    /**
     * This methods gets all messages and its description
     *
     * @return list of messages
     */
    List<Message> loadMessages() throws SdkException;

    /**
     * This method gets single message with its description.
     *
     * @param messageId id of message to get
     * @return single message
     */
    Message loadMessage(int messageId) throws SdkException;

    /**
     * Use this method to change message state.
     *
     * @param messageId id of message to change status
     * @param status    status to set
     */
    void setStatus(int messageId, Integer status) throws SdpException;
}
