/*
 * Shows a MineCollectListView screen with a back button that finishes the activity. On creation it
 * logs a "profile_collect" analytics event carrying the current user's id. Its rows are then
 * filled through loadCacheData. Resume and pause are reported to MobclickAgent.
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MineCollectActivity extends Activity {
    public ImageView my_collect_back;
    public MineCollectListView my_collect_listview;

    public Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_layout);

        mActivity = this;

        HashMap<String, String> maps = new HashMap<>();
        // The event's only parameter is the current user's id from UserInfo.
        maps.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mActivity, "profile_collect", maps);

        my_collect_listview = findViewById(R.id.my_collect_listview);
        my_collect_back = findViewById(R.id.my_collect_back);
        my_collect_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // The layout manager is set before loadCacheData so the list can lay out the rows it adds.
        my_collect_listview.setLayoutManager(new LinearLayoutManager(mActivity));
        my_collect_listview.setVerticalScrollBarEnabled(false);
        // Rows come from the list view's own loadCacheData, which is its only call from this
        // screen.
        my_collect_listview.loadCacheData();



    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so MobclickAgent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
