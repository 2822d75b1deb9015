/*
 * Shows a news video's source page in a web view, with a comment bar and a drop-down action menu.
 * onCreate reads the news id and source URL from the intent, configures the WebView, attaches
 * listeners and clients in initView, then asks DataHub for the item's details. The success
 * callback fills the fields shared with the menu and the comment area, and only then loads fromUrl
 * into the web view. The progress bar is shown while loading and is swapped for the web view one
 * second after the page finishes.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.activity.ReportActivity;
import com.dalmeno.newsapp.custom.NewWebView;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFromDetailActivity extends Activity{
    /**
     * Both point at this activity once onCreate runs, and the anonymous listeners use them as
     * their context.
     */
    private Activity mActivity;
    private Context mContext;
    private NewWebView webview;
    private ImageView back;
    private ImageButton menu;
    private String news_id="";
    /**
     * Starts as the "from_url" extra and is replaced by the response's from_url. getIconMenuList
     * calls equals on it, so it must be non-null whenever the menu is opened. When non-empty it
     * adds the browser entry, which opens this URL.
     */
    private String fromUrl="";
    private ProgressBar loading;
    private CommentAreaView commentAreaView ;
    /**
     * These stay empty until getNewsInfo succeeds. Until then the comment-screen menu entry
     * forwards empty strings.
     */
    private String collect_status="";
    private  String shareUrl="";
    private  String title = "";
    private  String content ="";
    private  String image ="";
    private  String nocomm ="";
    /**
     * A second inflation of the same layout, separate from the tree that setContentView builds. It
     * is only handed to commentAreaView.setMainView.
     */
    private  View mainView =null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext =this;
        mActivity =this;
        news_id = getIntent().getStringExtra("news_id");
        fromUrl = getIntent().getStringExtra("from_url");
        LayoutInflater inflater=LayoutInflater.from(mContext);
        mainView = inflater.inflate(R.layout.video_from_detail_layout,null);
        setContentView(R.layout.video_from_detail_layout);
        back =(ImageView)findViewById(R.id.NewsFromDetailActivity_Back);
        menu=(ImageButton)findViewById(R.id.NewsFromDetailActivity_Menu);
        loading=(ProgressBar)findViewById(R.id.NewsFromDetailActivity_loading_progress);
        webview=(NewWebView)findViewById(R.id.NewsDetailActivity_webview);
        commentAreaView = (CommentAreaView)findViewById(R.id.NewsFromDetailActivity_CommentArea);
        WebSettings settings= webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        // JavaScript is required for the evaluateJavascript call in onPageFinished to take effect.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_COMPATIBILITY_MODE: 不安全来源的图片、音视频等内容仍可加载，脚本等主动内容会被拦截
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Clients are attached before getNewsInfo, so they are in place by the time its callback
        // calls loadUrl.
        initView();
        getNewsInfo();
    }
    public void initView(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopu(menu);
            }
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the page element with class lite-page-editor. If no element matches,
                // querySelector yields null and the script fails inside the page; the empty
                // callback ignores the result either way.
                webview.evaluateJavascript("document.querySelector('.lite-page-editor').hidden = true", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                // This delayed runnable is the only place the progress bar is hidden, so it stays
                // visible for 1000 ms after each finished page.
                Handler handler = new  Handler();
                Runnable runnable = new  Runnable(){
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        webview.setVisibility(View.VISIBLE);
                    }
                };
                handler.postDelayed(runnable,1000);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("NA_URL",request.getUrl().toString());
                if(request.getUrl().toString().contains("passport")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Progress 100 is deliberately not handled here; onPageFinished hides the bar
                // after its delay.
                if(newProgress!=100){
                    loading.setVisibility(View.VISIBLE);
                    loading.setProgress(newProgress);

                }
            }
        });
    }
    /**
     * Builds a new menu on every tap, so the browser entry reflects the current fromUrl each time.
     */
    private void ShowPopu(View view) {
        DropPopMenu dropPopMenu = new DropPopMenu(this);

        // 设置背景三角形指示条
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);

        // 设置背景样式
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);

        // 设置menu Item 字体颜色值
        dropPopMenu.setItemTextColor(Color.BLACK);

        // 设置是否显示 menu  Item 图标
        dropPopMenu.setIsShowIcon(true);

        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {

                // Dispatches on list position, not MenuItem id. Positions follow getIconMenuList
                // order: 0 refresh, 1 report, 2 comment screen, and the else branch is the browser
                // entry, which exists only when fromUrl is non-empty.
                if(position==0){

                    // Reattaches listeners and installs fresh WebView and Chrome clients before
                    // reloading the current page.
                    initView();
                    webview.reload();

                }else if( position==1){
                    Intent intent   = new Intent();
                    intent.setClass(mContext, ReportActivity.class );
                    intent.putExtra("news_id",news_id);
                    mContext.startActivity(intent);

                }else if(position==2){
                    // Passes the response-derived fields, so before getNewsInfo succeeds the
                    // comment screen receives empty values.
                    Intent intent   = new Intent();
                    intent.putExtra("news_id",news_id);
                    intent.putExtra("collect_status",collect_status);
                    intent.putExtra("shareUrl",shareUrl);
                    intent.putExtra("title",title);
                    intent.putExtra("content",content);
                    intent.putExtra("nocomm",nocomm);
                    intent.setClass(mContext, NewsCommentActivity.class );

                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    // ACTION_VIEW hands the source URL to whichever app on the device handles it.
                    intent.setData(Uri.parse(fromUrl));
                    intent.setAction(Intent.ACTION_VIEW);
                    mContext.startActivity(intent);
                }
            }
        });

        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    /**
     * Asynchronous request. The web view stays blank until onSuccessObj runs, and both onSuccess
     * and onFailed leave the screen unchanged.
     */
    public void getNewsInfo(){
        DataHub.Instance().GetNewsInfo(mContext, this.news_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray list) {

            }

            @Override
            public void onSuccessObj(JSONObject obj) {

                // Keys are read in order. A missing key throws JSONException, which is swallowed,
                // so fields after it keep their old values and loadUrl is never reached.
                try {
                    JSONObject model =obj.getJSONObject("data");
                    Log.d("News_Json",model.toString());
                    // The value is discarded; this line only throws when "id" is absent.
                    model.getString("id");
                    fromUrl = model.getString("from_url");
                    String comment_count = model.getString("comment_count");
                    title= model.getString("title");
                    commentAreaView.setCommentCount(comment_count);
                    collect_status = model.getString("collect_status");
                    commentAreaView.setIs_collect(collect_status);
                    shareUrl= model.getString("share_url");
                    content =model.getString("abstract");
                    nocomm = model.getString("nocomm");
                    commentAreaView.setNews_id(news_id);
                    commentAreaView.setShareUrl(shareUrl);
                    commentAreaView.setContent(content);
                    commentAreaView.setTitle(title);
                    commentAreaView.setNocomm(nocomm);
                    image = model.getString("bigimage");
                    commentAreaView.setImage(image);
                    commentAreaView.setMainView(mainView);
                    Log.d("tags",shareUrl);
                    // Loaded last, so the comment area is fully configured before the page
                    // appears.
                    webview.loadUrl(fromUrl);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });

    }

    /**
     * The three fixed entries are always present, and the browser entry is appended only for a
     * non-empty fromUrl, giving three or four items in the order the click handler's positions
     * assume.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new MenuItem(R.mipmap.refresh, 1, "刷新"));
        menuItemList.add(new MenuItem(R.mipmap.report, 2, "举报"));
        menuItemList.add(new MenuItem(R.mipmap.comment, 3, "我要吐槽"));
        if(!fromUrl.equals("")){
            menuItemList.add(new MenuItem(R.mipmap.sarfi, 3, "用浏览器打开"));
        }

        return menuItemList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session and the WebView are paused here and resumed in onResume, in
        // matching pairs.
        MobclickAgent.onPause(this);
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        webview.onResume();
    }
}
