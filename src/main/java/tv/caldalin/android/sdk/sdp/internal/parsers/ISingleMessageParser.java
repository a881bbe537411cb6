/*
 * Contract for reading one Message from an SDP answer stream, with three kinds of checked failure.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Message;

public interface ISingleMessageParser {
    Message parse(InputStream stream) throws ParserException, IOException, SdpException;
}
