/*
 * Shows one news article. onCreate reads the news id from the launching intent, binds the views
 * and calls getNewsInfo. Its DataHub callback stores the article fields, hands them to the comment
 * area, then runs initWebView to load either the returned HTML or the source URL. The WebView
 * exposes an AndroidtoJs bridge named "android", whose callbacks come back here as addComment and
 * loginSucc; loginSucc fetches the article again. Loading progress comes from the WebView clients
 * and from NewsMetaChangedMessage events received over EventBus while the window is attached.
 */
package com.dalmeno.newsapp.Sections.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.activity.ReportActivity;
import com.dalmeno.newsapp.custom.AndroidtoJs;
import com.dalmeno.newsapp.custom.NewWebView;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, JS comment and login callback, and comment-area success
 * listener, so every one of those callbacks reads and writes this instance's fields.
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener
        , AndroidtoJs.CommentInterface
        , CommentAreaView.CommentSuccListener
        , AndroidtoJs.LoginSuccListener {
    public Context mContext;
    public Activity mActivity;
    public static final int IMAGE_SIZE = 32768;
    public NewWebView NewsDetailActivity_webview;
    public AndroidtoJs.CommentInterface commentInterface;
    public AndroidtoJs.LoginSuccListener loginSuccListener;
    public CommentAreaView NewsDetailActivity_CommentArea;
    public TextView NewsDetailActivity_Title;
    private ImageButton NewsDetailActivity_Menu;
    public ProgressBar NewsDetailActivity_loading_progress;
    /**
     * Taken from the intent extra and used for the fetch, the analytics event, the comment area
     * and the report and comment screens.
     */
    public String news_id = "";
    public String url = "";
    public View mainView;
    /**
     * These fields are filled by getNewsInfo from the fetched data. They are passed to the comment
     * area and, from the menu, to NewsCommentActivity.
     */
    public String shareUrl = "";
    public String title = "";
    public String content = "";
    public String image = "";
    public String nocomm = "";
    public String collect_status = "";
    /**
     * Source page address, empty until a fetch succeeds. Its value decides whether the menu gets
     * its browser entry, and its host is what in-page links are compared against.
     */
    private String fromUrl = "";
    /**
     * Article HTML from the fetch; when non-empty it is loaded in place of fromUrl.
     */
    private String webContent = "";
    /**
     * Tracks EventBus registration so that attach and detach stay paired.
     */
    public boolean eventRegisted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        mContext = this;
        mActivity = this;
        commentInterface = this;
        loginSuccListener = this;
        getWindow().setNavigationBarColor(Color.BLACK);

        // A second, detached inflation of the same layout, separate from the content view set
        // above; it is only handed to the comment area through setMainView.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.activity_news_detail, null);

        news_id = getIntent().getStringExtra("news_id");

        NewsDetailActivity_webview = findViewById(R.id.NewsDetailActivity_webview);
        NewsDetailActivity_CommentArea = findViewById(R.id.NewsDetailActivity_CommentArea);
        NewsDetailActivity_Menu = findViewById(R.id.NewsDetailActivity_Menu);
        NewsDetailActivity_Title = findViewById(R.id.NewsDetailActivity_Title);
        NewsDetailActivity_loading_progress = findViewById(R.id.NewsDetailActivity_loading_progress);

        // The comment area gets the id now; the rest of its fields only arrive after the fetch
        // succeeds.
        NewsDetailActivity_CommentArea.setNews_id(news_id);
        NewsDetailActivity_CommentArea.setSuccListener(this);
        getNewsInfo();

        findViewById(R.id.NewsDetailActivity_Back).setOnClickListener(this);
        findViewById(R.id.NewsDetailActivity_Menu).setOnClickListener(this);

        // Records a "news" analytics event keyed by the article id.
        HashMap<String, String> map = new HashMap<>();
        map.put("news_id", news_id);
        MobclickAgent.onEvent(mContext, "news", map);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NewsDetailActivity_Back) {
            mActivity.finish();
        }
        if (v.getId() == R.id.NewsDetailActivity_Menu) {
            ShowPopu(NewsDetailActivity_Menu);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps this instance from being registered twice, which EventBus rejects.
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
     * Runs on the main thread because it touches views. A finish flag reveals the WebView one
     * second later. A progress value of 100 hides the bar, and any other value shows it at that
     * value. Example: Progress 40 shows the bar at 40, and a later 100 hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage changedMessage) {
        if (changedMessage.getFinishLoadingChanged()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NewsDetailActivity_loading_progress.setVisibility(View.GONE);
                    NewsDetailActivity_webview.setVisibility(View.VISIBLE);
                }
            }, 1000);//1秒后执行Runnable中的run方法
        }
        if (changedMessage.getProgressChanged()) {
            NewsDetailActivity_loading_progress.setVisibility(View.VISIBLE);
            NewsDetailActivity_loading_progress.setProgress(changedMessage.Progress);
            if (changedMessage.Progress == 100) {
                NewsDetailActivity_loading_progress.setVisibility(View.GONE);
            } else {
                NewsDetailActivity_loading_progress.setVisibility(View.VISIBLE);
                NewsDetailActivity_loading_progress.setProgress(changedMessage.Progress);
            }
        }
    }

    /**
     * Called on every successful fetch, so a refresh or a login reloads the page and re-attaches
     * the bridge and clients each time. Empty content means the article is loaded from fromUrl;
     * otherwise the HTML is loaded with an empty base URL.
     */
    public void initWebView() {
        if (webContent.equals("")) {
            NewsDetailActivity_webview.loadUrl(fromUrl);
        } else {
            NewsDetailActivity_webview.loadDataWithBaseURL("", webContent, "text/html", "UTF-8", "");
        }
        // Pages reach the comment and login callbacks through window.android.
        NewsDetailActivity_webview.addJavascriptInterface(new AndroidtoJs(mContext, commentInterface, loginSuccListener), "android");
        WebSettings settings = NewsDetailActivity_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Reaching the bottom of the page hides the vertical scrollbar; the top and scroll
        // callbacks do nothing.
        NewsDetailActivity_webview.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                NewsDetailActivity_webview.setVerticalScrollBarEnabled(false);
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }
        });
        //WebView加载web资源
        NewsDetailActivity_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The link becomes an Intent with BROWSABLE added and its component and
                    // selector cleared, so only activities that accept browsable links and that
                    // the package manager finds get started. The link is consumed even when
                    // nothing matches.
                    if (url.startsWith("intent://")) {
                        // 得到intent协议内容

                        try {
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);

                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            List<ResolveInfo> resolves = mContext
                                    .getPackageManager().queryIntentActivities(
                                            intent, 0);
                            if (resolves.size() > 0) {
                                startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                        }
                    }
                    if (!url.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "您所打开的第三方App未安装！", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    // 别的站点的页面用浏览器打开，拿不到 window.android
                    if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(fromUrl).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                } catch (Exception e) {
                }
                // Same-host http links, and any link whose handling threw, reach the default,
                // which lets the WebView load the page itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar and shows the WebView one second after the page finishes;
                // onProgressChanged below never hides the bar, so this is where the client does
                // it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        NewsDetailActivity_loading_progress.setVisibility(View.GONE);
                        NewsDetailActivity_webview.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorResponse.getStatusCode();
            }
        });
        NewsDetailActivity_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 show and advance the bar; completion is left to onPageFinished.
                if (newProgress != 100) {
                    NewsDetailActivity_loading_progress.setVisibility(View.VISIBLE);
                    NewsDetailActivity_loading_progress.setProgress(newProgress);
                }
            }
        });

        // Calls the page's callJS function; the returned value is ignored.
        NewsDetailActivity_webview.evaluateJavascript("javascript:callJS()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    /**
     * Any missing key, or an images field that is not an array string, throws JSONException. That
     * skips the remaining setters and initWebView, so the page stays unloaded. A failed request
     * does nothing.
     */
    public void getNewsInfo() {
        DataHub.Instance().GetNewsInfo(mContext, news_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                JSONObject data;
                try {
                    data = jsonObject.getJSONObject("data");
                    data.getString("id");
                    fromUrl = data.getString("from_url");
                    webContent = data.getString("content");
                    String commentCount = data.getString("comment_count");
                    NewsDetailActivity_CommentArea.setCommentCount(commentCount);
                    collect_status = data.getString("collect_status");
                    NewsDetailActivity_CommentArea.setIs_collect(collect_status);
                    shareUrl = data.getString("share_url");
                    title = data.getString("title");
                    content = data.getString("abstract");
                    nocomm = data.getString("nocomm");
                    // images holds a JSON array in string form. Its first entry is used, falling
                    // back to bigimage when the array is empty. Example: ["a","b"] gives a, and []
                    // gives bigimage.
                    image = data.getString("images");
                    JSONArray array = new JSONArray(image);
                    if (array.length() != 0) {
                        image = array.getString(0);
                    } else {
                        image = "";
                    }

                    if (image.equals("")) {
                        image = data.getString("bigimage");
                    }
                    NewsDetailActivity_CommentArea.setImage(image);
                    NewsDetailActivity_CommentArea.setShareUrl(shareUrl);
                    NewsDetailActivity_CommentArea.setContent(content);
                    NewsDetailActivity_CommentArea.setTitle(title);
                    NewsDetailActivity_CommentArea.setMainView(mainView);
                    NewsDetailActivity_CommentArea.setNocomm(nocomm);
                    // Loading starts only after every field is set, so fromUrl is ready for the
                    // host check in shouldOverrideUrlLoading.
                    initWebView();
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailed(String aFailedMsg) {

            }
        });
    }

    @Override
    public void addComment(String target_id, String reply_id, String reply_user_name) {
        NewsDetailActivity_CommentArea.setPid(reply_id);
        NewsDetailActivity_CommentArea.setPuser_name(reply_user_name);
        NewsDetailActivity_CommentArea.AddComment();
    }

    @Override
    public void success() {
        refreshComment();
    }

    public void refreshComment() {

    }

    @Override
    public void loginSucc() {
        getNewsInfo();
    }

    /**
     * Builds the drop-down menu anchored to the menu button and fills it from getIconMenuList.
     */
    private void ShowPopu(View view) {
        DropPopMenu dpm = new DropPopMenu(this);
        //设置三角高亮按钮背景色
        dpm.setTriangleIndicatorViewColor(Color.WHITE);
        //设置背景
        dpm.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        //设置字体颜色
        dpm.setItemTextColor(Color.BLACK);
        //显示Icon
        dpm.setIsShowIcon(true);
        //设置监听
        dpm.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem item) {
                // Positions follow the order in which getIconMenuList adds items. 0 hides the
                // WebView and refetches, 1 opens the report screen, and 2 opens
                // NewsCommentActivity with the article fields. Anything else is the browser entry,
                // which only exists when fromUrl is non-empty.
                if (position == 0) {
                    NewsDetailActivity_webview.setVisibility(View.INVISIBLE);
                    getNewsInfo();
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ReportActivity.class);
                    intent.putExtra("news_id", news_id);
                    mContext.startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("news_id", news_id);
                    intent.putExtra("collect_status", collect_status);
                    intent.putExtra("shareUrl", shareUrl);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("nocomm", nocomm);
                    intent.setClass(mContext, NewsCommentActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(fromUrl));
                    intent.setAction("android.intent.action.VIEW");
                    mContext.startActivity(intent);
                }
            }
        });
        //设置菜单
        dpm.setMenuList(getIconMenuList());
        //显示
        dpm.show(view);
    }



    /**
     * The first three items are always present; the fourth is added only once a fetch has set a
     * non-empty fromUrl.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.mipmap.refresh, 1, "刷新"));
        list.add(new MenuItem(R.mipmap.report, 2, "举报"));
        list.add(new MenuItem(R.mipmap.comment, 3, "我要吐槽"));
        if (!fromUrl.equals("")) {
            list.add(new MenuItem(R.mipmap.sarfi, 3, "用浏览器打开"));
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below, this marks the span of this screen for the analytics
        // agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
