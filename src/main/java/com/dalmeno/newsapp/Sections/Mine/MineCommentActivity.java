/*
 * Screen listing the current user's own comments. onCreate inflates the layout and logs a
 * "profile_comment" analytics event with the user's id. It then sets up the comment list with a
 * vertical layout, 20 of spacing and no scroll bar, and loads its cached data. The back image
 * finishes the screen. onResume and onPause report the screen's visible time to the same analytics
 * agent.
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
import com.dalmeno.newsapp.custom.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MineCommentActivity extends Activity {

    public Activity mActivity;
    public MineCommentListView my_comment_listview;
    public ImageView my_comment_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_comment_layout);
        mActivity = this;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Reads the user id from UserInfo, so the user info must already be loaded when this
        // screen opens.
        hashMap.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mActivity, "profile_comment", hashMap);
        my_comment_listview = (MineCommentListView) findViewById(R.id.my_comment_listview);
        my_comment_back = (ImageView) findViewById(R.id.my_comment_back);
        // The layout manager and spacing are set before loadCacheData, so the rows it adds are
        // laid out with them.
        my_comment_listview.setLayoutManager(new LinearLayoutManager(mActivity));
        my_comment_listview.addItemDecoration(new SpacesItemDecoration(20));
        my_comment_listview.setVerticalScrollBarEnabled(false);
        // Fills the list from its cache.
        my_comment_listview.loadCacheData();

        my_comment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call below, so the agent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
