/*
 * Shows the replies under one comment, chosen by comment_id, as a paged list with pull-to-refresh.
 * initData requests one page of second-level comments for that id and appends rows. The response
 * may arrive as an array or as an object, and each path builds the page-1 header from different
 * data. Reaching the loading row asks for the next page while pages come back full.
 * Pull-to-refresh reloads from page 1 into an emptied list, and clearAdapter prepares the same
 * kind of fresh load.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.custom.CommentSecTitleView;
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of replies under one comment. The first page adds a header row followed by reply rows;
 * later pages add reply rows.
 */
public class NewsSecCommentListView extends EasyRecyclerView {

    /**
     * Holds the header row and the reply rows; created during construction.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    private int page = 1;
    /**
     * Page size sent with each request and used by the load-more check.
     */
    private int pagecount = 10;
    /**
     * Id of the comment whose replies are loaded. Set it before initData; each request sends the
     * value it holds at that moment.
     */
    private String comment_id = "";
    /**
     * Data for the header row when the response is an array. The object path ignores it and uses
     * the response's own data object instead.
     */
    public String news_info;
    private String level = "";
    public NewsCommentListView.GetCommentDataListener listener;

    public NewsSecCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
        initViewEvent();
    }

    public NewsSecCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public NewsSecCommentListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
    }

    public void setListener(NewsCommentListView.GetCommentDataListener listener) {
        this.listener = listener;
    }

    public String getNews_info() {
        return news_info;
    }

    public void setNews_info(String news_info) {
        this.news_info = news_info;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public int getViewType(int position) {
                TKViewModel viewModel = getItem(position);
                return viewModel.viewType;
            }

            // Maps the two row types to their cells; any other type gives null.
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == NewsSecCommentCell.cellID) {
                    return new NewsSecCommentCell(parent);
                } else if (viewType == CommentSecTitleView.cellID) {
                    return new CommentSecTitleView(parent);
                }
                return null;
            }
        };

        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Same paging rule as the search list: load the next page only when the count of
                // replies equals page * 10. The one header row is not counted.
                if ((_adapter.getCount() - 1) % pagecount == 0 && (_adapter.getCount() - 1) / pagecount == page) {
                    // Example: a header plus 10 replies on page 1 gives (11 - 1) % 10 == 0 and 10
                    // / 10 == 1, so page 2 is requested. With 16 rows (15 replies) loading stops.
                    // An empty adapter gives -1 % 10 == -1 in Java, which also stops.
                    page = page + 1;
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

        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        setAdapterWithProgress(_adapter);

        setRefreshingColor(R.color.colorPrimary);

        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows are cleared first, so the page-1 response adds a single header rather
                // than a second one.
                _adapter.clear();
                page = 1;
                initData();
            }
        });
    }

    /**
     * Lets a caller empty the list, for example before setting a different comment_id and loading
     * again. The next initData starts at page 1 and adds the header row again.
     */
    public void clearAdapter(){
        _adapter.clear();
        page = 1;
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    /**
     * Requests one page for comment_id with pagecount items per page, then appends. It never
     * clears rows, so a caller reloading from page 1 must clear first, as onRefresh does and
     * clearAdapter allows.
     */
    public void initData(){
        DataHub.Instance().GetNewsLevelCommentList(getContext(), page, comment_id, "2", pagecount,new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray items) {
                try {
                    // With an array response, the header row's data is news_info, and it is added
                    // before the replies of page 1.
                    if (page == 1) {
                        TKViewModel viewModel = new TKViewModel(news_info);
                        viewModel.viewType = CommentSecTitleView.cellID;
                        _adapter.add(viewModel);
                    }
                    // Each array entry becomes a reply row. A parse error stops the loop and
                    // leaves the rows added so far in place.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemObject = items.getJSONObject(i);
                        NewsCommentModel newsInfo = new NewsCommentModel();
                        newsInfo.ParseJSONObject(itemObject);

                        TKViewModel model = new TKViewModel(newsInfo);
                        model.viewType = NewsSecCommentCell.cellID;
                        _adapter.add(model);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccessObj(JSONObject obj) {
                try {
                    // Expects {"data": {"list": [...]}}. On page 1 the whole data object becomes the
                    // header row's data, and each list entry becomes a reply row.
                    JSONObject data = obj.getJSONObject("data");
                    // A missing data or list key throws here, before anything is added, so such a
                    // response adds no rows.
                    JSONArray list = data.getJSONArray("list");
                    if (page == 1) {
                        TKViewModel viewModel = new TKViewModel(data);
                        viewModel.viewType = CommentSecTitleView.cellID;
                        _adapter.add(viewModel);
                    }

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject itemObject = list.getJSONObject(i);
                        NewsCommentModel newsInfo = new NewsCommentModel();
                        newsInfo.ParseJSONObject(itemObject);

                        TKViewModel model = new TKViewModel(newsInfo);
                        model.viewType = NewsSecCommentCell.cellID;
                        _adapter.add(model);
                    }
                } catch (JSONException e) {
                }
            }

            // A failed request leaves the rows and page unchanged.
            @Override
            public void onFailed(String message) {

            }
        });
    }

    public interface GetCommentDataListener{
        void CommentData(JSONObject data);
    }
}
