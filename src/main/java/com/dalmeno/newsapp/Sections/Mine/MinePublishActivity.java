/*
 * Shows the current user's publish list: on create it logs a profile_publish analytics event
 * tagged with the user id, wires the back button to finish, and asks the PublishListView to load
 * its cached data. onResume and onPause forward to MobclickAgent so the analytics SDK sees the
 * start and end of each visit.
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

public class MinePublishActivity extends Activity {
	private Context mContext;
	private Activity mActivity;
    private ImageView my_publish_back;
    private PublishListView my_publis_listview;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls, which search this content view.
		setContentView(R.layout.my_publish_layout);
		mContext = this;
		mActivity = this;
        HashMap<String, String> mapTJ = new HashMap<String, String>();
        mapTJ.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mContext, "profile_publish", mapTJ);
        my_publish_back = findViewById(R.id.my_publish_back);
        my_publis_listview = findViewById(R.id.my_publis_listview);
		  my_publish_back.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
                  mActivity.finish();
			  }
		  });
        // The layout manager is set before loadCacheData so the loaded rows have something to lay
        // them out, as a vertical list.
        my_publis_listview.setLayoutManager(new LinearLayoutManager(mContext));
        my_publis_listview.setVerticalScrollBarEnabled(false);
        my_publis_listview.loadCacheData();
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
