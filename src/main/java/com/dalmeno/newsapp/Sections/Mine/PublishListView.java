/*
 * Shows a scrollable list of one user's published news items, loading ten per page from DataHub
 * and picking a cell layout for each item from its images and type. An empty user_id stands for
 * the viewer's own list, which is also mirrored into a local table through DBManager so it can be
 * shown without a network round trip and extended from cache before fetching again. The load-more,
 * error-retry, pull-to-refresh and close paths share page, refresh and the adapter, and each ends
 * in initData or a cache read. While attached to a window the view listens on EventBus for news
 * meta changes and patches the matching row in place.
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

public class PublishListView extends EasyRecyclerView {
    /**
     * Number of ten-item pages the list holds or is requesting. initData asks for this page, so it
     * starts at 1, and the load-more check expects the row count to equal page * 10 before
     * advancing.
     */
    private int page  = 1;
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * Empty selects the viewer's own list and its local cache; any other value is sent to DataHub
     * as the user whose list is shown.
     */
    private String user_id = "";
    /**
     * When true, the next successful response replaces the whole list instead of appending to it;
     * onSuccess sets it back to false.
     */
    public boolean refresh = false;

    /**
     * Must be set before the first load, because initData and the load-more paths read it on every
     * request to decide whether the cache is used.
     */
    public void setUser_id(String user_id){
        this.user_id = user_id;
    }

    public PublishListView(Context context) {
        super(context);
        // All three constructors build the adapter the same way, so the view can load data before
        // it is attached to a window.
        initView(context,null);
        initViewEvent();
    }

    public PublishListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
        initViewEvent();
    }

    public PublishListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs){

    }

    /**
     * Keeps register and unregister paired across repeated attach and detach; greenrobot EventBus
     * throws when the same subscriber is registered twice.
     */
    public boolean eventRegisted = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!eventRegisted) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(eventRegisted) {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }

    /**
     * Delivered on the main thread so the adapter can be changed directly. Counts are stored as
     * strings, so each delta is parsed, added and turned back into text, e.g. comment_count "4"
     * with commentChangedCount -1 becomes "3"; a non-numeric count throws NumberFormatException.
     * With no matching id nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    //判断线程模式
    public void OnQueueChangedEvent(NewsMetaChangedMessage msg) {
        TKViewModel targetModel = null;
        for(TKViewModel viewModel : _adapter.getAllData()){
            // Every row is assumed to wrap a NewsModel; the cast fails otherwise.
            NewsModel newsModel = (NewsModel)viewModel.getData();
            if(newsModel.id.equals(msg.Id)){
                targetModel = viewModel;
                if(msg.getCommentChanged()){
                    newsModel.comment_count = "" + (Integer.parseInt(newsModel.comment_count) + msg.commentChangedCount);
                }
                if(msg.getFavoriteChanged()){
                    newsModel.collect_status = msg.isFavorite?"1":"0";
                }
                if(msg.getRateChanged()){
                    // good_status moves by the same delta as good_count, so a like of +1 turns a
                    // status of "0" into "1".
                    newsModel.good_status = "" + (Integer.parseInt(newsModel.good_status) + msg.rateChangedCount);
                    newsModel.good_count = "" + (Integer.parseInt(newsModel.good_count) + msg.rateChangedCount);
                }
                // Stops at the first match, so if an id appears twice only the earlier row is
                // updated.
                break;
            }
        }
        if(targetModel != null){
            // Redraws only the changed row instead of the whole list.
            _adapter.notifyItemChanged(_adapter.getPosition(targetModel));
        }
    }

    /**
     * Cells call this to dismiss an item. The whole list is dropped and fetched again from page 1
     * as a refresh, so the own list's cache is replaced too, rather than removing one row.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            _adapter.clear();
            // Reset because initData requests whatever page currently holds.
            page = 1;
            refresh = true;
            initData();
        }
    };

    private void initViewEvent(){
        // View types are the cellID values set on each TKViewModel when it is built; a type
        // outside the five known cells gets no holder. Each cell receives closeListener so it can
        // trigger the full reload.
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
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
            @Override
            public int getViewType(int position) {
                return getItem(position).viewType;
            }
        };

        // Runs when the loading footer scrolls into view. It continues only when the list holds
        // exactly page full pages: with page 2 and 20 rows it moves to page 3, while 15 rows (a
        // short last page) or 0 rows (0/10 is not 1) stop loading and show the no-more footer.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (_adapter.getCount()%10==0&&_adapter.getCount()/10==page&&page>=1){
                    page++;

                    // The own list prefers cached rows: the network is asked for the next page
                    // only once every cached row is already shown.
                    List<MinePublishEntity> minePublishEntities = DBManager.getInstance(getContext()).queryMinePublish();
                    if(user_id.equals("")){
                        if(_adapter.getCount() >= minePublishEntities.size()){
                            initData();
                        }else{
                            try {
                                // Appends every remaining cached row in one pass, not just 10, so
                                // the count may stop being a multiple of 10; page then counts the
                                // pages shown.
                                for(int i = _adapter.getCount(); i < minePublishEntities.size(); i++){
                                    JSONObject object = new JSONObject(minePublishEntities.get(i).getNewsContent());
                                    NewsModel model = new NewsModel();
                                    model.ParseJSONObject(object);
                                    TKViewModel viewModel = new TKViewModel(model);
                                    if (!model.getBigimage().equals("")) {
                                        if (model.getType().equals("2")) {
                                            viewModel.viewType = NewsVideoCell.cellID;
                                        } else {
                                            viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                        }
                                    } else if (model.getImageslist().size()==1){
                                        viewModel.viewType = NewsListSingleImageCell.cellID;
                                    } else if(model.getImageslist().size()>1) {
                                        viewModel.viewType = NewsListThreeImageCell.cellID;
                                    } else {
                                        viewModel.viewType = NewsTextCell.cellID;
                                    }
                                    _adapter.add(viewModel);
                                }
                                // Rounds up to whole pages, e.g. 10 rows shown plus 15 more cached
                                // gives 25 rows and page 3; since 25 is not a multiple of 10, the
                                // next footer shows no-more.
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            }catch(JSONException e){

                            }
                        }
                    }else {
                        // Other users' lists have no cache, so the next page is fetched straight
                        // away.
                        initData();
                    }
                }else {
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
            }
            @Override
            public void onErrorClick() {
                // Retry uses the same full-page check, and advances page as onMoreShow does.
                if (_adapter.getCount()%10==0&&_adapter.getCount()/10==page&&page>=1){

                    // After a failed fetch, onFailed has taken page back, so this check passes
                    // again: with 20 rows, a failed request for page 3 leaves page at 2, and this
                    // tap raises it to 3 and asks again.
                    List<MinePublishEntity> minePublishEntities = DBManager.getInstance(getContext()).queryMinePublish();
                    if(user_id.equals("")){
                        if(_adapter.getCount() >= minePublishEntities.size()){
                            page++;
                            initData();
                        }else{
                            try {
                                for(int i = _adapter.getCount(); i < minePublishEntities.size(); i++){
                                    JSONObject object = new JSONObject(minePublishEntities.get(i).getNewsContent());
                                    NewsModel model = new NewsModel();
                                    model.ParseJSONObject(object);
                                    TKViewModel viewModel = new TKViewModel(model);
                                    if (!model.getBigimage().equals("")) {
                                        if (model.getType().equals("2")) {
                                            viewModel.viewType = NewsVideoCell.cellID;
                                        } else {
                                            viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                        }
                                    } else if (model.getImageslist().size()==1){
                                        viewModel.viewType = NewsListSingleImageCell.cellID;
                                    } else if(model.getImageslist().size()>1) {
                                        viewModel.viewType = NewsListThreeImageCell.cellID;
                                    } else {
                                        viewModel.viewType = NewsTextCell.cellID;
                                    }
                                    _adapter.add(viewModel);
                                }
                                page = (_adapter.getCount() + 9) / 10;
                                _adapter.notifyDataSetChanged();
                            }catch(JSONException e){

                            }
                        }
                    }else {
                        page++;
                        initData();
                    }
                }else {
                    _adapter.stopMore();
                }
            }
        });

        // Footer shown once stopMore is called.
        _adapter.setNoMore(R.layout.cell_common_list_nomore);

        // Shown in place of the list while the adapter has no rows.
        setEmptyView(R.layout.empty_layout);

        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens a screen by news type: "1" goes to the album screen with its image
                // content, id and title, and "0" to the article screen with only the id. "2", the
                // type given video cells, and any other type open nothing here.
                TKViewModel viewModel = _adapter.getItem(position);
                String type = ((NewsModel)viewModel.getData()).getType();
                String id = ((NewsModel)viewModel.getData()).getId();
                Context context = getContext();
                if(type.equals("1")){
                    Intent intent = new Intent(context, NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content", ((NewsModel)viewModel.getData()).getImage_content());
                    intent.putExtra("news_id",id);
                    intent.putExtra("news_title",((NewsModel)viewModel.getData()).getTitle());
                    context.startActivity(intent);
                }else if(type.equals("0")){
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_id", id);
                    context.startActivity(intent);
                }else if(type.equals("2")){

                }
            }
        });
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the current rows are kept and only redrawn. Otherwise the list
                // reloads from page 1, and for the own list the cache is rebuilt from the
                // response.
                if (!NewsApi.isNetworkAvailable(getContext()))
                {
                    _adapter.notifyDataSetChanged();
                }
                else {
                    page = 1;
                    refresh = true;
                    initData();
                }
            }
        });
    }

    /**
     * Requests page `page` of 10 items for user_id. A failed request leaves the list unchanged,
     * takes page back to the pages shown and shows the error footer, whose tap asks again.
     */
    public void initData(){
        // Page size is fixed at 10, matching the divisions by 10 in the load-more and cache paths.
        DataHub.Instance().GetUserPublishList(getContext(),user_id,page,10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject result) {

            }

            @Override
            public void onFailed(String message) {
                // Undoes the increment the caller made before this request, never going below 1.
                if (page > 1) page--;
                // pauseMore swaps the loading footer for the error layout registered with
                // setError.
                _adapter.pauseMore();
            }

            @Override
            public void onSuccess(JSONArray array) {
                try {
                    if(refresh){
                        // A refresh clears the rows and, for the own list, deletes the cache table
                        // before inserting the new page, so the cache then holds only page 1.
                        _adapter.clear();
                        if(user_id.equals("")) {
                            DBManager.getInstance(getContext()).deleteMinePublish();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(array.getJSONObject(i));
                            TKViewModel viewModel = new TKViewModel(model);
                            // A non-empty big image wins: type "2" becomes a video cell and
                            // anything else a big-image cell. Otherwise the image count decides,
                            // e.g. no big image and three images gives the three-image cell, and
                            // no images gives the text cell.
                            if (!model.getBigimage().equals("")) {
                                if (model.getType().equals("2")) {
                                    viewModel.viewType = NewsVideoCell.cellID;
                                } else {
                                    viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (model.getImageslist().size()==1){
                                viewModel.viewType = NewsListSingleImageCell.cellID;
                            } else if(model.getImageslist().size()>1) {
                                viewModel.viewType = NewsListThreeImageCell.cellID;
                            } else {
                                viewModel.viewType = NewsTextCell.cellID;
                            }
                            if(user_id.equals("")) {
                                MinePublishEntity minePublishEntity = new MinePublishEntity();
                                minePublishEntity.setNews_id(model.getId());
                                // The raw item JSON is stored so loadCacheData and the load-more
                                // path can parse it back into the same model.
                                minePublishEntity.setNewsContent(array.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMinePublish(minePublishEntity);
                            }
                            _adapter.add(viewModel);
                        }
                    }else{
                        for (int i = 0; i < array.length(); i++) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(array.getJSONObject(i));
                            TKViewModel viewModel = new TKViewModel(model);
                            if (!model.getBigimage().equals("")) {
                                if (model.getType().equals("2")) {
                                    viewModel.viewType = NewsVideoCell.cellID;
                                } else {
                                    viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (model.getImageslist().size()==1){
                                viewModel.viewType = NewsListSingleImageCell.cellID;
                            } else if(model.getImageslist().size()>1) {
                                viewModel.viewType = NewsListThreeImageCell.cellID;
                            } else {
                                viewModel.viewType = NewsTextCell.cellID;
                            }
                            // Appended pages are cached too, so the own-list cache grows with
                            // every page fetched.
                            if(user_id.equals("")) {
                                MinePublishEntity minePublishEntity = new MinePublishEntity();
                                minePublishEntity.setNews_id(model.getId());
                                minePublishEntity.setNewsContent(array.getJSONObject(i).toString());
                                DBManager.getInstance(getContext()).insertMinePublish(minePublishEntity);
                            }
                            _adapter.add(viewModel);
                        }
                    }

                    // A page shorter than 10 leaves the count off a multiple of 10, which ends
                    // paging at the next footer. An empty page ends it the same way, e.g. 20 rows
                    // while page is 3. On a JSONException this reset and the redraw are skipped,
                    // so the rows parsed so far stay in the adapter.
                    refresh = false;
                    _adapter.notifyDataSetChanged();
                }catch (JSONException e){

                }
            }
        });
    }

    /**
     * Fills the list from the own-list cache regardless of user_id, without contacting the
     * network; an empty table falls back to a fetch. page then counts the pages shown; for
     * example, with 20 cached rows page is 2, and reaching the end fetches page 3.
     */
    public void loadCacheData(){
        List<MinePublishEntity> minePublishEntities = DBManager.getInstance(getContext()).queryMinePublish();
        if(minePublishEntities.size() == 0){
            initData();
        }else{
            try {
                for(int i = 0; i < minePublishEntities.size(); i++){
                    JSONObject object = new JSONObject(minePublishEntities.get(i).getNewsContent());
                    NewsModel model = new NewsModel();
                    model.ParseJSONObject(object);
                    TKViewModel viewModel = new TKViewModel(model);
                    if (!model.getBigimage().equals("")) {
                        if (model.getType().equals("2")) {
                            viewModel.viewType = NewsVideoCell.cellID;
                        } else {
                            viewModel.viewType = NewsListSingleBigImageCell.cellID;
                        }
                    } else if (model.getImageslist().size()==1){
                        viewModel.viewType = NewsListSingleImageCell.cellID;
                    } else if(model.getImageslist().size()>1) {
                        viewModel.viewType = NewsListThreeImageCell.cellID;
                    } else {
                        viewModel.viewType = NewsTextCell.cellID;
                    }
                    _adapter.add(viewModel);
                    // The adapter is redrawn after each row is added.
                    _adapter.notifyDataSetChanged();
                }
                // If a stored row fails to parse, this line is skipped and page keeps its previous
                // value.
                page = (_adapter.getCount() + 9) / 10;
            }catch(JSONException e){

            }
        }
    }
}
