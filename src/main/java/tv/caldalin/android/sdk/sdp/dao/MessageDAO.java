/*
 * Loads all messages, loads one message by id, and sets a message's status through SDP queries
 * under messages/. Each method adds the current language and sends the query with sendQueryToSdp.
 * It then parses the reply with a parser inherited from BasicDAO and closes the stream in a
 * finally block. The two load methods wrap failures in TransportException, while setStatus wraps
 * them in SdpException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class MessageDAO extends BasicDAO implements IMessageDAO {
    private static String lt = "&lt;";
    private static String gt = "&gt;";
    private static String quot = "&quot;";

    public MessageDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * This methods gets all messages and its description
     *
     * @return list of messages
     */
    @Override
    public List<Message> loadMessages() throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("messages/list");
        uriBuilder.addParameter("lang", getLanguage());

        InputStream in = null;

        try {
            in = sendQueryToSdp(uriBuilder.toString());

            // The inherited messages parser reads the whole reply stream into the returned list.
            return getMessagesParser().parse(in);
        } catch (Exception e) {
            // Every Exception is wrapped here, runtime errors raised while parsing included.
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * This method gets single message with its description.
     *
     * @param messageId id of message to get
     * @return single message
     */
    @Override
    public Message loadMessage(int messageId) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("messages/get");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("id", messageId);

        InputStream in = null;

        try {
            in = sendQueryToSdp(uriBuilder.toString());

            return getSingleMessageParser().parse(in);
        } catch (Exception e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Use this method to change message state.
     *
     * @param messageId id of message to change status
     * @param status    status to set
     */
    @Override
    public void setStatus(int messageId, Integer status) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("messages/set_status");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("id", messageId);
        uriBuilder.addParameter("status", status);

        InputStream in = null;

        try {
            in = sendQueryToSdp(uriBuilder.toString());

            // The parsed reply is discarded, so setStatus returns normally only when sending and
            // parsing raise no exception.
            getCommonResponseParser().parse(in);
        } catch (Exception e) {
            // Unlike the two load methods, failures here become SdpException, the type the
            // interface declares for setStatus.
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
