/*
 * Shares touch gestures between this WebView and the scrolling container two levels up. A
 * one-finger press claims the gesture, a move hands it back once the page has clamped
 * horizontally, and multi-finger gestures stay with the WebView.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;

public class CustomWebView extends WebView {

    /**
     * Set by onOverScrolled; true when the last horizontal scroll hit an edge.
     */
    private boolean isScrollX = false;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = MotionEventCompat.getPointerCount(event);
        switch (pointerCount) {

            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Reset on each new press so an edge hit from the previous gesture cannot
                        // release the first move. getParent().getParent() needs two ancestor
                        // levels.
                        isScrollX = false;
                        getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Let the grandparent take over once the page has hit its horizontal edge
                        getParent().getParent().requestDisallowInterceptTouchEvent(!isScrollX);
                        break;

                    default:

                        // Up, cancel and other actions release the grandparent.
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;

            default:

                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;

        }
        return super.onTouchEvent(event);

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Read by the next ACTION_MOVE in onTouchEvent.
        isScrollX = clampedX;

    }
}
