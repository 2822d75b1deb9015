/*
 * Shows the list of the current user's fans. Opening the screen logs a "profile_fans" analytics
 * event with the current user's id and wires the back image to close the screen. It gives
 * FansListView a linear layout and loads it straight away with initData, with no cache step.
 * onResume and onPause forward to MobclickAgent for session tracking.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MineFansActivity extends Activity {

    private Context mContext;
    private Activity mActivity;
    private ImageView my_fans_back;
    private FansListView my_fans_listview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fans_layout);
        mContext = this;
        mActivity = this;

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mActivity, "profile_fans", map);

        my_fans_back = (ImageView) findViewById(R.id.my_fans_back);
        my_fans_listview = (FansListView) findViewById(R.id.my_fans_listview);
        my_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        // The layout manager is set before initData so rows can be laid out once data arrives.
        my_fans_listview.setLayoutManager(new LinearLayoutManager(mContext));
        my_fans_listview.initData();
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
