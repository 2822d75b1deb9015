/*
 * Hosts the topic grid. After the base fragment inflates its layout, initView finds the
 * TopicListView, and getData sets it up as a three-column vertical grid and fills it from the
 * local cache. getData runs from both initData and onResume whenever the base class's
 * get_dataInit() reports false, so initView must have run before either.
 */
package com.dalmeno.newsapp.Sections.Topic;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopicFragment extends TKFragment {

    private TopicListView topic_fragment_listview;

    public TopicFragment() {
        super(R.layout.topic_fragment_layout);
    }

    @Override
    public void onSaveState(@NotNull Bundle outState) {
        // Saved state is left wholly to the base class.
        super.onSaveState(outState);
    }

    @Override
    public void onRestoreState(@NotNull Bundle savedState) {
        super.onRestoreState(savedState);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topic_fragment_listview = (TopicListView) getView().findViewById(R.id.topic_fragment_listview);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        if (!get_dataInit()) {
            getData();
        }

        super.initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is repeated on resume, so a fragment whose flag is still false loads again
        // here.
        if (!get_dataInit()) {
            getData();
        }
    }

    public void getData() {
        // Three spans match TopicCell's one-third width.
        topic_fragment_listview.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Padding is 4dp on the left, top and right and none at the bottom; the 8dp of side
        // padding is what TopicCell subtracts before dividing by three.
        topic_fragment_listview.setPadding(Dp2Px(getActivity(), 4), Dp2Px(getActivity(), 4), Dp2Px(getActivity(), 4), 0);

        topic_fragment_listview.setSaveEnabled(true);
        topic_fragment_listview.getRecyclerView().setSaveEnabled(true);
        topic_fragment_listview.setScrollbarFadingEnabled(true);
        // Loading starts from the cache; loadCacheData itself falls back to the network when the
        // table is empty.
        topic_fragment_listview.loadCacheData();
    }

    public int Dp2Px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density
                + 0.5f);
    }
}
