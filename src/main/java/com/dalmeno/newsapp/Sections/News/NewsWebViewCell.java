/*
 * Shows a news item's source page in a NewWebView inside a list row and reports loading progress
 * to the rest of the app. setData pulls content and from_url out of the item's JSON, loads
 * from_url, and exposes an AndroidtoJs bridge to the page under the name "android". Its clients
 * keep navigation on from_url's host and send links to other hosts to an external app. Progress
 * and completion are posted on the default EventBus as NewsMetaChangedMessage objects for
 * subscribers elsewhere to act on. The comment and login listeners must be set through the setters
 * before setData, because the bridge is built from their values at bind time.
 */
package com.dalmeno.newsapp.Sections.News;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.custom.AndroidtoJs;
import com.dalmeno.newsapp.custom.NewWebView;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsWebViewCell extends BaseViewHolder<TKViewModel> {

    public NewWebView news_webiew_cell_webview;
    public static int cellID = 0x1172;
    public AndroidtoJs.CommentInterface commentInterface;
    public AndroidtoJs.LoginSuccListener loginSuccListener;
    /**
     * Both fields keep their values across binds. If parsing in setData fails, they still hold
     * whatever the last successful parse wrote, or "" if none has succeeded.
     */
    public String content = "";
    public String from_url = "";

    public NewsWebViewCell(ViewGroup parent) {
        super(parent, R.layout.news_webview_cell);
    }


    public AndroidtoJs.CommentInterface getCommentInterface() {
        return commentInterface;
    }

    public void setCommentInterface(AndroidtoJs.CommentInterface commentInterface) {
        this.commentInterface = commentInterface;
    }

    public AndroidtoJs.LoginSuccListener getLoginSuccListener() {
        return loginSuccListener;
    }

    public void setLoginSuccListener(AndroidtoJs.LoginSuccListener loginSuccListener) {
        this.loginSuccListener = loginSuccListener;
    }

    @Override
    public void setData(TKViewModel model) {
        super.setData(model);
        try {
            // Expects the data's toString to be JSON with a "data" object holding the "content"
            // and "from_url" strings. A missing key throws JSONException and stops parsing at that
            // point, so content may be updated while from_url is not.
            JSONObject jsonObject = new JSONObject(model.getData().toString());
            JSONObject data = jsonObject.getJSONObject("data");
            content = data.getString("content");
            from_url = data.getString("from_url");
        } catch (JSONException e) {

        }

        news_webiew_cell_webview = itemView.findViewById(R.id.news_webiew_cell_webview);


        news_webiew_cell_webview.loadUrl(from_url);


        // The bridge captures the comment and login listeners as they are now, so setting them
        // later does not reach this bind's bridge.
        news_webiew_cell_webview.addJavascriptInterface(new AndroidtoJs(getContext(), commentInterface, loginSuccListener), "android");

        news_webiew_cell_webview.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

                // Once the page reports reaching its end, the vertical scrollbar is turned off.
                news_webiew_cell_webview.setVerticalScrollBarEnabled(false);

            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });


        news_webiew_cell_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // 别的站点的页面用浏览器打开，拿不到 window.android
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(from_url).getHost())) {
                    // For a link on the same host as from_url, the page loads in place.
                    // TextUtils.equals also counts two null hosts as equal.
                    view.loadUrl(url);
                } else {
                    try {
                        // A link to another host goes to whatever app handles ACTION_VIEW for it.
                        // If no such app exists, the exception is caught and the tap does nothing.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                // Returning true tells the WebView this method has handled every link, whichever
                // branch ran above.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public void onPageFinished(final WebView view, final String url) {
                //加载页面完毕，去除加载进度条
                NewsMetaChangedMessage message = new NewsMetaChangedMessage("",100,"","",0);
                message.isFinishLoading = true;
                message.setFinishLoadingChanged();
                EventBus.getDefault().post(message);
            }

            //设置错误页面
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                final int statusCode = errorResponse.getStatusCode();
                // Only a 404 or 500 on the main page swaps it for a blank page. Failing
                // sub-resources such as images leave the page as it is.
                if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
                    view.loadUrl("about:blank"); // 避免出现默认的错误界面
                }

            }
        });
        //加载进度条

        news_webiew_cell_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 100 is posted as a finished message, so subscribers can get a
                // completion message both here and from onPageFinished and must handle receiving
                // it twice. Any lower value is posted as a plain progress change.
                if (newProgress == 100) {
                    NewsMetaChangedMessage message = new NewsMetaChangedMessage("",newProgress,"","",0);
                    message.isFinishLoading = true;
                    message.setFinishLoadingChanged();
                    EventBus.getDefault().post(message);
                } else {
                    NewsMetaChangedMessage message = new NewsMetaChangedMessage("",newProgress,"","",0);
                    message.setProgressChanged();
                    EventBus.getDefault().post(message);
                }
            }
        });

        //调用JS
        news_webiew_cell_webview.evaluateJavascript("javascript:callJS()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //这里的value是call JS里的return值,也就是JS返回的值
            }
        });
    }
}
