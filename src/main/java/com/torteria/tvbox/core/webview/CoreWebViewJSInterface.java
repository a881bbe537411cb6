/*
 * Exposes to page JavaScript one call that takes an object id of the form vod: followed by digits
 * and, when a player fragment is attached, posts a player task to the current activity's UI
 * thread.
 */
package com.torteria.tvbox.core.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.PlayerTickTask;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreWebViewJSInterface {
    
    /**
     * matches() needs the whole string to fit, so "vod:12" passes but "vod:12x" fails.
     */
    public static final Pattern VOD_PATTERN = Pattern.compile("vod:\\d+");

    public BasePlayerFragment playerFragment = null;

    @JavascriptInterface
    public void playVod(String objectId) {
        if(TextUtils.isEmpty(objectId)) {
            return;
        }
        final Matcher vodMatcher = VOD_PATTERN.matcher(objectId);
        if(!vodMatcher.matches()) {
            return;
        }

        if(playerFragment == null) {
            return;
        }

        // With no current activity the call is dropped.
        Activity currentActivity = CoreApplication.instance.getCurrentActivity();
        if(currentActivity != null) {
            currentActivity.runOnUiThread(new PlayerTickTask(playerFragment, 3));
        }
    }

}
