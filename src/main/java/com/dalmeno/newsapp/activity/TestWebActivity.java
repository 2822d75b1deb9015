/*
 * Opens a NewWebView with JavaScript and remote WebView debugging turned on, and loads one fixed
 * page in it. Tapped links are logged and then dropped, and finished page loads are logged. The
 * vertical scrollbar is turned off once the view's onPageEnd callback fires. The two private
 * helpers wrap a fixed script string as a UTF-8 text/javascript WebResourceResponse.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.custom.NewWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TestWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);

        NewWebView webView = findViewById(R.id.test_news_web_view);

        // This is a static switch, so it applies to every WebView in the app process and lets
        // pages be inspected from desktop browser developer tools.
        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                // Once turned off here, the scrollbar stays off, because no other callback turns
                // it back on.
                webView.setVerticalScrollBarEnabled(false);
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("NS_URL_O",url);
                // Returning true tells the WebView that the host handled the URL; since nothing
                // else is done, tapped links are logged but never opened.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("NS_URL_F",url);
            }
        });

        webView.loadUrl("https://m.weibo.cn/detail/4386319457618874");
    }

    private WebResourceResponse getWebResourceResponseFromString() {
        ByteArrayInputStream stream = new ByteArrayInputStream("Alert('No');".getBytes());

        return getUtf8EncodedWebResourceResponse(stream);
    }

    private WebResourceResponse getUtf8EncodedWebResourceResponse(InputStream data) {
        return new WebResourceResponse("text/javascript", "UTF-8", data);
    }
}
