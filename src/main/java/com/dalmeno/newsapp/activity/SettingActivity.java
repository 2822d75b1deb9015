/*
 * Settings screen that opens the video autoplay and mobile-network play notice screens and handles
 * logout. The logout button is shown only when DataHub's token is neither "" nor "null"; logout
 * clears the saved user preferences, both tokens, the in-memory UserInfo fields and the user
 * tables, then the screen finishes.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置：视频自动播放、移动网络播放提醒、退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private ImageView setting_back;
    private RelativeLayout setting_auto_play, setting_play_notice;
    private Button setting_logout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setting_back = findViewById(R.id.setting_back);
        setting_auto_play = findViewById(R.id.setting_auto_play);
        setting_play_notice = findViewById(R.id.setting_play_notice);
        setting_logout = findViewById(R.id.setting_logout);
        setting_back.setOnClickListener(this);
        setting_auto_play.setOnClickListener(this);
        setting_play_notice.setOnClickListener(this);
        setting_logout.setOnClickListener(this);
        // 未登录时没有退出登录
        String token = DataHub.Instance().getToken();
        // Both the empty string and the text "null" count as logged out; getToken must not return
        // null for this equals call.
        setting_logout.setVisibility(token.equals("") || token.equals("null") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_auto_play:
                startActivity(new Intent(this, AutoVideoActivity.class));
                break;
            case R.id.setting_play_notice:
                startActivity(new Intent(this, VideoNoticeActivity.class));
                break;
            case R.id.setting_logout:
                // logout runs to completion before finish, so the stored state is gone before the
                // screen closes.
                logout();
                finish();
                break;
            default:
                break;
        }
    }

    // 撤销登录时保存的一切：user_info、DataHub 的 token、UserInfo、数据库里的用户和「我的」列表缓存
    private void logout() {
        // Mode 0 is MODE_PRIVATE; commit writes the cleared "user_info" file synchronously.
        getSharedPreferences("user_info", 0).edit().clear().commit();
        // With an empty token, NewsApi.checkLoginStatus treats the user as logged out.
        DataHub.Instance().setToken("");
        // The shared singleton is cleared field by field rather than replaced, so every holder of
        // it sees null from its getters afterwards.
        UserInfo user = UserInfo.getUserInfo();
        user.setToken(null);
        user.setId(null);
        user.setPhone(null);
        user.setNickname(null);
        user.setHeader(null);
        user.setSex(null);
        user.setIntro(null);
        user.setInvite_code(null);
        user.setAreaId(null);
        user.setAreaName(null);
        user.setEmail(null);
        user.setRetype(null);
        // Empties the user table and the cached Mine lists (collect, publish, comment, follow), so
        // the next account starts without them.
        DBManager db = DBManager.getInstance(this);
        db.deleteAllUsers();
        db.deleteMineCollect();
        db.deleteMinePublish();
        db.deleteMineComment();
        db.deleteMineFollow();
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
