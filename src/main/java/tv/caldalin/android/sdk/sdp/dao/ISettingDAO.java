/*
 * Declares a single device-settings lookup that returns a DeviceSetting.
 */
package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public interface ISettingDAO {
    DeviceSetting getGetSettings() throws SdkException;
}
