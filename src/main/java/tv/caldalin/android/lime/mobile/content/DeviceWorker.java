package tv.caldalin.android.lime.mobile.content;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;

/**
 * The devices of the account's group, as last read from the server.
 */
public final class DeviceWorker {

    private static final String TAG = DeviceWorker.class.getSimpleName();

    private static List<Device> sDevices = new ArrayList<>();

    private DeviceWorker() {
    }

    public static synchronized void putDeviceList(List<Device> devices) {
        sDevices = devices;
    }

    /**
     * Reads the group's devices from the server and keeps them; a failed request keeps the
     * earlier list.
     */
    public static List<Device> loadDevices() {
        try {
            List<Device> devices = MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();
            if (devices != null) {
                putDeviceList(new ArrayList<>(devices));
            }
        } catch (SdkException e) {
            Logger.e(TAG, "loadDevices: " + e.getMessage());
        }
        return getDeviceList();
    }

    public static synchronized List<Device> getDeviceList() {
        return new ArrayList<>(sDevices);
    }

    /**
     * @return the kept devices that are set-top boxes or smart TVs
     */
    public static synchronized List<Device> getStbAndSmartTvDeviceList() {
        List<Device> devices = new ArrayList<>();
        for (Device device : sDevices) {
            if ("STB".equalsIgnoreCase(device.getDeviceType()) || "SMART_TV".equalsIgnoreCase(device.getDeviceType())) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * @return the kept set-top boxes and smart TVs that are playing now
     */
    public static synchronized List<Device> getOnlyPlayingStbDevices() {
        List<Device> devices = new ArrayList<>();
        for (Device device : getStbAndSmartTvDeviceList()) {
            if (Boolean.TRUE.equals(device.getPlaying())) {
                devices.add(device);
            }
        }
        return devices;
    }
}
