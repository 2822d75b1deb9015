/*
 * Shows a single server-hosted page in a WebView, with a back image that closes the screen, and
 * reports the screen's resume and pause to Umeng analytics.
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

public class SecretActivity extends Activity {

    private Context mContext;
    private Activity mActivity;

    private ImageView secret_back;
    private WebView secret_webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_layout);

        mContext = this;
        mActivity = this;

        secret_back = (ImageView)findViewById(R.id.secret_back);
        secret_webview = (WebView)findViewById(R.id.secret_webview);

        // The address is the server base from ICInternetEngine with a fixed path appended, so it
        // follows whichever server that helper returns for this context.
        secret_webview.loadUrl(ICInternetEngine.getServerUrl(mContext) + "/page/ys");

        secret_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole screen; this button does not step back through the WebView's
                // history.
                mActivity.finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair so Umeng can time how long the
        // screen is shown.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
