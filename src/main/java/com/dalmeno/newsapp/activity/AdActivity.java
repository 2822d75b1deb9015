/*
 * Shows a web page whose address comes from the launching intent's ad_url extra, with an optional
 * header from its title extra. onCreate stores a first-run marker in preferences before building
 * the views. The back button then picks the next step: with an empty title it starts the login
 * screen on the first run and the main screen on later runs, and with a title it only closes this
 * screen. Links stay inside the WebView only for http and https addresses. Analytics sessions
 * follow onResume and onPause.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动广告
 */
public class AdActivity extends Activity {

    private Context mContext;
    public String ad_url="";
    public String title;
    private Activity mActivity;
    private WebView ad_webview;
    private ImageView ad_back;
    public TextView ad_title;
    /**
     * Holds the marker as it was read before onCreate stores "1", so it stays empty for the whole
     * first run; the back button depends on that.
     */
    public String first_time;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        mContext = this;
        mActivity = this;
        ad_url = this.getIntent().getStringExtra("ad_url");
        title = this.getIntent().getStringExtra("title");

        //保存第一次运行程序
        SharedPreferences preferences = mContext.getSharedPreferences("first_time", 0);
        first_time = preferences.getString("first_time", "");
        if(first_time.equals("")){
            //第一次运行
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("first_time", "1");
            // commit writes synchronously, so the marker is stored before the views are built and
            // the next launch reads "1".
            editor.commit();
        }

        initView();
    }

    private void initView()
    {
        ad_back = findViewById(R.id.ad_back);
        ad_webview = findViewById(R.id.ad_webview);
        ad_title = findViewById(R.id.ad_title);

        ad_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // An empty title sends the user on to a new screen; a non-empty title only
                // finishes this one, which shows whatever activity started it.
                if(title.length()==0)
                {
                    if(first_time.equals("")){
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainLoginActivity.class);
                        mContext.startActivity(intent);
                        mActivity.finish();
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        mActivity.finish();
                    }
                }else{
                    mActivity.finish();
                }


            }

        });

        ad_webview.loadUrl(ad_url);
        ad_webview.getSettings().setJavaScriptEnabled(true);
        ad_webview.getSettings().setDomStorageEnabled(true); //加这个可以加载比较复杂的页面
        ad_webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    // Returning false lets the WebView load the http or https link itself.
                    return false;
                }
                // Other schemes: reload the ad page instead
                else
                {
                    ad_webview.loadUrl(ad_url);
                    // Returning true tells the WebView the URL was handled, so it does not try to
                    // open the non-web address.
                    return true;
                }
            }
        });

        // With no title passed, the title view keeps its layout text.
        if(title.length()!=0)
        {
            ad_title.setText(title);
        }
    }

    /**
     * 友盟
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
