/*
 * A ViewPager adapter with two pages: page 0 is a linear VideoListView for channel "0", and page 1
 * is a two-column staggered VideoChannelListView. setContext and then setViews must run before any
 * page is instantiated. setViews fills _views with two placeholder Views, and instantiateItem
 * swaps each placeholder for the real list on first use and starts its load. Later calls re-add
 * the stored list instead of building a new one. The adapter also saves and restores the linear
 * list's scroll position in a Bundle, keyed by that list's getStateKey.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.Sections.News.NewsListView;

import java.util.ArrayList;

class VideoPageAdapter extends PagerAdapter {
    /**
     * Indexed by page position. getCount is fixed at 2, so it must hold at least two entries
     * before instantiateItem runs.
     */
    private ArrayList<View> _views = new ArrayList<>();

    public void setViews(){
        for (int i =0;i<2;i++){
            _views.add(new View(mContext));
        }
        this.notifyDataSetChanged();

    }

    /**
     * Passed only to page 0's VideoListView when it is built, so it must be set before that page
     * is first instantiated.
     */
    private NewsListView.LoadingFinishListener loadingFinishListener;

    public NewsListView.LoadingFinishListener getLoadingFinishListener() {
        return loadingFinishListener;
    }

    public void setLoadingFinishListener(NewsListView.LoadingFinishListener loadingFinishListener) {
        this.loadingFinishListener = loadingFinishListener;
    }

    public Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page object returned by instantiateItem is the page's view itself.
        return view == o;
    }

    /**
     * The view is only detached and stays in _views, so when the page is instantiated again it
     * comes back with its data already loaded.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = _views.get(position);
        container.removeView(view);

    }

    private ViewGroup _container;
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        _container = container;
        View view = _views.get(position);
        if (position == 0) {
            if (view instanceof VideoListView) {
                container.addView(view);
            } else {
                // The first time page 0 is shown, the placeholder is replaced with the list, which
                // is added to the pager and then given its first load.
                VideoListView listView = new VideoListView(mContext, "0",loadingFinishListener);
                LinearLayoutManager manager = new LinearLayoutManager(container.getContext());
                listView.setLayoutManager(manager);
                listView.setLayoutParams(new ViewPager.LayoutParams());

                listView.setChannel_id("0");
                _views.set(position, listView);

                _container.addView(listView);

                listView.initData();

                listView.setSaveEnabled(true);
                listView.getRecyclerView().setSaveEnabled(true);
                return listView;
            }
        } else {
            if (view instanceof VideoChannelListView) {
                container.addView(view);
            } else {
                _container.removeView(view);
                VideoChannelListView listView = new VideoChannelListView(mContext);
                // Two vertical columns make a grid of cards.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                listView.setLayoutManager(staggeredGridLayoutManager);
                listView.setLayoutParams(new ViewPager.LayoutParams());
                // Gives 4 dp of padding on the left, top and right, and none at the bottom.
                listView.setPadding(Dp2Px(mContext,4),Dp2Px(mContext,4),Dp2Px(mContext,4),0);
                _views.set(position, listView);

                _container.addView(listView);
                listView.setSaveEnabled(true);
                listView.getRecyclerView().setSaveEnabled(true);
                listView.initData();

                return listView;
            }
        }


        // Reached only when the stored view is already the real list, which has just been
        // re-added.
        return view;
    }

    /**
     * Only VideoListView pages are saved. Their manager is the LinearLayoutManager set in
     * instantiateItem, which makes the cast hold. A null manager or null state is skipped.
     */
    public void onSaveInstanceState(Bundle outState){
        for (int i = 0;i< _views.size();i++){
            View view = _views.get(i);
            if (view instanceof VideoListView) {
                VideoListView v = (VideoListView)view;
                LinearLayoutManager manager = (LinearLayoutManager) v.getRecyclerView().getLayoutManager();
                if (manager != null){
                    Parcelable p = manager.onSaveInstanceState();
                    if (p != null) {
                        outState.putParcelable(v.getStateKey(), p);
                    }
                }
            }
        }
    }

    /**
     * A null bundle is ignored. Because the key includes the list's identity hash, a state is
     * found only if it was saved by this same VideoListView object.
     */
    public void onRestoreInstanceState(Bundle savedState){
        if (savedState == null){
            return;
        }
        for (int i = 0;i< _views.size();i++){
            View view = _views.get(i);
            if (view instanceof VideoListView) {
                VideoListView v = (VideoListView)view;
                String key = v.getStateKey();
                Parcelable p = savedState.getParcelable(key);
                LinearLayoutManager manager = (LinearLayoutManager) v.getRecyclerView().getLayoutManager();
                if (p != null && manager != null) {
                    manager.onRestoreInstanceState(p);
                }
            }
        }

    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 4 dp at density 2.0 gives 8.5, which becomes 8.
     */
    public int Dp2Px(Context context,float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);

    }


}
