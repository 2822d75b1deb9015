/*
 * Lets a caller fix the VideoView's measured size, overriding the parent's constraints, and falls
 * back to VideoView's own measuring until both sizes are set.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可指定尺寸的VideoView：setMeasure 之后按给定宽高测量（登录页背景视频铺满屏幕高度）
 */

public class CustomVideoView extends VideoView {
    private int measureWidth = 0;
    private int measureHeight = 0;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The values are read at the next measure pass; nothing here asks for one.
     */
    public void setMeasure(int width, int height) {
        measureWidth = width;
        measureHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both must be positive: setMeasure(1080, 0) is ignored and the normal VideoView sizing
        // applies.
        if (measureWidth > 0 && measureHeight > 0) {
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
