/*
 * Shows the fans list for the user whose id arrives in the user_id intent extra: onCreate reads
 * the extra and finds the views, then initView wires the back button and hands the id to the
 * FansListView before loading.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;

public class PlayerFansActivity extends Activity {
	private Activity mActivity;
    private ImageView player_fans_back;
    private FansListView player_fans_listview;
    private String user_id = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_fans_layout);
		mActivity = this;
        // getStringExtra returns null when the extra is missing, which replaces the empty-string
        // default.
        user_id = getIntent().getStringExtra("user_id");
        player_fans_back = findViewById(R.id.player_fans_back);
        player_fans_listview = findViewById(R.id.player_fans_listview);
        initView();
	}
    private void initView() {
        player_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The id is set before initData so the load can use it.
        player_fans_listview.setUser_id(user_id);
        player_fans_listview.setLayoutManager(new LinearLayoutManager(mActivity));
        player_fans_listview.initData();
    }
}
