/*
 * An item decoration for RecyclerViews laid out by a StaggeredGridLayoutManager. It gives every
 * item leftRight spacing on the sides across the scroll direction and topBottom spacing on the
 * leading edge. The last item also gets a closing gap on its trailing edge along the scroll
 * direction.
 */
package com.dalmeno.newsapp.custom;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int leftRight,int topBottom) {
        this.leftRight=leftRight;
        this.topBottom=topBottom;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast ties this decoration to StaggeredGridLayoutManager; any other layout manager
        // makes it throw ClassCastException.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();

        if (orientation == StaggeredGridLayoutManager.VERTICAL) {
            //瀑布流垂直滚动

            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = topBottom;//使列表划过屏幕时底部有一个空隙
            }
            //仅设置了上下左右距离
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;

        } else {

            //瀑布流水平滚动
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = leftRight;//使列表划过屏幕时右侧有一个空隙
            }
            //仅设置了上下左右距离
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }

    }
}
