/*
 * Sets player layout padding and system-UI flags for landscape and portrait, but only on API 17
 * and above; on older releases both public methods do nothing. setPadding asks PlayerScreenUtils
 * where the status and navigation bars are, so the controls stay clear of them.
 * toggleFullScreenSystemUI merges the flags from two helpers into one set and applies it to the
 * activity's decor view.
 */
package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

public class SystemUIVisibilityUtils {
			
	/**
	 * In landscape, pads the top by the status-bar height, and pads the right or bottom by the bar
	 * thickness when the navigation bar sits there. Portrait clears all padding, and a null layout
	 * is ignored.
	 */
	public static void setPadding(Context ctx, RelativeLayout layout, PlayerScreenUtils psu, boolean isLandscape){
		if(isSupportStatusBarHiding()){
			//fix notification bar padding
			if(isLandscape){
				if(layout != null){
					layout.setPadding(0, psu.getStatusBarHeight(), getControllerPaddingRight(ctx, psu), getControllerPaddingBottom(ctx, psu));
				}
			}else{
				if(layout != null){
					layout.setPadding(0, 0, 0, 0);
				}
			}
		}		
	}
		
	private static int getControllerPaddingRight(Context context, PlayerScreenUtils psu){
		int controllerPaddingRight = 0;
		boolean isNavBarRight = psu.hasNavigationBarRight(context);
		if(isNavBarRight){
			controllerPaddingRight += PlayerScreenUtils.getNavigationBarHeight(context);
		}
		return controllerPaddingRight;
	}
	
	private static int getControllerPaddingBottom(Context ctx, PlayerScreenUtils psu){
		int controllerPaddingBottom = 0;
		if(psu.hasNavigationBarBottom(ctx)){
			controllerPaddingBottom += PlayerScreenUtils.getNavigationBarHeight(ctx);
		}
		return controllerPaddingBottom;
	}
	
	private static boolean isSupportStatusBarHiding(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return true;
		return false;
	}
	
	/**
	 * setSystemUiVisibility replaces the whole flag set, so a call with isFullscreen false applies
	 * 0 and brings the bars back. The context must be a FragmentActivity.
	 */
	public static void toggleFullScreenSystemUI(Context context, boolean isLandscape, boolean isFullscreen) {
		if(SystemUIVisibilityUtils.isSupportStatusBarHiding()){
			View decorView = ((FragmentActivity)context).getWindow().getDecorView();
			int uiOptions = 0;
			
			uiOptions |= toggleFullScreenSystemUIOver(context, isFullscreen);
			uiOptions |= toggleFullScreenSystemUIVisibility(context, isLandscape, isFullscreen);
			
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	/**
	 * These layout flags let content extend under the navigation and status bars without hiding
	 * them. They apply whenever isFullscreen is true, in either orientation.
	 */
	private static int toggleFullScreenSystemUIOver(Context context, boolean isFullscreen){
		int uiOptions = 0;
		if(isFullscreen){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			}	
		}
		
		return uiOptions;
	}
		
	/**
	 * Only portrait fullscreen hides the bars: HIDE_NAVIGATION from API 14, and FULLSCREEN plus
	 * LAYOUT_STABLE from API 16. Landscape fullscreen keeps the bars visible, with content laid
	 * out beneath them.
	 */
	private static int toggleFullScreenSystemUIVisibility(Context context, boolean isLandscape, boolean isFullscreen){
		View decorView = ((FragmentActivity)context).getWindow().getDecorView();
		int uiOptions = 0;
		
		if(!isLandscape){
			if(isFullscreen){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){				 
					uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		        }
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){				 
					uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
					uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		        }		        	
			}
		}			
		return uiOptions;
	}

}
