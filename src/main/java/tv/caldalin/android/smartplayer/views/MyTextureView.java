/*
 * A TextureView that shrinks one side of the measure-spec size to match the video's aspect ratio.
 * When it has a PlayerListener, it then applies a screen-size check like MySurfaceView's, driven
 * by the aspect-ratio preference, and records each accepted size in ProjectVariablesManager. The
 * 1x1 shrink applies only in tablet mode, and the video size set through the setters is used on
 * the next measure pass.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class MyTextureView extends TextureView
{
    private PlayerListener playerListener;

    private int videoWidth;
    private int videoHeight;

    public MyTextureView(Context context) {
        super(context);
        init();
    }

    public MyTextureView(Context context, PlayerListener playerListener) {
        super(context);
        this.playerListener = playerListener;
        init();
    }

    public MyTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public MyTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width_measure = getDefaultSize(videoWidth, widthMeasureSpec);
        int height_measure = getDefaultSize(videoHeight, heightMeasureSpec);

        // Unless both video dimensions are known, the spec-derived size is kept as is, which also
        // keeps the divisions below from dividing by zero.
        if (videoWidth > 0 && videoHeight > 0) {

            // Compares the two ratios by cross-multiplying to stay in integers; for 1920x1080
            // video in a 1000x1000 box, 1920*1000 > 1000*1080, so the height becomes
            // 1000*1080/1920 = 562.
            if ( videoWidth * height_measure  > width_measure * videoHeight ) {
                height_measure = width_measure * videoHeight / videoWidth;
            }
            else if ( videoWidth * height_measure  < width_measure * videoHeight ) {
                // A taller video keeps the height and narrows the width, so 1080x1920 in 1000x1000
                // gives a width of 562; equal ratios change neither side.
                width_measure = height_measure * videoWidth / videoHeight;
            }
        }

        Log.i("MyTextureView", "setting size: " + width_measure + "x" + height_measure);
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

        // Same swap as in MySurfaceView: it is skipped only in tablet mode on a screen taller than
        // wide.
        if (!tabletMode || screenHeight <= screenWidth) {
            int zamenaHeight = screenHeight;
            screenHeight = screenWidth;
            screenWidth = zamenaHeight;
        }

        // True for TYPE_FIT when the width fits in screenHeight, or for TYPE_FILL when the height
        // fits in screenWidth; any other aspect-ratio value gives false.
        boolean changeScale = (aspectRatio == AspectRatioPreference.TYPE_FIT && screenHeight >= width_measure) || (aspectRatio == AspectRatioPreference.TYPE_FILL && screenWidth >= height_measure);

        // Shrinks to 1x1 only in tablet mode, outside full screen, once a width is recorded and
        // changeScale is false; for example, TYPE_FIT with width 2000 against a screenHeight of
        // 1920.
        if (vm.getLastWidth() != 0 && !playerListener.isFullScreen() && !changeScale && tabletMode) {
            setMeasuredDimension(1, 1);
        }
        else {
            // Each accepted size overwrites the last one recorded.
            vm.setLastWidth(width_measure);
            vm.setLastHeight(height_measure);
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
