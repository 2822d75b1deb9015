/*
 * Settings screen where the user picks one of two video play notice modes, stored as "0" for the
 * all row and "1" for the never row. A tap sets noticeFlag. setFlag then writes it to the
 * "setting" preferences under "play_notice" and into DataHub. getSpNotice reads DataHub back and
 * shows the check mark of the chosen row. The back image only finishes the activity.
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

//视频播放提示设置
public class VideoNoticeActivity extends Activity implements View.OnClickListener {
    private ImageView video_notice_back, video_notice_all_click, video_notice_never_click;//退出
    private RelativeLayout video_notice_all, video_notice_never;

    private Context mContext;
    private Activity mActivity;

    /**
     * This is a starting value only; initView replaces it at once with the value held by DataHub.
     */
    private String noticeFlag = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_notice_layout);

        mContext = this;
        mActivity = this;

        initView();
    }

    private void initView() {
        video_notice_back = findViewById(R.id.video_notice_back);
        video_notice_all = findViewById(R.id.video_notice_all);
        video_notice_never = findViewById(R.id.video_notice_never);
        video_notice_all_click = findViewById(R.id.video_notice_all_click);
        video_notice_never_click = findViewById(R.id.video_notice_never_click);

        video_notice_back.setOnClickListener(this);
        video_notice_all.setOnClickListener(this);
        video_notice_never.setOnClickListener(this);

        // Shows the saved mode as the screen opens; without this call both check marks keep their
        // layout state until a row is tapped.
        getSpNotice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_notice_back:
                mActivity.finish();
                break;

            case R.id.video_notice_all:
                noticeFlag = "0";

                // setFlag has to run before getSpNotice, which overwrites noticeFlag from DataHub;
                // in the other order the old mode would be read back and saved again, and the tap
                // would be lost.
                setFlag();
                getSpNotice();
                break;

            case R.id.video_notice_never:
                noticeFlag = "1";
                setFlag();
                getSpNotice();
                break;
        }
    }

    public void getSpNotice() {
        noticeFlag = DataHub.Instance().getPlay_notice();
        // A value other than "0" or "1" matches neither branch and leaves both check marks as they
        // were.
        if (noticeFlag.equals("0")) {
            video_notice_all_click.setVisibility(View.VISIBLE);
            video_notice_never_click.setVisibility(View.INVISIBLE);
        } else if (noticeFlag.equals("1")) {
            video_notice_all_click.setVisibility(View.INVISIBLE);
            video_notice_never_click.setVisibility(View.VISIBLE);
        }
    }

    public void setFlag() {
        SharedPreferences sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("play_notice", noticeFlag);
        // commit writes synchronously, so the file is updated before DataHub and the check marks
        // change.
        editor.commit();

        DataHub.Instance().setPlay_notice(noticeFlag);
    }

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
