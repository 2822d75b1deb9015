/*
 * Shows one comment's reply thread, with an input bar for replying to that comment. The parent
 * comment arrives as JSON in the news_info extra, or only as an id extra when news_info is empty.
 * Either the parsed model or that id picks both the reply target of the input bar and the thread
 * the list loads. When the input bar reports a finished comment, the whole list is cleared and
 * loaded again rather than patched in place.
 */
package com.dalmeno.newsapp.Sections.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentEditTextView;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentDetailActivity extends Activity implements View.OnClickListener, CommentEditTextView.CommentFinish {

    public ImageView CommentDetail_back;
    private CommentEditTextView CommentDetail_comment_edittext;
    private NewsSecCommentListView CommentDetail_listview;
    private NewsCommentModel model;
    private Activity mActivity;   //Activity
    private Context mContext;   //Context
    private String news_id = "";
    private String news_image = "";
    private String news_title = "";
    private String news_info = "";
    private String level = "";
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_layout); //加载布局
        mContext = this;  //获取当前Context
        mActivity = this;  //获取当前Activity
        model = new NewsCommentModel(); //NewsCommentModel实例化

        // getStringExtra gives null for a missing key; news_info must be present, because onCreate
        // and initView both call equals on it.
        news_id = getIntent().getStringExtra("news_id"); //读取新闻ID
        news_info = getIntent().getStringExtra("news_info");
        news_image = getIntent().getStringExtra("news_image");
        news_title = getIntent().getStringExtra("news_title");

        level = getIntent().getStringExtra("level");
        id = getIntent().getStringExtra("id");

        // A malformed news_info is swallowed here and leaves model unparsed, so its getters are
        // read later without any parsed data.
        try {
            if (!news_info.equals("")) {
                model.ParseJSONObject(new JSONObject(news_info));
            }
        } catch (JSONException e) {

        }
        initView();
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

    /**
     * 初始化界面
     */
    public void initView() {
        CommentDetail_back =  findViewById(R.id.CommentDetail_back);
        CommentDetail_listview = findViewById(R.id.CommentDetail_listview);
        CommentDetail_comment_edittext =  findViewById(R.id.CommentDetail_comment_edittext);

        // The input bar targets the parent comment, so new posts become replies to it. With no
        // news_info the model was never parsed, so the id comes from the intent extra.
        CommentDetail_comment_edittext.setPid(news_info.equals("") ? id : model.getId(), model.getUser_name());
        CommentDetail_comment_edittext.setNews_id(news_id);
        CommentDetail_comment_edittext.setListener(this);

        CommentDetail_back.setOnClickListener(this);
        initData();
        // The list must load the same thread the input bar replies to, so it picks the comment id
        // by the same rule as the pid.
        if (news_info.equals("")) {
            CommentDetail_listview.setComment_id(id);
        } else {
            CommentDetail_listview.setComment_id(model.getId());
        }

        CommentDetail_listview.setLevel(model.getLevel());
        CommentDetail_listview.setNews_info(news_info);
        CommentDetail_listview.setLayoutManager(new LinearLayoutManager(mContext));
        // initData runs only after the comment id, level, news info and layout manager are set.
        CommentDetail_listview.initData();

    }

    public void initData() {

    }

    /**
     * Dispatches by view id. The back button finishes the activity. The avatar case opens the
     * author's profile, which needs a login and a non-empty user id. The news case opens the
     * detail screen for news_id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.CommentDetail_back:
                mActivity.finish();
                break;
            case R.id.CommentDetail_user_header:  //用户头像点击
                if (NewsApi.getInstance(mContext).checkLoginStatus(mContext)) {
                    if (!model.getUser_id().equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("user_id", model.getUser_id());
                        intent.setClass(mContext, PlayerDetailActivity.class);
                        mContext.startActivity(intent);
                    }
                }
                break;
            case R.id.CommentDetail_news_info: //新闻资讯点击
                Intent intent = new Intent();
                intent.putExtra("news_id", news_id);
                intent.setClass(mContext, NewsDetailActivity.class);
                mActivity.startActivity(intent);
                break;

            case R.id.CommentDetail_good_btn: //点赞时触发
                if (NewsApi.getInstance(mContext).checkLoginStatus(mContext)) {
                    if (model.getGoodstatus().equals("0")) {

                    } else {

                    }
                }
                break;
        }
    }

    /**
     * Both arguments are ignored; the reply list is emptied and reloaded so the new reply appears.
     */
    @Override
    public void finishComment(String user_id, int position) {
        CommentDetail_listview.clearAdapter();
        CommentDetail_listview.initData();
    }
}
