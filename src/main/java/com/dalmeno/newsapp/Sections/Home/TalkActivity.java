/*
 * Opens a screen with a back button that finishes the activity and a TalkListView filled from
 * cached data.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;

public class TalkActivity extends Activity {

    private ImageView talk_back;
    private TalkListView talkListView;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_layout);
        mContext = this;
        mActivity = this;
        talk_back = (ImageView)findViewById(R.id.talk_back);
        talkListView = (TalkListView)findViewById(R.id.talk_listiview);
        talk_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        // The layout manager is set before loadCacheData, so the loaded rows have a vertical
        // linear layout to be placed in when they arrive.
        talkListView.setLayoutManager(new LinearLayoutManager(mContext));
        talkListView.loadCacheData();
    }
}
