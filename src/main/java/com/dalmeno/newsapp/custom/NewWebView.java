/*
 * A WebView that enables JavaScript and DOM storage, blocks mixed content, and decides for each
 * gesture whether its parent may intercept touches. While the page can still scroll, it asks the
 * parent not to intercept. Once onOverScrolled finds the top or bottom edge, the request is lifted
 * so an enclosing scroll container can take the gesture. The three overrides share the
 * enableScroll, isOnTop and isOnBottom flags.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NewWebView extends WebView {
    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    private Boolean enableScroll = true;
    private Boolean isOnTop = true;
    private Boolean isOnBottom = false;
    private OnScrollChangeListener mOnScrollChangeListener;
    public NewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);//    启用支持JavaScript
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//    https 页面不加载 http 内容
        getSettings().setDomStorageEnabled(true);//    启用 H5 的 DOM 存储
        setScrollBarSize(0);
    }
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("NA_A", "action " + event.getAction());
        // Each new gesture starts by keeping the touch inside the page; onOverScrolled may turn
        // this off mid-gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            enableScroll = true;
        }
        if (isOnTop && isOnBottom) {
            enableScroll = false;
        }
        if (this.getParent() !=null) {
            this.getParent().requestDisallowInterceptTouchEvent(enableScroll);
        }
        return super.onTouchEvent(event);
    }
    @Override
    protected void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
        // For example, t = 0 with clampedY true counts as top only, because top takes precedence.
        // t = 800 with clampedY true counts as bottom. Either case sets enableScroll to false.
        isOnTop = t == 0 ? true : false;
        isOnBottom = clampedY;
        if (isOnTop) {
            isOnBottom = false;
        }
        // 到达顶部或底部时交给父视图处理滑动
        if (isOnTop == false && isOnBottom == false) {
            enableScroll = true;
        } else {
            enableScroll = false;
        }
        super.onOverScrolled(l, t, clampedX, clampedY);
    }
    @Override

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scrolling down while not at the bottom, or up while not at the top, hands the gesture
        // back to the page.
        if (t > oldt && isOnBottom == false) enableScroll = true;
        if (t < oldt && isOnTop == false) enableScroll = true;
        if (this.getParent() !=null) {
            this.getParent().requestDisallowInterceptTouchEvent(enableScroll);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
