package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class PlayerScreenUtils extends PlayerAnimationUtils{
	
	public static final String TAG = PlayerScreenUtils.class.getSimpleName();
	
	public static final int VIDEO_SIZE_PREVIEW = 0;
    public static final int VIDEO_SIZE_FULL = 1;
    
    public static final int MEDIA_PLAYER_FOR_CHANNEL = 0;
    public static final int MEDIA_PLAYER_FOR_MOVIE = 1;
    public static final int MEDIA_PLAYER_FOR_RECORD = 2;
	
	public boolean isUIVolumeBrightnessBySwipeEnabled = false;
	
	public PlayerScreenUtils(Context mContext){
		super(mContext);		
	}
	
	/**
	 * Rounds to the nearest pixel: 48 dp at density 2.0 gives 96 px, and 15 dp at density 1.5
	 * gives 22.5, which rounds to 23.
	 */
	public int dpToPx(Context context, int dpHeight){
		Resources resources= context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();		
		return Math.round(dpHeight * displayMetrics.density);
	}
	
	/**
	 * Returns null below API 26 or when the activity is not in picture-in-picture mode. Otherwise
	 * it returns the current configuration size, converted from dp to pixels.
	 */
	public IntSizeUtils getPipSize(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){									
			if (((FragmentActivity)context).isInPictureInPictureMode()) {			
				Configuration config = context.getResources().getConfiguration();
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int screenHeightDp = config.screenHeightDp;
				int screenWidthDp = config.screenWidthDp;
				int densityDpi = metrics.densityDpi;
				// Scales dp by densityDpi/160 and truncates, so 240 dp at 320 dpi gives 480 px.
				int screenWidthDpf = (int) (screenWidthDp * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
				int screenHeightDpf = (int) (screenHeightDp * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
				return new IntSizeUtils(screenWidthDpf, screenHeightDpf);
			}
		}
		return null;		
	}
	
	public IntSizeUtils getPreviewSize(int previewSize){
		return new IntSizeUtils(getPreviewWidth(previewSize), getPreviewHeight(previewSize));		
	}
	
	public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. A missing resource gives id
        // 0, and the method then returns 0.
        int resourceId = ((FragmentActivity)context).getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ((FragmentActivity)context).getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	/**
	 * Same lookup as the instance method but on the given context, which must be a
	 * FragmentActivity or the cast throws.
	 */
	public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ((FragmentActivity)ctx).getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ((FragmentActivity)ctx).getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	public boolean hasNavigationBar(Context ctx){
		Point navBarSize = getNavigationBarSize(ctx);		
		if(navBarSize.x != 0 || navBarSize.y != 0){
			return true;
		}
		return false;
	}
	/**
	 * The bar counts as bottom when the usable height, after orientation alignment, is less than
	 * the real height. hasNavigationBarRight applies the same test to widths.
	 */
	public boolean hasNavigationBarBottom(Context ctx){
		Point appUsableScreenSize = getAppUsableScreenSize(ctx);
		Point realScreenSize = getRealScreenSize(ctx);
		Point appSize = getAppSize(appUsableScreenSize, realScreenSize);		
		if (appSize.y < realScreenSize.y) { //nav bar is on the bottom
			return true;
		}
		return false;
	}
	public boolean hasNavigationBarRight(Context ctx){
		Point appUsableScreenSize = getAppUsableScreenSize(ctx);
		Point realScreenSize = getRealScreenSize(ctx);
		Point appSize = getAppSize(appUsableScreenSize, realScreenSize);		
		if (appSize.x < realScreenSize.x) { 	//nav bar is on the right of the screen		
			return true;
		}
		return false;
	}
	/**
	 * Returns the bar thickness in pixels, which is the smaller side of the bar size, or 0 when
	 * there is no bar. The starting 48 is always replaced. A bottom bar of 1080 by 126 gives 126.
	 */
	public static int getNavigationBarHeight(Context ctx){
		int navHeight = 48;
		Point navBarSize = getNavigationBarSize(ctx);		
		if(navBarSize.x != 0 || navBarSize.y != 0){
			if(navBarSize.x < navBarSize.y){
				navHeight = navBarSize.x;
			}else{
				navHeight = navBarSize.y;
			}
		}else{
			navHeight = 0;
		}
		return navHeight;
	}
	/**
	 * The right side is tested first, so when both width and height fall short, the bar is
	 * reported on the right as (width gap, usable height). A bottom bar is (usable width, height
	 * gap), and no gap returns (0,0).
	 */
	public static Point getNavigationBarSize(Context ctx){
		Point appUsableScreenSize = getAppUsableScreenSize(ctx);
		Point realScreenSize = getRealScreenSize(ctx);		
		Point appSize = getAppSize(appUsableScreenSize, realScreenSize);		
		if (appSize.x < realScreenSize.x) { 	//nav bar is on the right of the screen
			return new Point(realScreenSize.x - appSize.x, appSize.y);
		} else if (appSize.y < realScreenSize.y) { //nav bar is on the bottom
			return new Point(appSize.x, realScreenSize.y - appSize.y);
		}		
		return new Point();
	}
	/**
	 * If the usable width equals the real height, or the usable height equals the real width, the
	 * usable size is treated as taken in the other orientation and its axes are swapped. Otherwise
	 * the same object is returned. Usable 1920x1008 against real 1080x1920 becomes 1008x1920.
	 */
	public static Point getAppSize(Point appUsableScreenSize, Point realScreenSize){
		if(appUsableScreenSize.x == realScreenSize.y || appUsableScreenSize.y == realScreenSize.x){
			return new Point(appUsableScreenSize.y, appUsableScreenSize.x);
		}
		return appUsableScreenSize;
	}
	/**
	 * Display.getSize reports the area available to the app, which may leave out system
	 * decorations such as the navigation bar.
	 */
	public static Point getAppUsableScreenSize(Context ctx){
		WindowManager windowManager  = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	public static Point getRealScreenSize(Context ctx){
		WindowManager windowManager  = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// API 17 and above read the full panel size; API 14 to 16 call getRawWidth and
		// getRawHeight by reflection. If reflection fails, or below API 14, any field not set
		// stays 0, so callers can see (0,0).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    try {
		        size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
		        size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
		    } catch (IllegalAccessException e) {}
 	    	catch (InvocationTargetException e) {}
 	    	catch (NoSuchMethodException e) {}
		}
		return size;
	}
	
	/**
	 * Returns the full display size in pixels, read from real metrics on API 17 and above. On API
	 * 14 to 16 reflection is tried first, and any exception falls back to getWidth and getHeight.
	 */
	public IntSizeUtils getWindowSize(){
		int w, h;
		Display display = ((FragmentActivity)context).getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);
			w = realMetrics.widthPixels;
			h = realMetrics.heightPixels;
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				w = (Integer) mGetRawW.invoke(display);
				h = (Integer) mGetRawH.invoke(display);
			}catch(Exception e){
				w = display.getWidth();
				h = display.getHeight();
			}
		}else{
			w = display.getWidth();
			h = display.getHeight();
		}
		return new IntSizeUtils(w, h);
	}
}
