/*
 * Shows a pull-to-refresh, paged list of comment cells, filled either from the network through
 * DataHub or from a local database cache. Paging counts 10 rows per page in page: the load-more
 * footer advances page only when the adapter holds exactly page full pages, and a failed network
 * load steps it back. When user_id is empty the list also keeps the cache: network results are
 * written to DBManager, a refresh wipes and rewrites it, and load-more serves cached rows before
 * asking the network. loadCacheData fills the list on first show, and initData fetches the current
 * page.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.MineCommentEntity;
import com.dalmeno.newsapp.model.PlayerCommentModel;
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

public class MineCommentListView extends EasyRecyclerView {

    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * One-based page number sent to GetUserCommentList, paired with the batch size of 10 that
     * initData requests.
     */
    private int page = 1;
    /**
     * An empty string selects the cached mode, and any other id skips every cache read and write;
     * it is compared with equals, so it must not be null.
     */
    public String user_id = "";
    /**
     * Set by the pull-to-refresh listener so the next successful initData clears the adapter
     * first, and reset after a success that parses without error.
     */
    public boolean refresh = false;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public MineCommentListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();

    }

    public MineCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public MineCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs) {
    }

    private void initViewEvent() {
        // Every item this class adds is tagged with MineCommentCell.cellID, the only view type
        // this adapter can build a holder for.
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == MineCommentCell.cellID) {
                    return new MineCommentCell(parent);
                }

                return null;
            }

            @Override
            public int getViewType(int position) {
                return getItem(position).viewType;
            }
        };
        // onMoreShow runs when the loading footer scrolls into view and decides between loading
        // more and ending the list.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Load the next page only when the current one is full
                if(_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page) {
                    // Example: 20 items with page 2 passes both checks and moves to page 3. 25
                    // items stops the loading footer instead.
                    page++;
                    List<MineCommentEntity> mMineCommentList = DBManager.getInstance(getContext()).queryMineComment();
                    if (user_id.equals("")) {
                        // Every cached row is already shown, so the page just advanced is fetched
                        // from the network instead.
                        if (_adapter.getCount() >= mMineCommentList.size()) {
                            initData();
                        } else {
                            try {
                                // Appends every remaining cached row, not just 10, and page then
                                // counts the pages shown. A row that fails to parse ends the loop;
                                // rows added before it stay.
                                for (int j = _adapter.getCount(); j < mMineCommentList.size(); j++) {
                                    JSONObject commentContent = new JSONObject(mMineCommentList.get(j).getCommentContent());
                                    PlayerCommentModel profileCommentModel = new PlayerCommentModel();
                                    profileCommentModel.ParseJSONObject(commentContent);
                                    TKViewModel viewModel = new TKViewModel(profileCommentModel);
                                    viewModel.viewType = MineCommentCell.cellID;
                                    _adapter.add(viewModel);
                                }
                                // Rounds up to whole pages, e.g. 23 rows gives page 3, so the next
                                // onMoreShow sees 23 % 10 != 0 and stops the footer.
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {

                            }
                        }
                    } else {
                        initData();
                    }
                } else {
                    // A partial last page, or a row count out of step with page, means no further
                    // rows are expected.
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        setEmptyView(R.layout.empty_layout);
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, page and refresh are left unchanged and the current rows stay
                // on screen.
                if (NewsApi.isNetworkAvailable(getContext())) {
                    page = 1;
                    refresh = true;
                    initData();
                } else {
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }
    public void initData() {
        // Fetches batch page of 10 for user_id; the rows are added only in the asynchronous
        // onSuccess callback.
        DataHub.Instance().GetUserCommentList(getContext(), user_id, page, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {
                    // A refresh replaces the list and, in the cached mode, the whole cache, so
                    // after a refresh the cache holds only the rows of page 1.
                    if (refresh) {
                        _adapter.clear();
                        if (user_id.equals("")) {
                            DBManager.getInstance(getContext()).deleteMineComment();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PlayerCommentModel profileCommentModel = new PlayerCommentModel();
                            profileCommentModel.ParseJSONObject(jsonArray.getJSONObject(i));
                            TKViewModel viewModel = new TKViewModel(profileCommentModel);
                            viewModel.viewType = MineCommentCell.cellID;
                            _adapter.add(viewModel);
                            if (user_id.equals("")) {
                                MineCommentEntity mineCommentEntity = new MineCommentEntity();
                                mineCommentEntity.setCommentId(profileCommentModel.getId());
                                mineCommentEntity.setCommentContent(jsonArray.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMineComment(mineCommentEntity);
                            }
                        }
                    } else {
                        // Appends a further page; in the cached mode the rows are also inserted
                        // into the cache, which grows alongside the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PlayerCommentModel profileCommentModel = new PlayerCommentModel();
                            profileCommentModel.ParseJSONObject(jsonArray.getJSONObject(i));
                            TKViewModel viewModel = new TKViewModel(profileCommentModel);
                            viewModel.viewType = MineCommentCell.cellID;
                            _adapter.add(viewModel);
                            if (user_id.equals("")) {
                                MineCommentEntity mineCommentEntity = new MineCommentEntity();
                                mineCommentEntity.setCommentId(profileCommentModel.getId());
                                mineCommentEntity.setCommentContent(jsonArray.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMineComment(mineCommentEntity);
                            }
                        }
                    }
                    refresh = false;
                    _adapter.notifyDataSetChanged();

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String message) {
                // Undoes the page++ made by onMoreShow so the same page is asked for again; a
                // failed refresh leaves page at 1.
                if (page > 1) page--;
                _adapter.pauseMore();
            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Appends cached comments without clearing the adapter, and page then counts the pages shown.
     * An empty cache falls back to a network load of the current page.
     */
    public void loadCacheData() {
        List<MineCommentEntity> mMineCommentList = DBManager.getInstance(getContext()).queryMineComment();
        if (mMineCommentList.size() == 0) {
            this.initData();
        } else {
            try {
                // A row that fails to parse ends the loop, and page is then not recomputed for the
                // rows already added.
                for (int j = 0; j < mMineCommentList.size(); j++) {
                    JSONObject commentContent = new JSONObject(mMineCommentList.get(j).getCommentContent());
                    PlayerCommentModel profileCommentModel = new PlayerCommentModel();
                    profileCommentModel.ParseJSONObject(commentContent);
                    TKViewModel viewModel = new TKViewModel(profileCommentModel);
                    viewModel.viewType = MineCommentCell.cellID;
                    this._adapter.add(viewModel);
                }
                // E.g. 12 cached rows give page 2; since 12 is not a multiple of 10, the next
                // load-more stops the footer.
                page = (this._adapter.getCount() + 9) / 10;
                this._adapter.notifyDataSetChanged();
            } catch (JSONException e) {
            }
        }
    }
}
