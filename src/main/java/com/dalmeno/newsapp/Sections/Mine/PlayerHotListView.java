/*
 * Shows a user's news items as a paged, pull-to-refresh list, ten items per page, fetched from
 * DataHub.GetUserHotList. When user_id is empty the list is the user's own list, and every fetched
 * item is also stored as raw JSON in the MinePublish table. loadCacheData and the load-more footer
 * read that table back before asking the server again. The field page links these paths: load-more
 * and retry go on only while the item count equals page full pages, a failed request lowers page
 * again, and a refresh or a cell's close action resets it to 1 so the next success replaces both
 * list and table. While attached, the view listens on EventBus for NewsMetaChangedMessage and
 * updates the counters of the matching item in place.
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
import com.dalmeno.newsapp.Sections.News.NewsListSingleBigImageCell;
import com.dalmeno.newsapp.Sections.News.NewsListSingleImageCell;
import com.dalmeno.newsapp.Sections.News.NewsListThreeImageCell;
import com.dalmeno.newsapp.Sections.News.NewsTextCell;
import com.dalmeno.newsapp.Sections.News.NewsVideoCell;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.MinePublishEntity;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerHotListView extends EasyRecyclerView {

    /**
     * Every item added in this view wraps a NewsModel, which the event handler and the click
     * listener depend on when they cast getData().
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * One-based number of the last page requested or shown, with 10 items per page. The paging
     * checks compare it with the item count, and initData sends it to the server.
     */
    private int page = 1;
    /**
     * Empty means the own list: only then are fetched items written to the MinePublish table and
     * read back for paging. Set it before loading, since initData sends it with each request.
     */
    private String user_id = "";
    /**
     * When true, the next successful initData clears the adapter, and for the own list the table,
     * before adding. Pull-to-refresh and closeListener set it, and a fully parsed response resets
     * it.
     */
    public boolean refresh = false;
    /**
     * Guards EventBus registration, which throws if one subscriber registers twice, so attaching
     * again after a detach registers only once.
     */
    public boolean eventRegisted = false;

    /**
     * Each constructor builds the adapter and its listeners at once, so _adapter exists before any
     * event, scroll or load can reach it.
     */
    public PlayerHotListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
    }

    public PlayerHotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public PlayerHotListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
    }

    /**
     * Only stores the id; nothing is loaded until initData or loadCacheData is called.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!eventRegisted){
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(eventRegisted){
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }

    /**
     * Runs on the main thread because it changes adapter data and notifies the RecyclerView. Only
     * the first item whose id equals event.Id is changed. The counters are strings, so each one
     * changed must hold an integer for Integer.parseInt. For example, good_count "12" with
     * rateChangedCount -1 becomes "11".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage event) {

        TKViewModel vm = null;
        for (TKViewModel item : _adapter.getAllData()) {
            NewsModel nm = (NewsModel) item.getData();
            if (nm.id.equals(event.Id)) {
                if (event.getCommentChanged()) {
                    nm.comment_count = (Integer.parseInt(nm.comment_count) + event.commentChangedCount) + "";
                }
                if (event.getFavoriteChanged()) {
                    nm.collect_status = event.isFavorite ? "1" : "0";
                }
                if (event.getRateChanged()) {
                    nm.good_status = (Integer.parseInt(nm.good_status) + event.rateChangedCount) + "";
                    nm.good_count = (Integer.parseInt(nm.good_count) + event.rateChangedCount) + "";
                }
                vm = item;
                break;
            }
        }
        // Only the matched row is rebound, at its current position; when no item matches, nothing
        // is notified.
        if (vm != null) {
            int index = _adapter.getPosition(vm);
            _adapter.notifyItemChanged(index);
        }
    }

    private void initViewEvent() {
        // Maps each viewType stored on a TKViewModel to its cell class and hands every cell
        // closeListener. A viewType outside these five makes OnCreateViewHolder return null, so
        // each place that builds items picks one of them.
        this._adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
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
                } else if (viewType == NewsVideoCell.cellID) {
                    return new NewsVideoCell(parent,closeListener);
                }
                return null;
            }

            @Override
            public int getViewType(int position) {
                return getItem(position).viewType;
            }
        };
        // The footer shows cell_common_list_loading and calls onMoreShow when the list is scrolled
        // to its end.
        this._adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Paging goes on only when the list holds exactly page full pages. With 20 items
                // and page 2 it passes and page becomes 3. With 25 items (a short last page), or
                // 20 items while page is already 3 (a request still out), it calls stopMore and
                // the no-more footer shows.
                if (_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page && page >= 1) {
                    ++page;
                    // For the own list the table is read on every call to see whether cached rows
                    // remain past the ones shown.
                    List<MinePublishEntity> rows = DBManager.getInstance(getContext()).queryMinePublish();
                    if(user_id.equals("")){
                        // Every cached row is already shown, so the next page, already counted
                        // into page, comes from the server, and initData appends its items to the
                        // table.
                        if(_adapter.getCount()>=rows.size()){
                            initData();
                        }else{
                            // Table rows are read from the adapter's current count onward, so
                            // those rows must stay in the same order as the adapter items. page
                            // then counts the pages shown.
                            int index = _adapter.getCount();
                            // A row whose stored text is not valid JSON ends the loop. Rows added
                            // before it stay, and page keeps the value from ++page.
                            try {
                                for (int i = index; i < rows.size(); i++) {
                                    JSONObject obj = new JSONObject(rows.get(i).getNewsContent());
                                    NewsModel newsModel = new NewsModel();
                                    newsModel.ParseJSONObject(obj);
                                    TKViewModel model = new TKViewModel(newsModel);
                                    // The cell depends on the content. A non-empty big image gives
                                    // the video cell for type "2" and the big-image cell
                                    // otherwise. Without one, a single image-list entry gives the
                                    // single-image cell, more entries give the three-image cell,
                                    // and none gives the text cell. The same choice is made
                                    // wherever items are built below.
                                    if (!newsModel.getBigimage().equals("")) {
                                        if (newsModel.getType().equals("2")) {
                                            model.viewType = NewsVideoCell.cellID;
                                        } else {
                                            model.viewType = NewsListSingleBigImageCell.cellID;
                                        }
                                    } else if (newsModel.getImageslist().size() == 1) {
                                        model.viewType = NewsListSingleImageCell.cellID;
                                    } else if (newsModel.getImageslist().size()>1) {
                                        model.viewType = NewsListThreeImageCell.cellID;
                                    } else
                                        model.viewType = NewsTextCell.cellID;
                                    _adapter.add(model);
                                }
                                // Ceiling of count over 10, replacing the ++page above. For
                                // example, 20 shown plus 15 cached rows gives 35 items and page
                                // (35+9)/10 = 4. Since 35 is not a multiple of 10, the next
                                // onMoreShow calls stopMore.
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                            }
                        }
                    }else {
                        // Another user's list uses no cache, so its next page always comes from
                        // the server.
                        initData();
                    }

                } else _adapter.stopMore();
            }

            @Override
            public void onMoreClick() {

            }
        });
        // This footer appears after onFailed calls pauseMore, and clicking it retries the page
        // that failed.
        this._adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Same paging rule as onMoreShow, and the page advances as it does there.
                if (_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page && page >= 1) {
                    // The check passes because onFailed lowered page again. With 20 items and page
                    // 2, onMoreShow made page 3, the failure brought it back to 2, and the server
                    // branches below raise it to 3 once more before initData.
                    List<MinePublishEntity> rows = DBManager.getInstance(getContext()).queryMinePublish();
                    if(user_id.equals("")){
                        if(_adapter.getCount()>=rows.size()){
                            ++page;
                            initData();
                        }else{
                            // Cached rows beyond the ones shown are appended as in onMoreShow, and
                            // page is recomputed from the new count instead of raised.
                            int index = _adapter.getCount();
                            try {
                                for (int i = index; i < rows.size(); i++) {
                                    JSONObject obj = new JSONObject(rows.get(i).getNewsContent());
                                    NewsModel newsModel = new NewsModel();
                                    newsModel.ParseJSONObject(obj);
                                    TKViewModel model = new TKViewModel(newsModel);
                                    if (!newsModel.getBigimage().equals("")) {
                                        if (newsModel.getType().equals("2")) {
                                            model.viewType = NewsVideoCell.cellID;
                                        } else {
                                            model.viewType = NewsListSingleBigImageCell.cellID;
                                        }
                                    } else if (newsModel.getImageslist().size() == 1) {
                                        model.viewType = NewsListSingleImageCell.cellID;
                                    } else if (newsModel.getImageslist().size()>1) {
                                        model.viewType = NewsListThreeImageCell.cellID;
                                    } else
                                        model.viewType = NewsTextCell.cellID;
                                    _adapter.add(model);
                                }
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                            }
                        }
                    }else {
                        ++page;
                        initData();
                    }

                } else _adapter.stopMore();
            }
        });
        this._adapter.setNoMore(R.layout.cell_common_list_nomore);
        this.setEmptyView(R.layout.empty_layout);
        // The detail screen depends on the NewsModel type. Type "1" passes image content, id and
        // title to the album screen, "0" passes only the id to the article screen, and "2" or any
        // other type does nothing.
        this._adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel model = _adapter.getItem(position);
                String type = ((NewsModel) model.getData()).getType();
                String id = ((NewsModel) model.getData()).getId();
                Context ctx = getContext();
                if(type.equals("1")){//图集
                    Intent intent = new Intent(ctx,NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",((NewsModel) model.getData()).getImage_content());
                    intent.putExtra("news_id",id);
                    intent.putExtra("news_title",((NewsModel) model.getData()).getTitle());
                    ctx.startActivity(intent);
                }else if(type.equals("0")){//文章
                    Intent intent = new Intent(ctx, NewsDetailActivity.class);
                    intent.putExtra("news_id",id);
                    ctx.startActivity(intent);
                }else if(type.equals("2")){//视频

                }
            }
        });
        setAdapterWithProgress(this._adapter);
        this.setRefreshingColor(R.color.colorPrimary);
        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network nothing is requested, and page and refresh keep their values;
                // the adapter is only notified.
                if (NewsApi.isNetworkAvailable(getContext())) {
                    // A refresh restarts at page 1 and tells initData to replace the list and, for
                    // the own list, the stored rows.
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
        // Requests page page with 10 items for user_id. Callers set page first: onMoreShow and
        // onErrorClick raise it, and refresh and close reset it to 1.
        DataHub.Instance().GetUserHotList(getContext(), this.user_id, this.page, 10, new DataHub.DataHubCallback() {

            @Override
            public void onSuccessObj(JSONObject obj) {

            }

            @Override
            public void onSuccess(JSONArray array) {
                try {
                    // A refresh clears the shown items only when the response arrives. For the own
                    // list it also deletes the table, so the rows inserted below begin a new
                    // sequence that matches the new list.
                    if (refresh) {
                        _adapter.clear();
                        if(user_id.equals("")){
                            DBManager.getInstance(getContext()).deleteMinePublish();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            NewsModel newsModel = new NewsModel();
                            newsModel.ParseJSONObject(array.getJSONObject(i));
                            TKViewModel model = new TKViewModel(newsModel);
                            if (!newsModel.getBigimage().equals("")) {
                                if (newsModel.getType().equals("2")) {
                                    model.viewType = NewsVideoCell.cellID;
                                } else {
                                    model.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (newsModel.getImageslist().size() == 1) {
                                model.viewType = NewsListSingleImageCell.cellID;
                            } else if (newsModel.getImageslist().size()>1) {
                                model.viewType = NewsListThreeImageCell.cellID;
                            } else
                                model.viewType = NewsTextCell.cellID;
                            // Only the own list stores each raw JSON object with its id, in the
                            // order the items arrive. The cache reads in onMoreShow and
                            // onErrorClick use that order to match table rows to adapter
                            // positions.
                            if(user_id.equals("")){

                                MinePublishEntity entity = new MinePublishEntity();
                                entity.setNews_id(newsModel.getId());
                                entity.setNewsContent(array.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMinePublish(entity);

                            }
                            _adapter.add(model);
                        }
                    } else {
                        // Later pages are appended to the list and, for the own list, to the
                        // table, without deleting anything.
                        for (int i = 0; i < array.length(); i++) {
                            NewsModel newsModel = new NewsModel();
                            newsModel.ParseJSONObject(array.getJSONObject(i));
                            TKViewModel model = new TKViewModel(newsModel);
                            if (!newsModel.getBigimage().equals("")) {
                                if (newsModel.getType().equals("2")) {
                                    model.viewType = NewsVideoCell.cellID;
                                } else {
                                    model.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (newsModel.getImageslist().size() == 1) {
                                model.viewType = NewsListSingleImageCell.cellID;
                            } else if (newsModel.getImageslist().size()>1) {
                                model.viewType = NewsListThreeImageCell.cellID;
                            } else
                                model.viewType = NewsTextCell.cellID;
                            if(user_id.equals("")){

                                MinePublishEntity entity = new MinePublishEntity();
                                entity.setNews_id(newsModel.getId());
                                entity.setNewsContent(array.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMinePublish(entity);

                            }
                            _adapter.add(model);
                        }
                    }
                    // Reached only when every item parsed. A JSONException skips it, so refresh
                    // stays set for the next success.
                    refresh = false;
                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String msg) {
                // Undoes the increment made before the request, so the paging check in
                // onErrorClick holds again. Page 1 is never lowered, so a failed refresh or first
                // load stays at 1. pauseMore brings up the error footer, whose click retries.
                if (page > 1) page--;
                _adapter.pauseMore();
            }
        });
    }

    /**
     * Shows the cached MinePublish rows when the table has any, and page then counts the pages
     * shown; an empty table falls back to a server request for the current page.
     */
    public void loadCacheData(){
        // Rows are added to whatever the adapter already holds; nothing is cleared first.
        List<MinePublishEntity> rows = DBManager.getInstance(getContext()).queryMinePublish();
        // An empty table sends a request for the current page to the server instead.
        if(rows.size()==0){
            initData();
        }else{
            try {
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject obj = new JSONObject(rows.get(i).getNewsContent());
                    NewsModel newsModel = new NewsModel();
                    newsModel.ParseJSONObject(obj);
                    TKViewModel model = new TKViewModel(newsModel);
                    if (!newsModel.getBigimage().equals("")) {
                        if (newsModel.getType().equals("2")) {
                            model.viewType = NewsVideoCell.cellID;
                        } else {
                            model.viewType = NewsListSingleBigImageCell.cellID;
                        }
                    } else if (newsModel.getImageslist().size() == 1) {
                        model.viewType = NewsListSingleImageCell.cellID;
                    } else if (newsModel.getImageslist().size()>1) {
                        model.viewType = NewsListThreeImageCell.cellID;
                    } else
                        model.viewType = NewsTextCell.cellID;
                    _adapter.add(model);
                    _adapter.notifyDataSetChanged();
                }
                // For example, 30 cached rows give page 3, so the next scroll to the end passes
                // the paging check and fetches page 4. 23 rows also give page 3, but the short
                // last page makes onMoreShow stop.
                page = (_adapter.getCount() + 9) / 10;
            } catch (JSONException e) {
            }
        }

    }

    /**
     * This listener is handed to every cell; it empties the list and requests page 1 again as a
     * refresh, so the own list's cache is replaced too.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            // The list empties at once, before the response. onSuccess clears it again because
            // refresh is set, and if the request fails the list stays empty.
            _adapter.clear();
            page = 1;
            refresh = true;
            initData();
        }
    };
}
