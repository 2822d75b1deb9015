/*
 * Fragment built on TKFragment that hands its layout to the base constructor. In initView it sets
 * the discover list up as a vertical list with spacing between items, and initData adds nothing
 * beyond the base class.
 */
package com.dalmeno.newsapp.Sections.Discover;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.ui_component.TKFragment;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import org.jetbrains.annotations.Nullable;

public class DiscoverFragment extends TKFragment {


    public DiscoverFragment() {
        super(R.layout.discover_fragment_layout);
    }
    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getView() is dereferenced directly, so this relies on the base class calling initView
        // only after the fragment's view exists.
        NewsListView recyclerView = getView().findViewById(R.id.discover_testList);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new SpaceDecoration(10));
    }
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }
}
