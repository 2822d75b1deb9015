/*
 * Shows the server's "/page/about" page in a WebView, with a back button that finishes the
 * activity. Resume and pause are reported to Umeng's MobclickAgent analytics.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.ICInternetEngine;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {
    private ImageView about_back;
    private WebView about_webview;

    /**
     * Both this and mContext hold the activity itself; the anonymous click listener uses it to
     * finish the screen.
     */
    private Activity mActivity;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        mContext = this;
        mActivity = this;

        about_back = findViewById(R.id.about_back);
        about_webview = findViewById(R.id.about_webview);
        // The page address is built from ICInternetEngine's server URL for this context plus the
        // fixed "/page/about" path.
        about_webview.loadUrl(ICInternetEngine.getServerUrl(mContext) + "/page/about");

        about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent's onResume and onPause are called in pairs so the analytics can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
