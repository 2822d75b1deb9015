/*
 * Shows a paged, pull-to-refresh list of talks, filled either from the local talk cache in
 * DBManager or from DataHub.GetTalkList over the network. Every row fetched from the network is
 * shown and also stored as raw JSON in that cache. Later loads can then be served from the cache.
 * The page and refresh fields are shared by the load-more listener, the swipe-refresh listener and
 * the network callback: refresh resets page to 1 and makes the next successful fetch replace the
 * list rather than extend it. Load-more only continues while the row count is an exact multiple of
 * 10 that matches page.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.TalkListEntity;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkListView extends EasyRecyclerView {
    /**
     * Holds each talk wrapped in a TKViewModel; the row view is picked from the viewType set on
     * each model when it is added.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * The 1-based number of the last page requested or shown; the load-more check compares it with
     * the row count divided by 10.
     */
    private int page = 1;
    private int pagecount = 10;
    private String channel_id = "";
    /**
     * Set by swipe refresh so the next successful fetch clears the list first; it is reset only
     * after a fetch parses without error.
     */
    public boolean refresh = false;

    /**
     * Every constructor builds the adapter and its listeners through initViewEvent, so the view is
     * usable right after inflation.
     */
    public TalkListView(Context context) {
        super(context);
        initView(context,null);
        initViewEvent();
    }

    public TalkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
        initViewEvent();
    }

    public TalkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,null);
        initViewEvent();
    }

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Only TalkCell's view type gets a holder here, so every model must carry
                // TalkCell.cellID.
                if (viewType == TalkCell.cellID) {
                    return new TalkCell(parent);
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
                // A full last page means more may exist. With 20 rows and page 2, 20 % 10 == 0 and
                // 20 / 10 == 2, so page becomes 3. With 23 rows the last page was short. With 20
                // rows and page 3 the fetch for page 3 added nothing. In both of those cases
                // loading stops.
                if (_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page) {
                    page++;
                    // Serve the next page from the local cache when possible, otherwise fetch it
                    List<TalkListEntity> list = DBManager.getInstance(getContext()).queryTalkList();
                    // When the cache has no rows past what is already shown, fetch the incremented
                    // page from the network. Otherwise append every remaining cached row in one
                    // pass, and page then counts the pages shown.
                    if (_adapter.getCount() >= list.size()) {
                        initData();
                    } else {
                        try {
                            // Starts at the current row count so the cached rows already on screen
                            // are not added twice.
                            for (int i = _adapter.getCount(); i < list.size(); i++) {
                                JSONObject obj = new JSONObject(list.get(i).getTalkContent());
                                TalkModel talkModel = new TalkModel();
                                talkModel.ParseJSONObject(obj);
                                TKViewModel model = new TKViewModel(talkModel);
                                model.viewType = TalkCell.cellID;
                                _adapter.add(model);
                            }
                            // Rounds the row count up to whole pages: 25 rows gives (25 + 9) / 10
                            // = 3. A row that fails to parse ends the loop before this line,
                            // leaving the rows already added and page at its incremented value.
                            page = (_adapter.getCount() + 9) / 10;
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // Hides the loading footer so no further page is requested until more is
                    // resumed.
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // The error view stays until it is tapped; the tap re-arms loading more, which
                // retries the page that failed.
            }

            @Override
            public void onErrorClick() {
                _adapter.resumeMore();
            }
        });
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                // The clicked row's data is cast to TalkModel, and its id is passed to
                // TalkDetailActivity as "talk_id".
                intent.putExtra("talk_id", ((TalkModel) _adapter.getItem(i).getData()).id);
                getContext().startActivity(intent);
            }
        });
        // Attaches the adapter through the variant that shows a progress view until data arrives.
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the current rows are only redrawn; page and refresh keep their values.
                if (NewsApi.isNetworkAvailable(getContext()) == false) {
                    _adapter.notifyDataSetChanged();
                } else {
                    // Page 1 with refresh set makes the next successful fetch replace every row
                    // instead of appending.
                    page = 1;
                    refresh = true;
                    initData();
                }

            }
        });
    }

    public void initData() {
        // Requests the page held in page. The result arrives in the callback below, which reads
        // refresh at that moment to decide whether to clear first.
        DataHub.Instance().GetTalkList(getContext(), "", page, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    if (refresh) {
                        // Clearing happens only once the new page has arrived, so a failed refresh
                        // leaves the old rows in place.
                        _adapter.clear();
                        for (int i = 0; i < response.length(); i++) {
                            TalkModel talkModel = new TalkModel();
                            talkModel.ParseJSONObject(response.getJSONObject(i));
                            TKViewModel model = new TKViewModel(talkModel);
                            model.viewType = TalkCell.cellID;
                            _adapter.add(model);
                            TalkListEntity talkListEntity = new TalkListEntity();
                            talkListEntity.setTalkContent(response.getJSONObject(i).toString());
                            talkListEntity.setTalkid(talkModel.getId());
                            // Each row's raw JSON is stored with its talk id. Load-more and
                            // loadCacheData later rebuild rows from these entries.
                            DBManager.getInstance(getContext()).insertTalk(talkListEntity);
                        }
                    } else {
                        for (int i = 0; i < response.length(); i++) {
                            TalkModel talkModel = new TalkModel();
                            talkModel.ParseJSONObject(response.getJSONObject(i));
                            TKViewModel model = new TKViewModel(talkModel);
                            model.viewType = TalkCell.cellID;
                            _adapter.add(model);
                            TalkListEntity talkListEntity = new TalkListEntity();
                            talkListEntity.setTalkContent(response.getJSONObject(i).toString());
                            talkListEntity.setTalkid(talkModel.getId());
                            DBManager.getInstance(getContext()).insertTalk(talkListEntity);
                        }
                    }
                    // Skipped when a row fails to parse, so refresh then stays set for the next
                    // fetch.
                    refresh = false;
                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }


            }

            @Override
            public void onSuccessObj(JSONObject response) {

            }

            @Override
            public void onFailed(String msg) {
                // The failed page is asked for again when the error view is tapped.
                if (page > 1) page--;
                // Switches the footer to the error layout set above instead of the loading layout.
                _adapter.pauseMore();
            }
        });
    }

    private void initView(Context context,AttributeSet attrs){

    }

    /**
     * Shows every cached talk at once, and page then counts the pages shown. An empty cache falls
     * back to a network fetch of the current page.
     */
    public void loadCacheData() {
        List<TalkListEntity> list = DBManager.getInstance(getContext()).queryTalkList();
        if (list.size() == 0) {
            initData();
        } else {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject obj = new JSONObject(list.get(i).getTalkContent());
                    TalkModel talkModel = new TalkModel();
                    talkModel.ParseJSONObject(obj);
                    TKViewModel model = new TKViewModel(talkModel);
                    model.viewType = TalkCell.cellID;
                    _adapter.add(model);
                    // The adapter is redrawn after every row added, not once at the end.
                    _adapter.notifyDataSetChanged();
                }
                // With 13 cached rows page becomes (13 + 9) / 10 = 2. Load-more then stops,
                // because 13 is not a multiple of 10. With 20 rows page is also 2, and load-more
                // fetches page 3 from the network, since the cache holds no more rows.
                page = (_adapter.getCount() + 9) / 10;
            } catch (JSONException e) {
            }
        }

    }
}
