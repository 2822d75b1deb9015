package com.dalmeno.newsapp.comments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeno.newsapp.BackendRule;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/** Reaches the rows of a comment list as the screen lays them out. */
final class Rows {

    private Rows() {
    }

    /** The row at position, scrolled into view and laid out. */
    static View row(EasyRecyclerView list, int position) {
        RecyclerView rv = list.getRecyclerView();
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper for half a second, time for a request the screen should not have sent. */
    static void settle() {
        final long end = System.currentTimeMillis() + 500;
        BackendRule.waitFor(() -> System.currentTimeMillis() > end);
    }

    static int type(EasyRecyclerView list, int position) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getViewType(position);
    }

    static int count(EasyRecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }
}
