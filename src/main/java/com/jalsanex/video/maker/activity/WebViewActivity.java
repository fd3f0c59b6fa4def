/*
 * Shows the page given in the "URL" extra in a WebView with JavaScript enabled and file access
 * disabled. LinkWebViewClient shows the loading view while each page loads. It also handles links
 * that are not web addresses, turning "intent" links into an ACTION_VIEW intent and closing this
 * screen. CustomChromeClient places full-screen video over the decor view in landscape, and
 * restores the saved system UI flags and portrait orientation when it ends. Back steps through the
 * WebView's history before leaving the activity.
 */
package com.jalsanex.video.maker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsanex.video.maker.R;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;
    public View loadingView;
    public String currentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        loadingView = findViewById(R.id.pbLoading);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new CustomChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Without extras, nothing is loaded and currentUrl stays null.
        if (getIntent().getExtras() != null) {
            currentUrl = getIntent().getExtras().getString("URL");
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * A non-null customView means full-screen mode is active. originalSystemUiVisibility holds the
     * decor flags saved on entry and restored on exit.
     */
    public class CustomChromeClient extends WebChromeClient {

        public View customView;
        public CustomViewCallback customViewCallback;
        public int originalSystemUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns null outside full-screen mode; inside it, decodes a bitmap from the resource
            // ID given as a literal.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(WebViewActivity.this.getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already displayed ends full screen instead of
            // replacing the view. The new view is not shown.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = paramView;
            // The current flags are saved before being replaced, so onHideCustomView can restore
            // exactly these.
            this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.customViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public class LinkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself. This happens only for empty
            // URLs and http or https URLs.
            if (url.isEmpty()) {
                return false;
            }
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            }
            try {
                // Check if intent
                if (url.startsWith("intent")) {
                    // Keep the part between the first '=' and '#'
                    int start = url.indexOf("=");
                    int end = url.indexOf("#");
                    if (end == -1) {
                        end = url.length();
                    }
                    url = url.substring(start + 1, end);

                    // Clean up %3D
                    int i3DPos = url.indexOf("%3D");
                    if (i3DPos != -1) {
                        // replace changes every "%3D" in the URL, not only the first one found.
                        url = url.replace("%3D", "=");

                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app can handle the intent, ActivityNotFoundException is caught below
                    // and this screen stays open.
                    startActivity(intent);
                    finish();
                    return true;
                }
            } catch (ActivityNotFoundException e) {
            }
            // Reached for other non-web URLs, or after a failed intent launch. The URL, possibly
            // trimmed, is loaded only if it is now http or https. True is returned either way, so
            // the WebView never loads a non-web URL on its own.
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; only then does the default
        // key handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
