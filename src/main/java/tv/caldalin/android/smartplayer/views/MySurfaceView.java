/*
 * A SurfaceView whose size comes from the stored video dimensions and the measure spec, and which
 * can shrink itself to 1x1 when it has a PlayerListener. onMeasure compares the measured size with
 * the usable screen size from PlayerScreenUtils and records each size it accepts in
 * ProjectVariablesManager as the last width and height. The setters only store values, which are
 * used on the next measure pass.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class MySurfaceView extends SurfaceView
{
    /**
     * Set only by the (Context, PlayerListener) constructor; when it is null, onMeasure keeps the
     * default size.
     */
    private PlayerListener playerListener;

    private int videoWidth;
    private int videoHeight;

    public MySurfaceView(Context context) {
        super(context);
        init();
    }

    public MySurfaceView(Context context, PlayerListener playerListener) {
        super(context);
        this.playerListener = playerListener;
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size only for
        // UNSPECIFIED.
        int width_measure = getDefaultSize(videoWidth, widthMeasureSpec);
        int height_measure = getDefaultSize(videoHeight, heightMeasureSpec);

        Log.i("MySurfaceView", "setting size: " + width_measure + "x" + height_measure);
        if (playerListener == null) {
            setMeasuredDimension(width_measure, height_measure);
            return;
        }
        ProjectVariablesManager vm = playerListener.getProjectVariablesManager();
        PlayerScreenUtils psu = playerListener.getPlayerScreenUtils();

        int screenWidth = psu.getScreenSizeWithoutStatusBarAndNavigationBar().getWidth();
        int screenHeight = psu.getScreenSizeWithoutStatusBarAndNavigationBar().getHeight();
        boolean tabletMode = playerListener.isTabletMode();
        int aspectRatio = playerListener.getAspectRatio();

        // Swaps width and height except in tablet mode on a screen taller than wide; for example,
        // a screen 1920 wide and 1080 high becomes screenHeight 1920 and screenWidth 1080.
        if (!tabletMode || screenHeight <= screenWidth) {
            int zamenaHeight = screenHeight;
            screenHeight = screenWidth;
            screenWidth = zamenaHeight;
        }
        // aspectType is 1 when the measured width fits in screenHeight or the measured height fits
        // in screenWidth; with the swapped values above, a 1920x1200 measure gives 1 because 1920
        // >= 1920.
        int aspectType = screenHeight >= width_measure || screenWidth >= height_measure ? 1 : 0;

        Log.i("MySurfaceView", "screenSize aspectType " + aspectRatio + ":" + screenHeight + "x" + screenWidth);

        // The view shrinks to 1x1 only when a width was already recorded, the player is not full
        // screen, and neither side fits.
        if (vm.getLastWidth() != 0 && !playerListener.isFullScreen() && aspectType == 0) {
            Log.i("MySurfaceView", "setMeasuredDimension 1:1");
            setMeasuredDimension(1, 1);
        }
        else {
            // Recording a non-zero width makes later passes that are not full screen eligible for
            // the 1x1 shrink.
            vm.setLastWidth(width_measure);
            vm.setLastHeight(height_measure);
            Log.i("MySurfaceView", "setMeasuredDimension " + width_measure + ":" + height_measure);
            setMeasuredDimension(width_measure, height_measure);
        }
    }

    private void init(){
        videoWidth = 0;
        videoHeight = 0;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
