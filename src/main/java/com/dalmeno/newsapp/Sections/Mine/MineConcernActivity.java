/*
 * Shows the list of followed users. Opening the screen logs a "profile_follow" analytics event
 * with the current user's id. It then gives ConcernListView a vertical linear layout and fills it
 * through loadCacheData, and the back image closes the screen. onResume and onPause forward to
 * MobclickAgent for session tracking.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.listview.ConcernListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MineConcernActivity extends Activity {

    private ImageView my_concern_back;
    private ConcernListView my_concern_listview;
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_concern_layout);
        mActivity = this;

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mActivity, "profile_follow", map);

        // Runs after setContentView because it looks up views in the my_concern_layout layout.
        InitView();
    }

    private void InitView() {
        my_concern_back = (ImageView) findViewById(R.id.my_concern_back);
        my_concern_listview = (ConcernListView) findViewById(R.id.my_concern_listview);
        my_concern_listview.setLayoutManager(new LinearLayoutManager(mActivity));
        my_concern_listview.setVerticalScrollBarEnabled(false);
        // The list is filled through loadCacheData rather than initData.
        my_concern_listview.loadCacheData();
        my_concern_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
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
