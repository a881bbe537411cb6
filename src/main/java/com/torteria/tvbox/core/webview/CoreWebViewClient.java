/*
 * Relays WebView load outcomes to a hosting player fragment. onPageStarted clears the main-frame
 * failure flag, onReceivedError sets it for main-frame errors, and onPageFinished reads it, so the
 * order in which the WebView calls these decides whether success is reported. An error on the
 * exact URL held in pageData reports failure at once with null data, whatever the flag says.
 * playerFragment and pageData are assigned by the owning fragment before it loads the page.
 */
package com.torteria.tvbox.core.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.WebViewDataModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CoreWebViewClient extends WebViewClient {
    
    public BasePlayerFragment playerFragment = null;
    public WebViewDataModel pageData = null;
    /**
     * Reset at each page start; without the reset one failed load would block success reports for
     * every later load.
     */
    private boolean mainFrameFailed = false;
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.e("TVBoxCoreCoreWebViewClient", "onPageStarted: started loading => " + url);
        mainFrameFailed = false;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.e("TVBoxCoreCoreWebViewClient", "onPageFinished: finished loading => " + url);
        
        // Success is reported only when both a fragment and page data are set and the main frame
        // did not fail. Otherwise the finished load goes unreported.
        if(playerFragment != null && pageData != null && !mainFrameFailed) {
            playerFragment.onWebViewLoaded(true, pageData, pageData.visible);
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlString = request.getUrl().toString();
        String appPrefix = "app:";
        
        // Only app: links are intercepted; for example app:a%20b decodes to "a b", which is
        // logged, and returning true keeps the WebView from navigating to it.
        if (urlString.startsWith(appPrefix)) {
            
            String decoded;
            try {
                decoded = URLDecoder.decode(urlString.substring(appPrefix.length()), "UTF-8");
            }
            catch(UnsupportedEncodingException e) {
                Log.e("TVBoxCoreCoreWebViewClient", "shouldOverrideUrlLoading: " + e);
                // If decoding fails the navigation is handed back to the WebView instead of being
                // consumed.
                return false;
            }
            
            Log.e("TVBoxCoreCoreWebViewClient", "shouldOverrideUrlLoading: " + decoded);
            
            return true;
        }

        return false;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        Log.e("TVBoxCoreCoreWebViewClient", "onReceivedError: Error code: " + error.getErrorCode() + " => " + error.getDescription() + " {URL => " + request.getUrl() + " Method => " + request.getMethod() + "}");
        // Only main-frame errors set the flag, so a failed image or script in a subframe still
        // lets onPageFinished report success.
        if(request.isForMainFrame()) {
            mainFrameFailed = true;
        }
        
        // Exact string comparison: if the failing URL differs from pageData.url in any way, the
        // player is not told of the failure here and only misses the success report.
        if(pageData != null && TextUtils.equals(pageData.url, request.getUrl().toString())) {
            Log.e("TVBoxCoreCoreWebViewClient", "onReceivedError: Failed to load required page");
            if(playerFragment != null) {
                playerFragment.onWebViewLoaded(false, null, false);
            }
        }
    }
    
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // HTTP error statuses are only logged; they neither set the flag nor notify the player, so
        // an error page still counts as loaded.
        Log.e("TVBoxCoreCoreWebViewClient", "onReceivedHttpError: " + response.getStatusCode());
    }
    
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error is rejected by cancelling the request, with no per-error
        // exceptions.
        handler.cancel();
    }
}
