/*
 * Settings screen for automatic video playback with three options: off, Wi-Fi only, or all
 * networks. Each option row is handled by the shared onClick, which sets the flag, saves it to the
 * "setting" preferences and to DataHub through setFlag, and then redraws the check marks through
 * getSpAuto. getSpAuto reads the value back from DataHub rather than the local field, so the marks
 * show what was stored. The back icon closes the screen.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频自动播放类
 */
public class AutoVideoActivity extends Activity implements View.OnClickListener {


    private Context mContext;
    private ImageView video_auto_back;
    private RelativeLayout video_auto_all;
    private RelativeLayout video_auto_wifi;
    private RelativeLayout video_auto_close;
    private ImageView video_auto_all_click;
    private ImageView video_auto_wifi_click;
    private ImageView video_auto_close_click;
    /**
     * Every getSpAuto call overwrites this from DataHub, so it holds a choice only between a click
     * and setFlag.
     */
    private String autoflag="0";//0关闭，1WIFI，2所有
    private Activity mActivity;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_auto_layout);
        mContext = this;
        mActivity = this;
        initView();
    }

    private void initView()
    {
        video_auto_back = findViewById(R.id.video_auto_back);
        video_auto_all = findViewById(R.id.video_auto_all);
        video_auto_wifi = findViewById(R.id.video_auto_wifi);
        video_auto_close = findViewById(R.id.video_auto_close);
        video_auto_all_click = findViewById(R.id.video_auto_all_click);
        video_auto_wifi_click = findViewById(R.id.video_auto_wifi_click);
        video_auto_close_click = findViewById(R.id.video_auto_close_click);


        // The three option rows share this activity's onClick; the check icons get no listener of
        // their own.
        video_auto_back.setOnClickListener(this);
        video_auto_all.setOnClickListener(this);
        video_auto_wifi.setOnClickListener(this);
        video_auto_close.setOnClickListener(this);


        // Before any click, this shows the mark for the value DataHub already holds.
        getSpAuto();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.video_auto_back:
                mActivity.finish();
                break;
            case R.id.video_auto_all:
                autoflag = "2";
                setFlag();
                getSpAuto();
                break;
            case R.id.video_auto_wifi:
                autoflag = "1";
                setFlag();
                getSpAuto();
                break;
            case R.id.video_auto_close:
                autoflag = "0";
                setFlag();
                getSpAuto();
                break;
            default:
                break;
        }
    }

    //获取本地参数
    public void getSpAuto() {
        // The mark comes from DataHub, not from the field set by the click, so a value that
        // setFlag did not store would not show.
        autoflag = DataHub.Instance().getAuto_play();

        if (autoflag.equals("0"))
        {
            video_auto_close_click.setVisibility(View.VISIBLE);
            video_auto_all_click.setVisibility(View.INVISIBLE);
            video_auto_wifi_click.setVisibility(View.INVISIBLE);
        }
        else if (autoflag.equals("1")) {
            video_auto_close_click.setVisibility(View.INVISIBLE);
            video_auto_all_click.setVisibility(View.INVISIBLE);
            video_auto_wifi_click.setVisibility(View.VISIBLE);
        }
        else
        {
            // Any value other than "0" or "1", including "2", marks the all-networks option.
            video_auto_close_click.setVisibility(View.INVISIBLE);
            video_auto_all_click.setVisibility(View.VISIBLE);
            video_auto_wifi_click.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the flag under auto_play in the "setting" preferences and copies it into DataHub;
     * getSpAuto reads only DataHub, so that copy is what changes the marks at once.
     */
    public void setFlag() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "setting", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("auto_play", autoflag);
        // commit writes synchronously before DataHub is updated.
        editor.commit();
        DataHub.Instance().setAuto_play(autoflag);
    }

    /**
     * 友盟
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so Umeng can track time spent on this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
