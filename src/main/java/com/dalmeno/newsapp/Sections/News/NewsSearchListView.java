/*
 * Shows news search results for one keyword as a paged list with pull-to-refresh. initData asks
 * DataHub for one page of the current keyword, turns each returned item into a NewsModel wrapped
 * in a TKViewModel whose viewType selects one of five cell classes, and either replaces the rows
 * (after a pull-to-refresh) or appends to them. Reaching the loading row at the end requests the
 * next page while pages keep coming back full. Tapping a row opens an album, article or video
 * screen chosen by the item's type. While the view is attached to a window, EventBus messages
 * about a news item update that row's comment, favorite and like fields in place.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoFromDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchListView extends EasyRecyclerView {

    /**
     * Holds every row. It is created in initViewEvent, which each constructor calls, so it exists
     * once construction finishes.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * Called when a successful response has an empty data array. That call is made without a null
     * check, so it must be set before the first response arrives.
     */
    public NoDataListener noDataListener;

    /**
     * 1-based page number. Reset to 1 by a new keyword, pull-to-refresh and a cell's close action,
     * and raised by one for each further page.
     */
    private int page = 1;
    /**
     * Number of items the load-more check treats as a full page. It is not sent with the search
     * request.
     */
    private int pagecount = 10;
    private String keyword = "";
    /**
     * True from a pull-to-refresh until the next response parses without error. While true,
     * initData sends refresh_status "1" and the response replaces all rows instead of being
     * appended.
     */
    private boolean refresh = false;
    /**
     * Tracks EventBus registration, so attach and detach each register or unregister this view at
     * most once.
     */
    private boolean eventRegisted = false;
    /**
     * Taken from the "time" field of each successful response and sent back with the next search
     * request of the same keyword.
     */
    private String time = "";
    /**
     * Refresh flag sent with every search request: "1" after a pull-to-refresh, otherwise "0".
     * Each initData call rewrites it.
     */
    public String refresh_status = "0";
    /**
     * Points at this view; the failure callback in initData uses it to show the empty view.
     */
    private NewsSearchListView newsSearchListView = null;

    public NewsSearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
        // Builds the adapter and the paging, click and refresh handlers, so the list is ready for
        // initData once any constructor returns.
        initViewEvent();
        newsSearchListView = this;
    }

    public NewsSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
        newsSearchListView = this;
    }

    public NewsSearchListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
        newsSearchListView = this;
    }

    public NoDataListener getNoDataListener() {
        return noDataListener;
    }

    public void setNoDataListener(NoDataListener noDataListener) {
        this.noDataListener = noDataListener;
    }

    /**
     * A new keyword starts a new search: from page 1, with no time from an earlier response.
     */
    public void setKeyword(String kw){
        // Only resets state: the list keeps its current rows, and no request is sent until
        // initData is called.
        keyword = kw;
        page = 1;
        time = "";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a second attach from registering again, which EventBus rejects with an
        // exception.
        if (!eventRegisted)
        {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventRegisted)
        {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }

    /**
     * Runs on the main thread, so it can change the adapter directly. Only the first row whose
     * NewsModel id equals the message id is changed. Each counter is parsed as an integer, so the
     * stored strings must hold integers. Example: comment_count "5" with commentChangedCount 2
     * becomes "7". A rate change adds rateChangedCount to good_status, while good_count goes up by
     * exactly one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage e) {
        TKViewModel element = null;
        for (TKViewModel viewModel : _adapter.getAllData()) {
            NewsModel newsInfo = (NewsModel) viewModel.getData();
            if (newsInfo.id.equals(e.Id)) {
                element = viewModel;
                if (e.getCommentChanged()) {
                    newsInfo.comment_count = "" + (Integer.parseInt(newsInfo.comment_count) + e.commentChangedCount);
                }
                if (e.getFavoriteChanged()) {
                    newsInfo.collect_status = e.isFavorite ? "1" : "0";
                }
                if (e.getRateChanged()) {
                    newsInfo.good_status = "" + (Integer.parseInt(newsInfo.good_status) + e.rateChangedCount);
                    newsInfo.good_count = (Integer.parseInt(newsInfo.good_count) + 1) + "";
                }
                break;
            }
        }

        // Only the changed row is redrawn. When no id matches, the list is left alone.
        if (element != null) {
            _adapter.notifyItemChanged(_adapter.getPosition(element));
        }
    }

    /**
     * Shared by every cell the adapter creates. Closing a cell empties the list and reloads page 1
     * of the same keyword. The response goes through the append path unless a pull-to-refresh is
     * still pending.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            _adapter.clear();
            page = 1;
            initData();
        }
    };

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            // The row type is the viewType chosen in initData. OnCreateViewHolder maps it back to
            // a cell class and returns null for any other value.
            @Override
            public int getViewType(int position) {
                TKViewModel viewModel = getItem(position);
                return viewModel.viewType;
            }

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == NewsListSingleImageCell.cellID) {
                    return new NewsListSingleImageCell(parent,closeListener);
                } else if (viewType == NewsListSingleBigImageCell.cellID) {
                    return new NewsListSingleBigImageCell(parent,closeListener);
                } else if (viewType == NewsListThreeImageCell.cellID) {
                    return new NewsListThreeImageCell(parent,closeListener);
                } else if (viewType == NewsTextCell.cellID) {
                    return new NewsTextCell(parent,closeListener);
                }else if (viewType == NewsVideoCell.cellID) {
                    return new NewsVideoCell(parent,closeListener);
                }
                return null;
            }
        };

        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Called when the loading row comes into view. The next page is requested only if
                // the row count is an exact multiple of pagecount and equals page full pages.
                // Example: on page 1 with 10 rows, 10 % 10 == 0 and 10 / 10 == 1, so page becomes
                // 2. With 17 rows, or with 0 rows (0 / 10 == 0, not 1), the test fails and
                // stopMore ends loading.
                if (_adapter.getCount() % pagecount == 0 && _adapter.getCount() / pagecount == page) {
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
                // Type and id come from the row's NewsModel. A type other than "0", "1" or "2"
                // opens nothing.
                TKViewModel vm = _adapter.getItem(position);
                //type 0 图文 1 图集 2 视频
                String type = ((NewsModel) vm.getData()).getType();
                String news_id = ((NewsModel) vm.getData()).getId();
                Context context = getContext();
                if (type.equals("1")) {
                    Intent intent = new Intent(context, NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content", ((NewsModel) vm.getData()).getImage_content());
                    intent.putExtra("news_id", news_id);
                    intent.putExtra("news_title", ((NewsModel) vm.getData()).getTitle());
                    context.startActivity(intent);
                } else if (type.equals("0")) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_id", news_id);
                    context.startActivity(intent);
                } else if (type.equals("2")) {
                    // as in NewsListView: VideoFromDetailActivity for a video with a from_url
                    NewsModel news = (NewsModel) vm.getData();
                    Intent intent = new Intent(context, VideoFromDetailActivity.class);
                    intent.putExtra("news_id", news_id);
                    if (news.getFrom_url().equals("")) {
                        // setClass swaps the target to VideoDetailActivity but keeps the news_id
                        // extra already added. The two extras after it are given only to that
                        // screen.
                        intent.setClass(context, VideoDetailActivity.class);
                        intent.putExtra("video_url", news.getVideo_url());
                        intent.putExtra("video_image", news.getBigimage());
                    }
                    context.startActivity(intent);
                }
            }
        });

        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);

        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request is made: page, refresh and the rows stay as they
                // are, and the list is only redrawn.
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

    @Override
    public RecyclerArrayAdapter getAdapter() {
        return _adapter;
    }

    private void initView(Context context, AttributeSet attrs){

    }

    /**
     * Sends one search request for keyword, page and time. Nothing is cleared until the response
     * arrives. The callback takes the replace path when refresh is set and otherwise appends. It
     * clears refresh only after the whole response has parsed.
     */
    public void initData(){
        if(refresh){
            refresh_status = "1";
        }else{
            refresh_status = "0";
        }

        DataHub.Instance().Search(getContext(),keyword,page,"",refresh_status,time, new DataHub.DataHubCallback() {

            @Override
            public void onSuccess(JSONArray items) {

            }

            @Override
            public void onSuccessObj(JSONObject obj) {
                try {
                    // time is saved before the items are read, so it changes even if the data
                    // array then fails to parse.
                    time = obj.getString("time");
                    JSONArray items = obj.getJSONArray("data");
                    if(refresh){
                        // Replace path: the old rows are removed first. A refresh that returns no
                        // items leaves the list empty and calls noDataListener.
                        _adapter.clear();
                        if(items.length() == 0){
                            noDataListener.noData();
                        }else{
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObject = items.getJSONObject(i);
                                NewsModel newsInfo = new NewsModel();
                                newsInfo.ParseJSONObject(itemObject);
                                TKViewModel viewModel = new TKViewModel(newsInfo);

                                // Cell choice, the same in both paths. A non-empty big image gives
                                // a video cell for type "2" and a big-image cell for any other
                                // type. Without a big image, one image gives the single-image
                                // cell, two or more give the three-image cell, and none gives the
                                // text cell. Example: type "0", no big image and 3 images gives
                                // NewsListThreeImageCell.
                                if(!newsInfo.getBigimage().equals("")){
                                    if(newsInfo.getType().equals("2")){
                                        viewModel.viewType = NewsVideoCell.cellID;
                                    }else{
                                        viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                    }
                                }else if(newsInfo.getImageslist().size() == 1){
                                    viewModel.viewType = NewsListSingleImageCell.cellID;
                                }else if(newsInfo.getImageslist().size() > 1){
                                    viewModel.viewType = NewsListThreeImageCell.cellID;
                                }else{
                                    viewModel.viewType = NewsTextCell.cellID;
                                }
                                _adapter.add(viewModel);
                                _adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        // Append path: an empty page adds nothing and calls noDataListener, on
                        // later pages as well as the first.
                        if(items.length() == 0){
                            noDataListener.noData();
                        }else{
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObject = items.getJSONObject(i);
                                NewsModel newsInfo = new NewsModel();
                                newsInfo.ParseJSONObject(itemObject);
                                TKViewModel viewModel = new TKViewModel(newsInfo);

                                if(!newsInfo.getBigimage().equals("")){
                                    if(newsInfo.getType().equals("2")){
                                        viewModel.viewType = NewsVideoCell.cellID;
                                    }else{
                                        viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                    }
                                }else if(newsInfo.getImageslist().size() == 1){
                                    viewModel.viewType = NewsListSingleImageCell.cellID;
                                }else if(newsInfo.getImageslist().size() > 1){
                                    viewModel.viewType = NewsListThreeImageCell.cellID;
                                }else{
                                    viewModel.viewType = NewsTextCell.cellID;
                                }

                                _adapter.add(viewModel);
                                _adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    refresh = false;

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(String message) {
                // Any failed request, for the first page or a later one, switches the view to its
                // empty state.
                newsSearchListView.showEmpty();
            }
        });
    }

    /**
     * Told when a search response has no items, on any page and after a refresh.
     */
    public interface NoDataListener{
        void noData();
    }
}
