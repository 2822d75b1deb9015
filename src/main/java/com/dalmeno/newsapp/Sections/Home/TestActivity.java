/*
 * Opens the add_test_layout screen and loads one fixed image URL into its WebView; the view can
 * only be found after setContentView has inflated the layout.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;

public class TestActivity extends Activity {
    public WebView add_test_webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_test_layout);

        add_test_webview = (WebView) findViewById(R.id.add_test_webview);
        add_test_webview.loadUrl("http://news.example/data/jdata/20190814/5d537e154d500.jpg");

    }
}
