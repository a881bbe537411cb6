/*
 * Watches connectivity broadcasts and tells a tablet activity when the device's network identity
 * changes. The receiver calls changeInternetConnection, which reads Wi-Fi, mobile and VPN state
 * and takes an IP string for the active link. It compares that IP and the VPN flag with values
 * stored in preferences; a difference is stored and reported as a change. registerReceiver must
 * run before broadcasts arrive, because the receiver reads the activity reference it sets.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ConnectNetworkManager {

    /**
     * Held weakly so the registered receiver does not keep the activity alive; it is cleared on
     * unregister.
     */
    private WeakReference<AppCompatActivity> activity;

    private BroadcastReceiver networkReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (changeInternetConnection(context)) {
                AppCompatActivity activityReceiver = activity.get();

                // Only BaseTabletActivity instances get the change message; any other registered
                // activity sees nothing.
                if (activityReceiver instanceof BaseTabletActivity) {
                    ((BaseTabletActivity) activityReceiver).showMessageChangeNetworkConnection();
                }
            }
        }
    };

    public void registerReceiver(AppCompatActivity appCompatActivity) {
        this.activity = new WeakReference<>(appCompatActivity);

        IntentFilter action = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        appCompatActivity.registerReceiver(networkReceiver, action);
    }

    public void unregisterReceiver(AppCompatActivity appCompatActivity) {
        // Pass the same activity used in registerReceiver, because Android throws
        // IllegalArgumentException when unregistering a receiver that context never registered.
        if (appCompatActivity != null && networkReceiver != null) {
            appCompatActivity.unregisterReceiver(networkReceiver);
            this.activity = null;
        }
    }

    /**
     * Returns false when the connectivity service or the Wi-Fi network info is unavailable.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    public boolean changeInternetConnection(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = null;
        NetworkInfo mobileNetInfo = null;
        NetworkInfo vpnNetInfo = null;
        if (cm != null) {

            wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // VPN state is queried only on Lollipop and newer; older devices always count as
            // non-VPN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vpnNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            }

            boolean isWifi = wifiNetInfo != null && wifiNetInfo.isConnected();
            boolean isMobile = mobileNetInfo != null && mobileNetInfo.isConnected();
            boolean isVpn = vpnNetInfo != null && vpnNetInfo.isConnected();


            String netIPaddress = "";
            if (isWifi){
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiInfo = (wifiManager != null)? wifiManager.getConnectionInfo() : null;
                int ip = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
                // The Wi-Fi address is kept as the decimal string of its packed int, not dotted
                // form, so it only has to match itself across calls; 0 means no address.
                netIPaddress = ip != 0 ? String.valueOf(ip) : "";

                System.out.println("ConnectNetworkManager: WiFi address is " + Formatter.formatIpAddress(ip));
                System.out.println("ConnectNetworkManager: Vpn connection " + isVpn);
            }else if(isMobile){
                // Mobile links use the first non-loopback address found on any interface, which
                // may be IPv4 or IPv6.
                netIPaddress = getLocalIpAddress();

                System.out.println("ConnectNetworkManager: Mobile address is " + netIPaddress);
                System.out.println("ConnectNetworkManager: Vpn connection " + isVpn);
            } else {
                System.out.println("ConnectNetworkManager: Network disconnect");
            }

            boolean prefIsVpn = PreferenceUtils.getBoolean("key_network_vpn", false);
            String prefNetIp = PreferenceUtils.getString("key_network_id", "");

            // An empty address alone never counts as a change, so losing the network reports
            // nothing unless the VPN flag flips; in that case the empty address is stored too.
            // E.g. stored "" and false, then Wi-Fi with a nonzero ip returns true and stores it,
            // and the same state on the next broadcast returns false.
            if ((!TextUtils.isEmpty(netIPaddress) && !netIPaddress.equals(prefNetIp)) || isVpn != prefIsVpn) {
                PreferenceUtils.putBoolean("key_network_vpn", isVpn);
                PreferenceUtils.putString("key_network_id", netIPaddress);

                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when interfaces cannot be listed or only loopback addresses exist.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration en;
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() ) {
                        return inetAddress.getHostAddress();
                    }

                }
            }
        } catch (SocketException ex) {
            System.out.println("ConnectNetworkManager: ERROR Obtaining IP");

            return "";
        }
        System.out.println("ConnectNetworkManager: No IP Available");

        return "";
    }

}
