// Stand-in for EasyRecyclerView (com.jude:easyrecyclerview, not served by any registry). Written
// from the project's callers, on the real androidx RecyclerView and SwipeRefreshLayout: only the
// members they use.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a progress view (shown until the adapter's
 * first data) and an optional empty view (shown while the adapter holds no data).
 */
public class EasyRecyclerView extends FrameLayout {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressView;
    private FrameLayout emptyView;

    public EasyRecyclerView(Context context) {
        super(context);
        build();
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes reach FrameLayout only: unlike the library's EasyRecyclerView, which
        // reads its own XML attributes (the empty and progress layouts, the list's padding), this
        // stub reads none of them. An empty view therefore comes only from setEmptyView, and the
        // progress view is always a plain centred ProgressBar.
        build();
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build();
    }

    private void build() {
        refreshLayout = new SwipeRefreshLayout(getContext());
        refreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(getContext());
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new FrameLayout(getContext());
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(getContext());
        progressView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        addView(progressView, lp);
    }

    /** Sets the adapter and shows the progress view until the adapter reports data. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                update();
            }
        });
        if (dataCount() == 0) {
            progressView.setVisibility(VISIBLE);
        } else {
            showRecycler();
        }
    }

    /** The adapter changed: a refresh is over; no data shows the empty view, if there is one. */
    private void update() {
        refreshLayout.setRefreshing(false);
        if (dataCount() == 0 && emptyView.getChildCount() > 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    private int dataCount() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            return ((RecyclerArrayAdapter) adapter).getCount();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void showRecycler() {
        progressView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        progressView.setVisibility(GONE);
        refreshLayout.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    public void setEmptyView(int layoutRes) {
        emptyView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, emptyView, true);
    }

    /** The colours of the refresh spinner; the callers pass colour resources. */
    public void setRefreshingColor(int... colorRes) {
        refreshLayout.setColorSchemeResources(colorRes);
    }

    /** Enables pull-to-refresh; a pull calls the listener. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }
}
