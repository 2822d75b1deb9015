/*
 * Supplies the two pages of the home ViewPager and creates them lazily. setViews fills two plain
 * placeholder views. The first instantiateItem for each position swaps its placeholder for the
 * real list: a NewsListView for channel "0" at position 0, or a two-column NewsChannelListView at
 * position 1. Created lists stay in _views after destroyItem detaches them, so a later
 * instantiateItem attaches the same view again with its contents. setContext must come before
 * setViews, and any loading listener must be set before position 0 is first instantiated.
 * onSaveInstanceState and onRestoreInstanceState carry the linear list's layout-manager state
 * through a Bundle.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.Sections.News.NewsChannelListView;
import com.dalmeno.newsapp.Sections.News.NewsListView;

import java.util.ArrayList;

class HomePageAdapter extends PagerAdapter {
    private ViewGroup _container;
    /**
     * Indexed by page position. setViews must have run before the pager asks for pages, or get()
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<View> _views = new ArrayList<>();
    public Context mContext;
    public NewsListView.LoadingFinishListener loadingFinishListener;

    public NewsListView.LoadingFinishListener getLoadingFinishListener() {
        return loadingFinishListener;
    }

    public void setLoadingFinishListener(NewsListView.LoadingFinishListener loadingFinishListener) {
        this.loadingFinishListener = loadingFinishListener;
    }

    /**
     * Placeholders only reserve positions 0 and 1. instantiateItem replaces each one with its list
     * the first time that page is needed.
     */
    public void setViews() {
        //设置view
        for (int i = 0; i < 2; i++) {
            View item = new View(mContext);
            _views.add(item);
        }
        notifyDataSetChanged();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity test, because instantiateItem returns the page view itself as the page's key.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in _views, so coming back to the page reuses it.
        container.removeView(_views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        _container = container;
        View item = _views.get(position);
        if (position == 0) {
            //如果视图还不是NewsListView,那么就创建一个新的视图
            if (item instanceof NewsListView) {
                container.addView(item);
            } else {
                //先移除原来填的任意视图
                _container.removeView(item);
                //重新添加一个NewsListView的页面到position
                NewsListView view = new NewsListView(mContext, "0", loadingFinishListener);
                // A vertical LinearLayoutManager is needed here: onSaveInstanceState and
                // onRestoreInstanceState cast this list's manager to LinearLayoutManager.
                view.setLayoutManager(new LinearLayoutManager(container.getContext()));
                ViewPager.LayoutParams layoutparams = new ViewPager.LayoutParams();
                view.setLayoutParams(layoutparams);
                view.setChannel_id("0");
                //设置好view
                _views.set(position, view);
                //view添加到container上
                _container.addView(view);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("home_data", Context.MODE_PRIVATE);
                String json = sharedPreferences.getString("0", "");
                // Saving is turned on for the list and its inner RecyclerView before initData runs
                // on the attached view.
                view.setSaveEnabled(true);
                view.getRecyclerView().setSaveEnabled(true);
                view.initData();
                return view;
            }
        } else {
            //如果视图还不是NewsChannelListView，创建一个新的频道列表视图
            if (item instanceof NewsChannelListView) {
                container.addView(item);
            } else {
                _container.removeView(item);
                NewsChannelListView view = new NewsChannelListView(mContext);
                // Two columns in a vertical staggered grid, with 4dp padding on the left, top and
                // right and none at the bottom.
                view.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                //添加视图
                ViewPager.LayoutParams layoutparams = new ViewPager.LayoutParams();
                view.setLayoutParams(layoutparams);
                view.setPadding(Dp2Px(mContext, 4), Dp2Px(mContext, 4), Dp2Px(mContext, 4), 0);
                //设置好新的view
                _views.set(position, view);
                _container.addView(view);
                view.setSaveEnabled(true);
                view.getRecyclerView().setSaveEnabled(true);
                view.initData();
                return view;
            }
        }

        // Reached only when the cached view is already the real list. It is attached again and
        // returned as its own key.
        return item;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only NewsListView pages are saved; the channel grid's scroll position is not kept.
        // getStateKey gives each list its own entry in the bundle.
        for (View view : _views) {
            if (view instanceof NewsListView) {
                NewsListView newsListView = (NewsListView) view;

                LinearLayoutManager layoutManager = (LinearLayoutManager) newsListView.getRecyclerView().getLayoutManager();
                if (layoutManager != null) {
                    // 切记，getLayoutManager 和 onSaveInstanceState 都是可能为 null 的，需要判断
                    Parcelable listState = layoutManager.onSaveInstanceState();
                    if (listState != null) {
                        outState.putParcelable(newsListView.getStateKey(), listState);
                    }
                }
            }
        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // Placeholders not yet replaced are skipped, so only lists that already exist get their
        // scroll state back.
        for (View view : _views) {
            if (view instanceof NewsListView) {
                NewsListView newsListView = (NewsListView) view;
                Parcelable listState = savedInstanceState.getParcelable(newsListView.getStateKey());
                LinearLayoutManager layoutManager = (LinearLayoutManager) newsListView.getRecyclerView().getLayoutManager();
                if (listState != null && layoutManager != null) {
                    layoutManager.onRestoreInstanceState(listState);
                }
            }
        }

    }

    /**
     * Rounds to the nearest pixel: 4dp at density 2.625 is 10.5, and adding 0.5 before the int
     * cast gives 11.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
