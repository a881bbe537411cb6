/*
 * Collects stats messages in a list and forwards them to the sender in batches. track appends each
 * message, and once five or more are buffered it passes the whole list to sendStats and clears it
 * after that call returns.
 */
package com.torteria.tvbox.core.stats;

import android.os.Handler;
import android.os.Looper;

import app.deferred.DeferredAction;

import com.torteria.tvbox.core.mw.PuzzlewareStatsSender;

import java.util.ArrayList;

public class Stats
{
    public final PuzzlewareStatsSender sender;
    public final DeferredAction flusher = new DeferredAction(this, 8);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList buffer = new ArrayList();

    public Stats(PuzzlewareStatsSender sender)
    {
        this.sender = sender;
    }

    public final void track(Object msg)
    {
        this.buffer.add(msg);

        if ((long)(this.buffer.size()) >= 5L && (long)(this.buffer.size()) >= 1)
        {
            this.sender.sendStats(this.buffer);
            this.buffer.clear();
        }
    }
}
