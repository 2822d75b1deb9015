/*
 * A pull-to-refresh, load-more list for the Mine section: it builds a RecyclerArrayAdapter of
 * TKViewModel items, lets each item's own viewType choose its row holder, and opens a news detail
 * screen on tap. Pulling to refresh and reaching the load-more footer both end in createTestData,
 * the single entry point for filling the list. All three constructors run the same setup after the
 * superclass constructor.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailAlbumActivity;
import com.dalmeno.newsapp.Sections.News.NewsListThreeImageCell;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class MineHistoryListView extends EasyRecyclerView {
    /**
     * Created once in initViewEvent and shared by the click, load-more and refresh listeners.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;

    public MineHistoryListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
    }

    public MineHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public MineHistoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs) {
    }

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

                // Only items whose viewType equals MineHistoryCell.cellID get a holder here, so
                // models added to this list must carry that value.
                if (viewType == MineHistoryCell.cellID) {
                    return new MineHistoryCell(parent);
                }
                return null;
            }

            @Override
            public int getViewType(int position) {
                // Reads the type from the TKViewModel itself, so the value returned here is what
                // OnCreateViewHolder receives as viewType.
                return getItem(position).viewType;
            }
        };
        // The cell_common_list_loading footer sits at the end of the list, and its becoming
        // visible is what triggers the next load.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void onMoreShow() {
                createTestData();
            }

            @Override
            public void onMoreClick() {

            }
        });

        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel model = _adapter.getItem(position);
                Context context = getContext();
                Intent intent ;

                // Items tagged with the three-image cell type open the album detail screen; every
                // other type opens the plain news detail screen.
                if (model.viewType == NewsListThreeImageCell.cellID) {
                    intent = new Intent(context, NewsDetailAlbumActivity.class);

                }else {
                    intent = new Intent(context, NewsDetailActivity.class);
                }
                intent.putExtra("news_id",0);
                context.startActivity(intent);
            }
        });



        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first means the reload starts from an empty list instead of appending
                // to the old rows.
                _adapter.clear();
                createTestData();
            }
        });
    }



    public void createTestData() {
    }




}
