/*
 * Shows one video news item: it plays the video named in the launch intent, lists its comments,
 * and fills in the title, author, read count and source from a server call. onCreate reads
 * news_id, video_url and video_image. initView then wires the views, starts the comment list and
 * the metadata fetch, sets up the player and decides on autoplay from the DataHub settings. The
 * callback in getVideoComment stores the metadata in the public string fields; the author icon,
 * the drop-down menu and the comment bar read these later, so they act on empty strings until the
 * reply arrives. The activity is the player's StartVideoListener, so start-button taps come back
 * to startVideo, which applies the same local-file or Wi-Fi rule before playing.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.StartVideoListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.activity.ReportActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends Activity implements StartVideoListener {

    private Context mContext;
    private Activity mActivity;
    public String news_id = "";
    public String video_url = "";
    public String video_image = "";
    private CommentAreaView video_detail_CommentArea;
    private VideoPlayerStandard video_detail_player;
    private ImageView video_detail_back;
    private VideoCommentListView video_detail_comment_listview;
    private ImageView video_detail_Menu;
    private TextView video_detail_title;
    private TextView video_detail_duration;
    private TextView video_detail_num;
    private TextView video_detail_from_url;
    private CircleImageView video_detail_user_icon;
    private TextView video_detail_username;
    private TextView video_detail_status;
    private ImageView video_detail_num_icon;
    private ImageView video_detail_from_url_icon;

    private NewsModel newsModel = new NewsModel();

    /**
     * A second, separate inflation of the same layout, not the view hierarchy on screen; it is
     * only handed to the comment area.
     */
    public View MainView = null;


    public String shareUrl = "";//分享链接
    public String title = "";//文章标题
    public String content = "";//文章内容简介
    public String video_duration = "";//视频时长
    public String read_count = "";//阅读量
    /**
     * Filled from the server key "slstr", not from a key of the same name.
     */
    public String created_time = "";//创建时间
    public String collect_status = "";//是否收藏
    public String comment_count = "";//评论数量
    public String share_url = "";//分享链接
    public String from_url = "";//原文链接
    public String user_name = "";//作者
    public String user_id = "";//作者ID
    public String user_avatar = "";//用户头像
    public String domain = "";//来源
    public String nocomm = "";//评论开关

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_layout);
        // getStringExtra returns null when an extra is absent, which replaces the "" defaults for
        // news_id, video_url and video_image.
        news_id = getIntent().getStringExtra("news_id");
        video_url = getIntent().getStringExtra("video_url");
        video_image = getIntent().getStringExtra("video_image");
        mContext = this;
        mActivity = this;
        MainView = LinearLayout.inflate(mContext, R.layout.video_detail_layout, null);
        initView();

    }

    /**
     * Also rerun by the menu's refresh item, so each step here must tolerate repeating: views are
     * looked up again, the comment list is reinitialised, the metadata is refetched, the listeners
     * are replaced, and the player is set up again and may autostart again.
     */
    public void initView() {

        video_detail_back = findViewById(R.id.video_detail_back);
        video_detail_player = findViewById(R.id.video_detail_player);
        video_detail_comment_listview = findViewById(R.id.video_detail_comment_listview);
        video_detail_Menu = findViewById(R.id.video_detail_Menu);
        video_detail_title = findViewById(R.id.video_detail_title);
        video_detail_duration = findViewById(R.id.video_detail_duration);
        video_detail_num = findViewById(R.id.video_detail_num);
        video_detail_from_url = findViewById(R.id.video_detail_from_url);
        video_detail_user_icon = findViewById(R.id.video_detail_user_icon);
        video_detail_username = findViewById(R.id.video_detail_username);
        video_detail_status = findViewById(R.id.video_detail_status);
        video_detail_num_icon = findViewById(R.id.video_detail_num_icon);
        video_detail_from_url_icon = findViewById(R.id.video_detail_from_url_icon);

        video_detail_comment_listview.setNews_id(news_id);
        video_detail_comment_listview.setLayoutManager(new LinearLayoutManager(mContext));
        video_detail_comment_listview.initData();

        video_detail_CommentArea = findViewById(R.id.video_detail_CommentArea);
        video_detail_CommentArea.setNews_id(news_id);
        video_detail_CommentArea.setMainView(MainView);

        // Until this reply arrives, user_id, from_url, collect_status and the other metadata
        // fields remain empty strings.
        getVideoComment();

        video_detail_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopu(video_detail_Menu);
            }
        });

        video_detail_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user_id is filled only by getVideoComment, so taps before the reply arrives, or
                // after a failed fetch, do nothing.
                if (!user_id.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("user_id", user_id);
                    intent.setClass(mContext, PlayerDetailActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });

        // setUp runs before the thumbnail load and the autoplay check, because that check reads
        // the data source the player now holds.
        video_detail_player.setUp(video_url, VideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
        Glide.with(mContext).load(video_image).into(video_detail_player.thumbImageView);
        // Start-button taps on the player are routed to startVideo below.
        video_detail_player.setStartVideoListener(this);
        //wifi状态下,立即播放
        if (!DataHub.Instance().auto_play.equals("0")) {
            //随系统设定播放视频
            if (DataHub.Instance().auto_play.equals("1")) {
                //本地视频 直接播放
                if (JZUtils.getCurrentFromDataSource(video_detail_player.dataSourceObjects, video_detail_player.currentUrlMapIndex).toString().startsWith("file") ||
                        JZUtils.getCurrentFromDataSource(video_detail_player.dataSourceObjects, video_detail_player.currentUrlMapIndex).toString().startsWith("/") ||
                        JZUtils.isWifiConnected(mContext)) {
                    // An auto_play value of "0" skips autoplay. "1" plays only when the source
                    // starts with "file" or "/" (local), when Wi-Fi is connected, or once
                    // WIFI_TIP_DIALOG_SHOWED is set. Any other value, e.g. "2", plays on any
                    // network. Each start also sends ON_CLICK_START_ICON, as a user tap would.
                    video_detail_player.startVideo();
                    video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
                } else if (VideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED) {
                    //非wifi下 ,点击了无wifi提示对话框 ,继续播放视频
                    video_detail_player.startVideo();
                    video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
                }
            } else {
                video_detail_player.startVideo();
                video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
            }

        }

        video_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Releasing before finish stops playback at once; onDestroy releases the player
                // again later.
                if (video_detail_player != null) {
                    video_detail_player.release();
                }
                mActivity.finish();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a playing video is paused; JZMediaManager.pause stops the media, and onStatePause
        // brings this player's controls into line.
        if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_PLAYING) {
            JZMediaManager.pause();
            video_detail_player.onStatePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Any video in the PAUSE state is resumed, including one the user paused before leaving,
        // because the state alone does not record why it paused.
        if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_PAUSE) {
            JZMediaManager.start();
            video_detail_player.onStatePlaying();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_detail_player.release();
    }

    @Override
    public void startVideo() {

        // With no data source list, or no current entry in it, there is nothing to play, so the
        // toast is shown and no state changes.
        if (video_detail_player.dataSourceObjects == null || JZUtils.getCurrentFromDataSource(video_detail_player.dataSourceObjects, video_detail_player.currentUrlMapIndex) == null) {
            Toast.makeText(mContext, "当前播放地址无效！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Taps act by state: NORMAL starts (subject to the network rule), PLAYING pauses, PAUSE
        // resumes, AUTO_COMPLETE replays, and any other state is ignored.
        if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_NORMAL) {
            //本地视频 直接播放
            if (JZUtils.getCurrentFromDataSource(video_detail_player.dataSourceObjects, video_detail_player.currentUrlMapIndex).toString().startsWith("file") ||
                    JZUtils.getCurrentFromDataSource(video_detail_player.dataSourceObjects, video_detail_player.currentUrlMapIndex).toString().startsWith("/") ||
                    JZUtils.isWifiConnected(mContext)) {
                video_detail_player.startVideo();
                video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
            } else if (!VideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED) {
                //非wifi下 ,判断用户设置,是否提醒
                if (DataHub.Instance().getPlay_notice().equals("0")) {
                    // A play_notice value of "0" means warn before using mobile data: the dialog
                    // appears and only its continue button starts playback, while exit just closes
                    // it. Any other value starts at once. The dialog is reached only while
                    // WIFI_TIP_DIALOG_SHOWED is false.
                    final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext).backgroundColor(Color.WHITE).customView(R.layout.nowifi_video_notice_layout, false).show();
                    Button nowifi_video_notice_continue = materialDialog.findViewById(R.id.nowifi_video_notice_continue);
                    Button nowifi_video_notice_exit = materialDialog.findViewById(R.id.nowifi_video_notice_exit);

                    nowifi_video_notice_continue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                            // The continue button starts playback without the ON_CLICK_START_ICON
                            // event that the other start paths send.
                            video_detail_player.startVideo();
                        }
                    });
                    nowifi_video_notice_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                        }
                    });
                } else {
                    video_detail_player.startVideo();
                    video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
                }
            } else {
                // Once WIFI_TIP_DIALOG_SHOWED is true, playback off Wi-Fi starts with no dialog.
                video_detail_player.startVideo();
                video_detail_player.onEvent(JZUserAction.ON_CLICK_START_ICON);
            }
        } else if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_PLAYING) {
            // The pause and resume branches use the same order: report the user action, change the
            // media state, then update the player's controls.
            video_detail_player.onEvent(JZUserAction.ON_CLICK_PAUSE);
            JZMediaManager.pause();
            video_detail_player.onStatePause();
        } else if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_PAUSE) {
            video_detail_player.onEvent(JZUserAction.ON_CLICK_RESUME);
            JZMediaManager.start();
            video_detail_player.onStatePlaying();
        } else if (video_detail_player.currentState == VideoPlayerStandard.CURRENT_STATE_AUTO_COMPLETE) {
            // After completion the event goes first, then startVideo plays the same source again.
            video_detail_player.onEvent(JZUserAction.ON_CLICK_START_AUTO_COMPLETE);
            video_detail_player.startVideo();
        }

    }

    /**
     * 获取视频评论列表
     */
    public void getVideoComment() {
        // Requests page 1 with 10 items but reads only the "data" object for metadata; the comment
        // rows come from the list view's own initData. The array callback and onFailed are empty,
        // so on failure the views keep their layout defaults.
        DataHub.Instance().GetNewsCommentList(mContext, 1, news_id, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject object) {
                try {
                    // getString throws on any missing key, and the empty catch stops there. For
                    // example, a reply without "nocomm" leaves user_avatar, domain and title
                    // unset, and no view text is written.
                    JSONObject data = object.getJSONObject("data");
                    video_duration = data.getString("video_duration");
                    read_count = data.getString("read_count");
                    created_time = data.getString("slstr");
                    collect_status = data.getString("collect_status");
                    comment_count = data.getString("comment_count");
                    share_url = data.getString("share_url");
                    from_url = data.getString("from_url");
                    user_name = data.getString("user_name");
                    user_id = data.getString("user_id");
                    nocomm = data.getString("nocomm");
                    user_avatar = data.getString("user_avatar");
                    domain = data.getString("domain");
                    title = data.getString("title");
                    NewsApi.getInstance(mContext).setNetIcon(mContext, user_avatar, video_detail_user_icon);
                    video_detail_username.setText(user_name);
                    video_detail_title.setText(title);
                    video_detail_duration.setText(video_duration);
                    video_detail_num.setText(read_count);
                    video_detail_status.setText(created_time);
                    video_detail_from_url.setText(domain);
                    // An empty domain hides the source text and its icon; nothing here makes them
                    // visible again, even if a refresh later returns a domain.
                    if (domain.equals("")) {
                        video_detail_from_url.setVisibility(View.GONE);
                        video_detail_from_url_icon.setVisibility(View.GONE);
                    }
                    video_detail_CommentArea.setIs_collect(collect_status);
                    video_detail_CommentArea.setShareUrl(share_url);
                    video_detail_CommentArea.setTitle(title);
                    // The title is also passed as the content summary; the menu's comment item
                    // does the same.
                    video_detail_CommentArea.setContent(title);
                    video_detail_CommentArea.setCommentCount(comment_count);
                    video_detail_CommentArea.setNocomm(nocomm);

                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onSuccess(JSONArray value) {

            }

            @Override
            public void onFailed(String result) {
            }
        });
    }

    /**
     * The menu is rebuilt on every tap, so whether the browser item appears depends on from_url at
     * that moment: before the metadata arrives there are only three items.
     */
    private void ShowPopu(View view) {
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);//显示条目图标
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                // Positions follow the order in getIconMenuList: 0 refresh, 1 report, 2 comment.
                // The else branch is reached only at position 3, which exists only when from_url
                // is non-empty, so Uri.parse never gets an empty string here.
                if (position == 0) {
                    initView();
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ReportActivity.class);
                    intent.putExtra("news_id", news_id);
                    mContext.startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("news_id", news_id);
                    // The comment screen receives the metadata strings as they stand, which are
                    // empty if the fetch has not yet returned.
                    intent.putExtra("collect_status", collect_status);
                    intent.putExtra("shareUrl", share_url);
                    intent.putExtra("title", title);
                    intent.putExtra("content", title);
                    intent.putExtra("nocomm", nocomm);
                    intent.setClass(mContext, NewsCommentActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(from_url));//Url 就是你要打开的网址
                    intent.setAction(Intent.ACTION_VIEW);
                    mContext.startActivity(intent);
                }

            }
        });

        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    /**
     * 获取带图标的菜单
     */
    private List<MenuItem> getIconMenuList() {
        // List order alone decides the positions handled in ShowPopu; the numeric ids passed here
        // are not read there.
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(R.mipmap.refresh, 1, "刷新"));
        menuItems.add(new MenuItem(R.mipmap.report, 2, "举报"));
        menuItems.add(new MenuItem(R.mipmap.comment, 3, "我要吐槽"));
        if (!from_url.equals("")) {
            menuItems.add(new MenuItem(R.mipmap.sarfi, 3, "用浏览器打开"));
        }

        return menuItems;
    }

    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume, so analytics sees each visible period of
        // the activity.
        MobclickAgent.onPause(this);
    }
}
