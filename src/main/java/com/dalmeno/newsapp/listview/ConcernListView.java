/*
 * Shows followed users ten per page in a pull-to-refresh recycler view, and opens the player
 * detail screen for a tapped row. Rows come from the network through DataHub, or, when user_id is
 * empty, from a local follow cache in the database that network results for that case are also
 * written into. The field page tracks pages shown: load-more and error-retry advance it only when
 * the row count equals page times ten, a failed load steps it back, and refresh resets it to one.
 * list holds the parsed models in the adapter's order, so a click position indexes both.
 */
package com.dalmeno.newsapp.listview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.MineFollowEntity;
import com.dalmeno.newsapp.model.ConcernModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcernListView extends EasyRecyclerView{

    /**
     * Starts at 1 because the first network request asks for page 1.
     */
    private int page = 1;// 页数

    /**
     * Each load reads this, so set it before loading; only the empty value uses the follow cache.
     */
    public String user_id = "";

    /**
     * Read when the next network result arrives: true makes it clear rows, and the cache when
     * user_id is empty, before adding.
     */
    public boolean refresh = false;

    /**
     * Every add to the adapter in this class is paired with an add here, and refresh clears both,
     * so the two keep the same order.
     */
    private List<ConcernModel> list = new ArrayList<>();

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public ConcernListView(Context context) {
        super(context);
        initView(context,null);
        initViewEvent();
    }

    public ConcernListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
        initViewEvent();
    }

    public ConcernListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,null);
        initViewEvent();
    }

    /**
     * Empty body; each constructor passes null attrs, so styled attributes are not read here.
     */
    private void initView(Context context,AttributeSet attrs){

    }

    private RecyclerArrayAdapter<TKViewModel> _adapter;

    /**
     * Each constructor calls this once to build the adapter with its load-more, error, no-more and
     * click handlers, attach it, and set up refresh and the empty view.
     */
    private void initViewEvent(){
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Every item this class adds is tagged with cellID, so the null branch is not
                // reached by them.
                if (viewType == ConcernItemCell.cellID)
                    return new ConcernItemCell(parent);
                else
                    return null;
            }
            @Override
            public int getViewType(int position) {
                return this.getItem(position).viewType;
            }
        };

        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // A further page is tried only when every page so far came back full: count 10
                // with page 1 passes, while count 17 (a short page) or count 10 with page 2 (a
                // request already sent) fails and stops load-more.
                if(_adapter.getCount() % 10 == 0 && _adapter.getCount()/10 == page) {
                    page++;
                    List<MineFollowEntity> followEntityList = DBManager.getInstance(getContext()).queryMineFollow();
                    if (user_id.equals("")) {
                        // The cache holds no rows beyond those shown, so the already advanced page
                        // is fetched from the network.
                        if (_adapter.getCount() >= followEntityList.size()) {
                            initData();
                        } else {
                            try {
                                // Starts at the current count so entries already shown are not
                                // added twice; page then counts the pages shown.
                                for (int i = _adapter.getCount(); i < followEntityList.size(); i++) {
                                    JSONObject jsonObject = new JSONObject(followEntityList.get(i).getFollowContent());
                                    ConcernModel model = new ConcernModel();
                                    model.ParseJSONObject(jsonObject);
                                    list.add(model);
                                    TKViewModel viewModel = new TKViewModel(model);
                                    viewModel.viewType = ConcernItemCell.cellID;
                                    _adapter.add(viewModel);
                                }
                                // Rounds up: 25 rows give (25+9)/10 = 3, so the short last page
                                // makes the next check stop load-more; 30 rows give 3 and let page
                                // 4 come from the network.
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {

                            }
                        }
                    } else {
                        // Any non-empty user_id skips the cache and always loads from the network.
                        initData();
                    }
                } else {
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // Tapping the error view retries through the same page checks as load-more.
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Same check as onMoreShow, and page advances as it does there: a failed load
                // took it back to the pages shown.
                if(_adapter.getCount() % 10 == 0 && _adapter.getCount()/10 == page) {
                    page++;
                    List<MineFollowEntity> followEntityList = DBManager.getInstance(getContext()).queryMineFollow();
                    if (user_id.equals("")) {
                        if (_adapter.getCount() >= followEntityList.size()) {
                            initData();
                        } else {
                            try {
                                for (int i = _adapter.getCount(); i < followEntityList.size(); i++) {
                                    JSONObject jsonObject = new JSONObject(followEntityList.get(i).getFollowContent());
                                    ConcernModel model = new ConcernModel();
                                    model.ParseJSONObject(jsonObject);
                                    list.add(model);
                                    TKViewModel viewModel = new TKViewModel(model);
                                    viewModel.viewType = ConcernItemCell.cellID;
                                    _adapter.add(viewModel);
                                }
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {

                            }
                        }
                    } else {
                        initData();
                    }
                } else {
                    _adapter.stopMore();
                }
            }
        });

        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Because list and the adapter share order, the clicked position picks the
                // matching model's user id for the detail screen.
                Intent intent = new Intent();
                intent.setClass(getContext(), PlayerDetailActivity.class);
                intent.putExtra("user_id",list.get(position).getUser_id());
                getContext().startActivity(intent);
            }
        });

        setAdapterWithProgress(_adapter);

        setRefreshingColor(R.color.colorPrimary);

        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network nothing is requested and page and refresh stay as they were;
                // only a notify is issued.
                if (NewsApi.isNetworkAvailable(getContext())) {
                    // Page 1 with refresh set makes the next success replace every row instead of
                    // appending.
                    page = 1;
                    refresh = true;
                    initData();
                } else {
                    _adapter.notifyDataSetChanged();
                }
            }
        });
        setEmptyView(R.layout.empty_layout);
    }

    /**
     * Requests the current page with a page size of 10, the size the modulo checks assume; callers
     * set page, and refresh if needed, first, since the callback reads refresh only when the
     * result arrives.
     */
    public void initData(){

        DataHub.Instance().GetUserConcernList(getContext(), user_id, page, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {
                    if (refresh) {
                        _adapter.clear();
                        list.clear();
                        if(user_id.equals("")) {
                            // For the empty user_id case the cache is wiped and refilled from this
                            // first page, so it holds the same rows in the same order as the
                            // screen.
                            DBManager.getInstance(getContext()).deleteMineFollow();
                        }
                        for (int i = 0; i < result.length(); i++) {
                            ConcernModel model = new ConcernModel();
                            model.ParseJSONObject(result.getJSONObject(i));
                            list.add(model);
                            TKViewModel viewModel = new TKViewModel(model);
                            viewModel.viewType = ConcernItemCell.cellID;
                            _adapter.add(viewModel);
                            if(user_id.equals("")) {
                                MineFollowEntity followEntity = new MineFollowEntity();
                                followEntity.setFollowUserId(model.getUser_id());
                                followEntity.setFollowContent(result.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMineFollow(followEntity);
                            }
                        }
                    } else {


                        for (int i = 0; i < result.length(); i++) {
                            ConcernModel model = new ConcernModel();
                            model.ParseJSONObject(result.getJSONObject(i));
                            list.add(model);
                            TKViewModel viewModel = new TKViewModel(model);
                            viewModel.viewType = ConcernItemCell.cellID;
                            _adapter.add(viewModel);
                            // Appended pages are cached in arrival order too, which onMoreShow
                            // later reads by row index.
                            if(user_id.equals("")) {
                                MineFollowEntity followEntity = new MineFollowEntity();
                                followEntity.setFollowUserId(model.getUser_id());
                                followEntity.setFollowContent(result.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMineFollow(followEntity);
                            }
                        }
                    }
                    // Reset only after the whole result parsed, so later pages append.
                    refresh = false;
                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccessObj(JSONObject result) {

            }

            @Override
            public void onFailed(String reason) {
                // Undoes the increment made before the request: with 10 rows, a failed page 2
                // returns page to 1, so count/10 == page holds again for a retry; page never drops
                // below 1.
                if (page > 1) page--;
                _adapter.pauseMore();
            }
        });
    }

    /**
     * Shows cached entries, and goes to the network only when the cache is empty. Items are
     * appended without clearing what is already shown, and page then counts the pages shown.
     */
    public void loadCacheData() {
        List<MineFollowEntity> followEntityList = DBManager.getInstance(getContext()).queryMineFollow();
        // An empty cache falls back to a network load of the current page.
        if (followEntityList.size() == 0) {
            initData();
        } else {
            try {
                for (int i = 0; i < followEntityList.size(); i++) {
                    JSONObject jsonObject = new JSONObject(followEntityList.get(i).getFollowContent());
                    ConcernModel model = new ConcernModel();
                    model.ParseJSONObject(jsonObject);
                    list.add(model);
                    TKViewModel viewModel = new TKViewModel(model);
                    viewModel.viewType = ConcernItemCell.cellID;
                    _adapter.add(viewModel);
                }
                // 23 cached rows give (23+9)/10 = 3; the short last page then makes the next
                // load-more check stop.
                page = (_adapter.getCount() + 9) / 10;
                _adapter.notifyDataSetChanged();
            } catch (JSONException e) {

            }
        }
    }
}
