/*
 * Fetches the account's device settings with one query to the SDP settings endpoint, and reads the
 * answer with a JSON settings parser instead of a class-based list or single loader.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSettingParser;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public class SettingDAO extends BasicDAO implements ISettingDAO {
    public SettingDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /** The device settings of the account, under "result" of the settings answer. */
    @Override
    public DeviceSetting getGetSettings() throws SdkException {
        // A new JacksonSettingParser is made on each call, and its parse method is handed to load
        // as the reader of the answer stream.
        return load(new URIBuilder("settings"), new JacksonSettingParser()::parse);
    }
}
