package com.torteria.tvbox.core.bookmarks;

import app.analytics.events.RunnableDispatcher;

import android.os.Handler;
import android.os.Looper;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

/**
 * Monitors the EPG entry of the current item during playback.
 */
public class BookmarkEpgMonitor
{
    public Handler handler = null;
    public final RunnableDispatcher monitorTask = new RunnableDispatcher(this, 19);

    public EpgDataModel currentEpg = null;
    public long startTimeNanos = 0;

    public BookmarkEpgMonitor()
    {
        // The handler is bound to the main looper, so monitorTask runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Removes any pending monitorTask before deciding again, so repeated calls never leave more
     * than one run scheduled.
     */
    public final void refresh()
    {
        //stop task
        handler.removeCallbacks(monitorTask);

        //initialize data containers
        currentEpg = null;
        startTimeNanos = 0;

        //check if we need to run this task
        CoreApplication instance = CoreApplication.instance;
        PlayableItemDataModel currentItem = instance.currentItem;

        // A missing current item or one without a channel or EPG leaves currentEpg null and
        // startTimeNanos 0.
        if(currentItem == null ? false : currentItem.hasChannelOrEpg())
        {
            //start the task after a delay
            handler.postDelayed(monitorTask, 7500);

            //initialize data containers
            currentEpg = instance.getCurrentEpg();
            // System.nanoTime() is monotonic, so startTimeNanos is only useful for measuring
            // elapsed time, not wall-clock time.
            startTimeNanos = System.nanoTime();
        }
    }
}
