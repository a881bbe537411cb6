/*
 * Turns raw sensor angles into portrait or landscape and, after changes settle, runs
 * runnableDispatcher on the given handler. The constructor seeds the last orientation from the
 * current configuration, so a change is reported only when the sensor disagrees with it.
 */
package com.torteria.tvbox.core.helper;

import app.analytics.events.RunnableDispatcher;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.torteria.tvbox.core.CoreApplication;

public class OrientationHelper extends OrientationEventListener {

  public final static int DEFAULT_ORIENTATION=0;

  public final Handler handler;
  //posted with a delay to debounce orientation changes
  public final RunnableDispatcher runnableDispatcher=new RunnableDispatcher(this,23);

  public final boolean isReversed;

  //last seen value of the orientation
  public int lastOrientation=Configuration.ORIENTATION_UNDEFINED;
  public int initialOrientation=Configuration.ORIENTATION_UNDEFINED;
  public CoreApplication application=null;

  public OrientationHelper(Context context,Handler handler,boolean isReversed){
    super(context);
    this.handler=handler;
    this.isReversed=isReversed;
    Configuration configuration=context.getResources().getConfiguration();
    initialOrientation=lastOrientation=configuration.orientation;
  }

  @Override
  public final void onOrientationChanged(int orientation){
    // ORIENTATION_UNKNOWN is reported while the device lies flat; such readings are dropped.
    if(orientation==ORIENTATION_UNKNOWN)
      return;

    //normalize to 0..359, shifted by 90 degrees when reversed
    int sanitizedValue=Math.floorMod(!isReversed?orientation:orientation-90,360);

    int newOrientation;

    // Each band is 20 degrees either side of an axis. Example: reversed with a raw 0 gives
    // floorMod(-90,360)=270, which is landscape; 45 falls between bands and changes nothing.
    if(sanitizedValue >= 0    && sanitizedValue <= 20
      || sanitizedValue <= 360  && sanitizedValue >= 340
      || sanitizedValue >= 160  && sanitizedValue <= 200)
        newOrientation=Configuration.ORIENTATION_PORTRAIT;
      else if(sanitizedValue >= 70  && sanitizedValue <= 110 
        ||sanitizedValue >= 250 && sanitizedValue <= 290){
          newOrientation = Configuration.ORIENTATION_LANDSCAPE;
      } else {
        //values between the ranges are ignored
        return;
      }
    // Each new change removes any pending dispatch and posts it again for one second later. Only
    // an orientation held for a full second fires runnableDispatcher.
    if(lastOrientation!=newOrientation){
      lastOrientation=newOrientation;
      //debounce the calls.
      handler.removeCallbacks(runnableDispatcher);
      handler.postDelayed(runnableDispatcher,1000);
    }
  }
}
