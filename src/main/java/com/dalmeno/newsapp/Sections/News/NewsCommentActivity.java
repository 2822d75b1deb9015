/*
 * Hosts the comment list for one news item together with a reply input bar. Intent extras fix the
 * news id, share data and whether commenting is hidden, and initView makes this activity the
 * listener of both the list and the input bar. A reply request reaches comment() either as a
 * listener callback or as an EventBus message posted by a comment cell. comment() points the input
 * bar at that comment. When the bar calls finishComment with the server JSON, the new comment is
 * inserted into the adapter in tree order.
 */
package com.dalmeno.newsapp.Sections.News;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Comment.CommentTogglableInterface;
import com.dalmeno.newsapp.Sections.Components.CommentEditTextView;
import com.dalmeno.newsapp.Sections.Components.CommentNewEditTextView;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsXJCommentLevelModel;
import com.dalmeno.newsapp.model.NewsXJCommentModel;
import com.dalmeno.ui_component.TKViewModel;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentActivity extends Activity implements CommentEditTextView.CommentFinish, NewsCommentListView.CommentUserListener, CommentTogglableInterface {
    
    public static final int IMAGE_SIZE = 32768;
    
    private String news_id = "";
    private String good_status = "0";
    private String is_collect = "";
    
    private RelativeLayout comment_main_layout;
    private LinearLayout comment_detail_back;
    private NewsCommentListView comment_detail_listview;
    private CommentNewEditTextView comment_detail_comment_edittext;
    
    private Context mContext;
    private Activity mActivity;
    private String user_id = "";
    private View MainView = null;
    public PopupWindow sharePopWindow;
    public String shareUrl = "";
    public String title = "";
    public String content = "";
    public String nocomm = "";
    /**
     * Tracks EventBus registration so attach and detach stay paired and the activity is never
     * registered twice.
     */
    public boolean eventRegisted = false;
    
    public String puserName = "";
    
    public IWXAPI api;

    /**
     * While the input bar is open, the mask grows to fill its parent, so a tap anywhere outside
     * the bar lands on the mask and closes the input window. When the bar closes, the mask shrinks
     * to 0×0 so taps reach the list again. The open branch swaps in fresh params, which drops any
     * layout rules the mask had from XML.
     */
    @Override
    public void commentBarToggled(boolean isTrue) {
        View maskView = findViewById(R.id.comment_mask);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)maskView.getLayoutParams();
        if (!isTrue) {
            lp.width = 0;
            lp.height = 0;
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        maskView.setLayoutParams(lp);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment_detail_comment_edittext.CloseWindow();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!eventRegisted) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventRegisted) {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }

    /**
     * Delivered on the main thread, so comment() can touch the input view directly. Only messages
     * flagged as comment-other open the reply bar; any other message is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage msg)
    {
        if (msg.getCommentOtherChanged()) {
            comment(msg.User_name, msg.Comment_id, msg.position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        mContext = this;
        mActivity = this;

        MainView = LayoutInflater.from(mContext).inflate(R.layout.comment_layout, null);
        
        // getStringExtra returns null for a missing key; nocomm in particular must be supplied,
        // since initView calls equals on it.
        news_id = getIntent().getStringExtra("news_id");
        shareUrl = getIntent().getStringExtra("shareUrl");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        is_collect = getIntent().getStringExtra("collect_status");
        nocomm = getIntent().getStringExtra("nocomm");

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

    public void initView() {
        
        comment_detail_back = (LinearLayout)findViewById(R.id.comment_detail_back);
        comment_detail_comment_edittext = (CommentNewEditTextView)findViewById(R.id.comment_detail_comment_edittext);
        comment_detail_comment_edittext.setNews_id(news_id);
        comment_detail_comment_edittext.setListener(this);
        comment_detail_listview = (NewsCommentListView)findViewById(R.id.comment_detail_listview);
        comment_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        comment_detail_listview.setNews_id(news_id);
        comment_detail_listview.setLayoutManager(new LinearLayoutManager(mContext));
        comment_detail_listview.setListener(this);
        // initData runs last, after the news id, listener and layout manager are set; a
        // RecyclerView lays out nothing without a layout manager.
        comment_detail_listview.initData();
        //屏蔽评论功能
        if(nocomm.equals("1")){
            // A nocomm value of "1" removes the input bar from the layout; any other value shows
            // it.
            comment_detail_comment_edittext.setVisibility(View.GONE);
        }else{
            comment_detail_comment_edittext.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * The "data" object of json is the new comment. A pid of "0" means a top-level post, inserted
     * at index 1. Otherwise it is a reply, placed directly below its first-level comment.
     */
    public void finishComment(String json, int position) {

        try {
            JSONObject dataJSON = new JSONObject(json).getJSONObject("data");

            if (dataJSON.getString("pid").equals("0")) {
                NewsXJCommentModel model = new NewsXJCommentModel();
                model.ParseJSONObject(dataJSON);

                TKViewModel viewModel = new TKViewModel(model);
                viewModel.viewType = NewsXjCommentCell.cellID;
                comment_detail_listview.get_adapter().insert(viewModel, 1);
            }else {

                // The reply targets the row at position; if that row is a first-level cell, the
                // reply goes directly beneath it.
                if (comment_detail_listview
                        .get_adapter()
                        .getViewType(position) == NewsXjCommentCell.cellID) {
                    NewsXJCommentLevelModel model = new NewsXJCommentLevelModel();
                    model.ParseJSONObject(dataJSON);

                    TKViewModel viewModel = new TKViewModel(model);
                    viewModel.viewType = NewsXJCommentLevelCell.cellID;
                    comment_detail_listview.get_adapter().insert(viewModel, position + 1);
                } else {
                    // 向上查找所属的一级评论
                    while (position > 0) {
                        // Walks up from position until a first-level cell is found. Example:
                        // replying to row 5 whose parent is at row 3 checks 5 and 4, then breaks
                        // at 3, so the new row goes in at 4. Row 0 is never tested; if nothing
                        // matches, the loop stops at 0 and the reply lands at index 1.
                        if (comment_detail_listview
                                .get_adapter()
                                .getViewType(position) == NewsXjCommentCell.cellID) {
                            break;
                        }
                        position--;
                    }
                    // Only reachable when a negative position was passed in; clamping to 0 makes
                    // the insert use index 1.
                    if (position < 0) {
                        position = 0;
                    }

                    NewsXJCommentLevelModel model = new NewsXJCommentLevelModel();
                    model.ParseJSONObject(dataJSON);

                    TKViewModel viewModel = new TKViewModel(model);
                    viewModel.viewType = NewsXJCommentLevelCell.cellID;
                    comment_detail_listview.get_adapter().insert(viewModel, position + 1);
                }
            }
        } catch (JSONException e) {
        }

        // Runs even when the JSON failed to parse, because the catch swallows the exception; in
        // that case nothing was inserted.
        comment_detail_listview.get_adapter().notifyDataSetChanged();
    }

    /**
     * Remembers the replied-to user name, hands the comment id, name and list position to the
     * input bar, then opens it for a reply.
     */
    @Override
    public void comment(String user_name, String id, int position) {

        this.puserName = user_name;

        comment_detail_comment_edittext.setPid(id, user_name, position);
        comment_detail_comment_edittext.commentOther();
    }

    
    
}
