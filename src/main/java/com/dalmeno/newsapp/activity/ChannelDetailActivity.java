/*
 * Shows one channel's content as a list chosen by the intent extras. flag "1" picks the news list
 * and any other value picks the video list. channel_id is passed to that list and channel_name
 * becomes the header text. Both lists are in the layout. Only one is made visible and initialised,
 * and the other is set to GONE so it takes no space. The back row just closes the screen.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.Sections.Video.VideoListView;

/**
 * 频道详情
 */
public class ChannelDetailActivity extends Activity
{
    private Context mContext;
    private LinearLayout channel_detail_back;
    private TextView channel_detail_title;
    private NewsListView channel_detail_news_listview;
    private String channel_id="";
    private VideoListView channel_detail_videos_listview;
    private Activity mActivity;
    private String flag="";//1新闻，其他为视频
    private String channel_name="";

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(R.layout.channel_detail_layout);

        // All three extras are read before initdata, which branches on flag, and before the list
        // setup, which uses channel_id.
        flag = this.getIntent().getStringExtra("flag");
        channel_id = this.getIntent().getStringExtra("channel_id");
        channel_name = this.getIntent().getStringExtra("channel_name");

        channel_detail_back = findViewById(R.id.channel_detail_back);
        channel_detail_title = findViewById(R.id.channel_detail_title);
        channel_detail_news_listview = findViewById(R.id.channel_detail_news_listview);//新闻列表
        channel_detail_videos_listview = findViewById(R.id.channel_detail_videos_listview);//视频列表

        channel_detail_title.setText(channel_name);

        initdata();
    }

    private void initdata()
    {
        // Only the exact string "1" picks news; an empty or any other flag goes to the video
        // branch.
        if(flag.equals("1"))//新闻
        {
            channel_detail_videos_listview.setVisibility(View.GONE);
            channel_detail_news_listview.setVisibility(View.VISIBLE);
            initNewsListView();
        }else{//视频

            channel_detail_videos_listview.setVisibility(View.VISIBLE);
            channel_detail_news_listview.setVisibility(View.GONE);
            initVideosListView();
        }

        channel_detail_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                mActivity.finish();
            }
        });
    }

    /**
     * 初始化数据--新闻
     */
    private void initNewsListView()
    {
        channel_detail_news_listview.setLayoutManager(new LinearLayoutManager(mContext));//线性布局
        // The channel id is set before initData, so the list is configured for this channel before
        // its data is initialised.
        channel_detail_news_listview.setChannel_id(channel_id);
        // Enabling saved state on both the wrapper and its inner RecyclerView lets each take part
        // in the framework's saved view state when the activity is recreated.
        channel_detail_news_listview.setSaveEnabled(true);
        channel_detail_news_listview.getRecyclerView().setSaveEnabled(true);
        channel_detail_news_listview.initData();
    }
    /**
     * 初始化数据--视频
     */
    private void initVideosListView()
    {
        // Same setup order as the news list, applied to the video list.
        channel_detail_videos_listview.setLayoutManager(new LinearLayoutManager(mContext));//线性布局
        channel_detail_videos_listview.setChannel_id(channel_id);
        channel_detail_videos_listview.setSaveEnabled(true);
        channel_detail_videos_listview.getRecyclerView().setSaveEnabled(true);
        channel_detail_videos_listview.initData();
    }
}
