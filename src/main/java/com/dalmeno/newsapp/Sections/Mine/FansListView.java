/*
 * Shows a paged, pull-to-refresh list of ConcernModel entries for user_id, fetched 10 per page
 * from DataHub.GetUserConcernedList, with an empty layout when there are none. Each parsed entry
 * goes both into the adapter and into a parallel list. A row tap uses the parallel list to open
 * PlayerDetailActivity for that entry's user. page and refresh work as in the talk list: refresh
 * resets to page 1 and replaces the rows, and load-more continues only while the row count is a
 * full multiple of 10 matching page.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.listview.ConcernItemCell;
import com.dalmeno.newsapp.model.ConcernModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表
 */
public class FansListView extends EasyRecyclerView {
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    private int page = 1;
    /**
     * Sent as-is in each request, so it must be set, directly or through setUser_id, before
     * initData runs.
     */
    public String user_id = "";
    public boolean refresh = false;
    /**
     * Mirrors the adapter row for row, so a clicked position i reads its entry from list.get(i);
     * both are cleared together on refresh.
     */
    private List<ConcernModel> list = new ArrayList<>();
    /**
     * The constructor's context, used to start PlayerDetailActivity from a row tap.
     */
    private Context mContext;

    public FansListView(Context context) {
        super(context);
        this.mContext = context;
        initView(context, null);
        initViewEvent();
    }

    public FansListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context, null);
        initViewEvent();
    }

    public FansListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context, null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == ConcernItemCell.cellID) {
                    return new ConcernItemCell(parent);
                } else {
                    return null;
                }
            }

            @Override
            public int getViewType(int position) {
                return getItem(position).viewType;
            }
        };
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // With 30 rows and page 3 the check passes and page 4 is fetched. With 27 rows the
                // last page was short, so the footer stops.
                if (_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page) {
                    page++;
                    initData();
                } else {
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        // Shown instead of the list when the adapter holds no rows.
        setEmptyView(R.layout.empty_layout);
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayerDetailActivity.class);
                // Reads the user id from the parallel list at the tapped position, which matches
                // the adapter's order.
                intent.putExtra("user_id", list.get(i).getUser_id());
                mContext.startActivity(intent);
            }
        });
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the rows are only redrawn; page and refresh keep their values.
                if (NewsApi.isNetworkAvailable(getContext()) == false) {
                    _adapter.notifyDataSetChanged();
                } else {
                    page = 1;
                    refresh = true;
                    initData();
                }

            }
        });
    }

    public void initData() {
        // Passes 10 as the page size, matching the multiple-of-10 test in the load-more check.
        DataHub.Instance().GetUserConcernedList(getContext(), user_id, page, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    if (refresh) {
                        _adapter.clear();
                        // The parallel list is cleared with the adapter so click positions keep
                        // pointing at the right entries.
                        list.clear();
                        for (int i = 0; i < response.length(); i++) {
                            ConcernModel concernModel = new ConcernModel();
                            concernModel.ParseJSONObject(response.getJSONObject(i));
                            list.add(concernModel);
                            TKViewModel tkViewModel = new TKViewModel(concernModel);
                            tkViewModel.viewType = ConcernItemCell.cellID;
                            _adapter.add(tkViewModel);
                        }
                    } else {
                        for (int i = 0; i < response.length(); i++) {
                            ConcernModel concernModel = new ConcernModel();
                            concernModel.ParseJSONObject(response.getJSONObject(i));
                            list.add(concernModel);
                            TKViewModel tkViewModel = new TKViewModel(concernModel);
                            tkViewModel.viewType = ConcernItemCell.cellID;
                            _adapter.add(tkViewModel);
                        }
                    }
                    // Skipped when an entry fails to parse, so refresh then stays set for the next
                    // fetch.
                    refresh = false;
                    _adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccessObj(JSONObject response) {

            }

            // On failure nothing changes: page keeps its incremented value and refresh is not
            // reset.
            @Override
            public void onFailed(String msg) {

            }
        });
    }
}
