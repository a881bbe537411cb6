/*
 * Hosts a WebView that shows the page in pageData with JavaScript enabled and connects it to a
 * parent player fragment. onCreate builds one client and one JavaScript bridge, onCreateView finds
 * the WebView, onResume configures it, attaches both, hands pageData to the client and loads the
 * URL, and onPause detaches the bridge. pageData is read only in onResume, so it must be set
 * before the fragment resumes and later changes wait for the next resume.
 */
package com.torteria.tvbox.core.webview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.WebViewDataModel;

import mv.medianet.app.android.R;

public class CoreWebViewFragment extends Fragment {
    
    public CoreWebViewJSInterface jsInterface;
    public CoreWebViewClient webViewClient;
    public WebView webView = null;
    public WebViewDataModel pageData = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same client and interface are reattached on
        // every resume. Their playerFragment fields are set in onResume when a player hosts the page.
        jsInterface = new CoreWebViewJSInterface();
        webViewClient = new CoreWebViewClient();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.webView);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // webView stays null until onCreateView has run; the bridge added in onResume is removed
        // here so each resume registers it afresh.
        if(webView != null) {
            webView.removeJavascriptInterface("JSInterface");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        if(webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/117.0");
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebViewClient(webViewClient);

            webView.addJavascriptInterface(jsInterface, "JSInterface");

            // A player that hosts the page hears of its load and of the page's calls
            if (getParentFragment() instanceof BasePlayerFragment)
                jsInterface.playerFragment = webViewClient.playerFragment = (BasePlayerFragment) getParentFragment();
            // Set before loadUrl so the client's finish and error callbacks compare against this
            // page; each resume reloads it from the start.
            webViewClient.pageData = pageData;
            if (pageData != null) webView.loadUrl(pageData.url);
        }
    }
}
