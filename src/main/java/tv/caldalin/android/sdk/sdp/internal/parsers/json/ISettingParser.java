/*
 * Contract for reading a DeviceSetting from an SDP answer stream, with parse, I/O and SDP failures
 * kept as separate checked exceptions.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public interface ISettingParser {
    DeviceSetting parse(InputStream stream) throws ParserException, IOException, SdpException;
}
