// Stand-in for EasyRecyclerView's SpaceDecoration (com.jude:easyrecyclerview, not served by any
// registry). Written from its one caller: new SpaceDecoration(px), passed to addItemDecoration.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves {@code space} pixels between neighbouring rows (and after the last one). */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
