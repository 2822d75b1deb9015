/*
 * Builds a swipeable emoji panel from a ViewPager, a page indicator and a send button. initData
 * slices People.DATA into pages of 20, builds one seven-column GridView per page, each backed by
 * an EmojiconAdapter, and hands the grids to the pager adapter. Selecting a page stores it in
 * currentPage and moves the indicator; tapping a grid cell goes to the delete listener for the
 * last cell, or to the add listener with the cell position, the whole array and currentPage. The
 * listeners must be set, and initData called, before the pager builds its pages or the user taps
 * anything.
 */
package com.dalmeno.newsapp.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.R;
import com.norvino.keyboardlib.core.KeyBoardEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情显示界面
 */
public class EmojiLayout extends LinearLayout {

    private ViewPagerAdapter mAdapter;
    public ViewPager emoji_viewpager_pager;
    /**
     * Grids built by initData; the pager adapter copies them into its own list instead of sharing
     * this one.
     */
    private List<GridView> gridLists = new ArrayList<>();
    public EmojiBannerLayout emoji_banner;
    public Button emoji_send_btn;
    /**
     * The send, delete and add listeners are called with no null check when the send button, the
     * delete cell or an emoji cell is tapped, so each must be set first.
     */
    public emojiSendListener listener;
    public emojiDeleteListener deleteListener;
    public EmojiAddListener emojiAddListener = null;

    public void setEmojiAddListener(EmojiAddListener emojiAddListener) {
        this.emojiAddListener = emojiAddListener;
    }

    public emojiSendListener getListener() {
        return listener;
    }

    public emojiDeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(emojiDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setListener(emojiSendListener listener) {
        this.listener = listener;
    }

    public EmojiLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        //注册
        KeyBoardEventBus.getDefault().register(this);
    }

    public EmojiLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        //注册
        KeyBoardEventBus.getDefault().register(this);
    }

    public EmojiLayout(Context context) {
        super(context);
        initView(context, null);
        //注册
        KeyBoardEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyBoardEventBus.getDefault().unregister(this);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.emoji_viewpager_layout, this, true);
        emoji_viewpager_pager = findViewById(R.id.emoji_viewpager_pager);
        emoji_banner = findViewById(R.id.emoji_banner);
        emoji_send_btn = findViewById(R.id.emoji_send_btn);

        // Created empty; its list is filled only when initData runs.
        mAdapter = new ViewPagerAdapter();

        emoji_viewpager_pager.setAdapter(mAdapter);

        emoji_viewpager_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Storing the page here lets grid clicks, which happen later, report the page the
                // user is on.
                currentPage = position;

                emoji_banner.setIndex(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        emoji_send_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.send();
            }
        });
    }

    /**
     * Starts at 0 so clicks on the first page, before any page change, are reported as page 0.
     */
    public int currentPage = 0;

    class ViewPagerAdapter extends PagerAdapter {

        private List<GridView> gridList = new ArrayList<>();

        /**
         * Replaces the whole list instead of appending, then notifies the pager so it rebuilds its
         * pages.
         */
        void add(List<GridView> list) {

            if (gridList.size() > 0) {
                gridList.clear();
            }

            gridList.addAll(list);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Fixed at seven pages however many grids are held, the same count as the indicator's
            // seven images; instantiateItem therefore needs gridList to hold at least seven grids.
            return 7;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The GridView itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(gridList.get(position));

            return gridList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the GridView stays in gridList and is added again when its
            // page comes back.
            container.removeView((View) object);
        }

        // 每次刷新都重建页面
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

    }


    /**
     * 每页20个表情，按页生成表格
     */
    public void initData() {

        Emojicon[] emojicons = People.DATA;

        List<Emojicon> list = new ArrayList<>();

        for (int i = 0; i < emojicons.length; i++) {
            list.add(emojicons[i]);
        }

        // Rounds up: 40 emojis give 40 / 20 = 2 pages, 45 give 45 / 20 + 1 = 3, the last page
        // holding 5 emojis.
        int maxPage = 0;

        if (emojicons.length % 20 == 0) {
            maxPage = emojicons.length / 20;
        } else {
            maxPage = emojicons.length / 20 + 1;
        }

        for (int i = 0; i < maxPage; i++) {
            GridView gridView = new GridView(getContext());

            // Each adapter gets the full list plus its page number and keeps only its own slice of
            // up to 20.
            EmojiconAdapter adapter = new EmojiconAdapter(list, i);

            // Seven columns fit a full page of 20 emojis plus the delete cell as exactly three
            // rows.
            gridView.setNumColumns(7);

            gridView.setAdapter(adapter);

            gridView.setVerticalScrollBarEnabled(false);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view, int position, long l) {
                    // position counts cells within this page's grid, not indexes into emojicons;
                    // the current page is passed along with it. The last cell is delete.
                    if (position == adapterView.getCount() - 1) {

                        deleteListener.delete();

                    } else {

                        // Passes currentPage rather than the loop variable i; a receiver can turn
                        // the cell back into an array index as page * 20 + position, e.g. page 1,
                        // position 3 gives index 23.
                        emojiAddListener.EmojiIndex(position, emojicons, currentPage);
                    }

                }
            });

            gridLists.add(gridView);
        }

        // Hands all grids to the pager adapter, which replaces its list and refreshes.
        mAdapter.add(gridLists);

    }


    public interface emojiSendListener {
        public void send();
    }

    public interface emojiDeleteListener {
        public void delete();
    }

    /**
     * EmojiIndex receives the cell position within the page, the whole emoji array and the page
     * number.
     */
    public interface EmojiAddListener {
        public void EmojiIndex(int index, Emojicon[] emojicons, int page);

    }
}
