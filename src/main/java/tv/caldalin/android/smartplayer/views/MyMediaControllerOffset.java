package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;

/**
 * Adds the server time to the media controller. The device clock may be off; the server time is
 * the device time moved by the difference between the two clocks seen at authorization.
 */
public abstract class MyMediaControllerOffset extends MyMediaControllerBitrate {

    public MyMediaControllerOffset(Context context) {
        super(context);
    }

    public MyMediaControllerOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerOffset(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The server's current time, in ms since the epoch. */
    public static long getNowTime(long authorizeServerTime, long authorizeDeviceTime, long nowDeviceTime) {
        return nowDeviceTime + authorizeServerTime - authorizeDeviceTime;
    }

    /** How far the server clock is ahead of the device clock, in ms. */
    public static int getGlobalTimeOffset(ChannelPlayerListener listener) {
        return (int) (listener.getAuthorizeServerTime() - listener.getAuthorizeDeviceTime());
    }

    protected long getNowTime() {
        return getNowTime(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime(),
                channelPlayerListener.getNowDeviceTime());
    }
}
