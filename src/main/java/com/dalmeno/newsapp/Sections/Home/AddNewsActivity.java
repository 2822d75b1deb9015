/*
 * Chooser screen that sends the user to one of three compose screens and then closes itself. Every
 * compose choice forwards the talk_id extra it was started with, so a post begun from a talk keeps
 * that talk.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.umeng.analytics.MobclickAgent;

public class AddNewsActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    private RelativeLayout add_news_edit_layout;
    private RelativeLayout add_news_photo_layout;
    private RelativeLayout add_news_link_layout;
    private RelativeLayout add_news_header_layout;
    private RelativeLayout add_news_bottom_layout;

    private String talk_id ="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_news_layout);
        mContext = this;
        mActivity = this;
        // This is null if the launching intent has no talk_id, and it is forwarded unchanged
        // either way.
        talk_id = getIntent().getStringExtra("talk_id");

        add_news_edit_layout = findViewById(R.id.add_news_edit_layout);
        add_news_photo_layout = findViewById(R.id.add_news_photo_layout);
        add_news_link_layout = findViewById(R.id.add_news_link_layout);
        add_news_header_layout = findViewById(R.id.add_news_header_layout);
        add_news_bottom_layout = findViewById(R.id.add_news_bottom_layout);

        add_news_edit_layout.setOnClickListener(this);
        add_news_photo_layout.setOnClickListener(this);
        add_news_link_layout.setOnClickListener(this);
        add_news_header_layout.setOnClickListener(this);
        add_news_bottom_layout.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        Intent intent ;
        switch (view.getId()){
            // Text post: flag "0" with an empty url and title makes AddNewEditActivity start with
            // an empty editor and use its text branch on publish.
            case R.id.add_news_edit_layout:
                intent = new Intent();
                intent.setClass(mContext,AddNewEditActivity.class);
                intent.putExtra("flag","0");
                intent.putExtra("url","");
                intent.putExtra("title","");
                intent.putExtra("talk_id",talk_id);
                // Each compose branch starts the next screen and then finishes this one, so going
                // back from the compose screen skips the chooser.
                mContext.startActivity(intent);
                mActivity.finish();
                break;
            case R.id.add_news_photo_layout:
                intent = new Intent();
                intent.setClass(mContext,AddNewsPictureActivity.class);
                intent.putExtra("talk_id",talk_id);
                mContext.startActivity(intent);
                mActivity.finish();
                break;
            case R.id.add_news_link_layout:
                intent = new Intent();
                intent.setClass(mContext,AddNewsLinkActivity.class);
                intent.putExtra("talk_id",talk_id);
                mContext.startActivity(intent);
                mActivity.finish();
                break;
            // Tapping the header or bottom area closes the chooser without starting anything. The
            // default case does the same for any other view routed here.
            case R.id.add_news_header_layout:
                mActivity.finish();
                break;
            case R.id.add_news_bottom_layout:
                mActivity.finish();
                break;
            default: mActivity.finish();
            break;
        }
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
