/*
 * Shows the user's collected news as a paged, pull-to-refresh list that is backed by a local
 * database cache. loadCacheData fills the adapter from the cached rows, or falls back to a network
 * fetch when the cache is empty. initData fetches a page of 10 rows from DataHub and also writes
 * each row into the cache. The load-more callback either appends the cached rows not yet shown or
 * asks the network for the next page. The page and refresh fields are shared by all these paths,
 * and refresh makes the next successful fetch clear both the list and the cache first. While
 * attached to a window, the view also listens on the EventBus for news metadata changes and
 * redraws only the matching row.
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
import com.dalmeno.newsapp.dao.MineCollectEntity;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCollectListView extends EasyRecyclerView{
    /**
     * Holds every row, whatever its source; each item's data is cast to NewsModel, and its
     * viewType picks the cell class that draws it.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * One-based number of the last page requested or shown; load-more compares it with count / 10
     * to decide whether a full page came back.
     */
    private int page = 1;
    /**
     * When true, the next successful fetch replaces the list and the cache instead of appending;
     * it is reset only after a whole page has parsed.
     */
    public boolean refresh = false;
    /**
     * Pairs registration with attach and detach, because EventBus rejects registering the same
     * subscriber twice and attach can happen more than once.
     */
    public boolean eventRegisted = false;

    /**
     * Every constructor builds the adapter and its listeners straight away, so the view is ready
     * to use however it is inflated.
     */
    public MineCollectListView(Context context) {
        super(context);
        initView(context,null);
        initViewEvent();
    }

    public MineCollectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
        initViewEvent();
    }

    public MineCollectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,null);
        initViewEvent();
    }

    /**
     * The key includes this instance's identity hash in hex, so two lists on screen get different
     * keys; the hash is not stable across process restarts.
     */
    public String getStateKey()
    {
        return "MineCollectListView_State " + "_" + Integer.toHexString(System.identityHashCode(this));
    }

    private void initView(Context context, AttributeSet attrs) {


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!eventRegisted) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventRegisted) {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }

    /**
     * Runs on the main thread because it changes adapter data and redraws. Counts are stored as
     * strings, so each one is parsed, shifted and written back: a comment_count of "5" with
     * commentChangedCount 2 becomes "7". A count that is not numeric makes Integer.parseInt throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage message)
    {
        TKViewModel currentViewModel = null;
        for (TKViewModel viewModel:_adapter.getAllData())
        {
            NewsModel newsModel = (NewsModel)viewModel.getData();
            if (newsModel.id.equals(message.Id))
            {
                currentViewModel = viewModel;

                if (message.getCommentChanged()) {
                    newsModel.comment_count = "" + (Integer.parseInt(newsModel.comment_count) + message.commentChangedCount);
                }
                if (message.getFavoriteChanged()) {
                    newsModel.collect_status = message.isFavorite ? "1" : "0";
                }
                if (message.getRateChanged()) {
                    newsModel.good_status = "" + (Integer.parseInt(newsModel.good_status)+message.rateChangedCount);
                    newsModel.good_count = ""+(Integer.parseInt(newsModel.good_count)+message.rateChangedCount);
                }
                // Only the first row with this id is updated.
                break;
            }
        }
        // When no row matches, nothing is redrawn.
        if (currentViewModel != null)
        {
            int index = _adapter.getPosition(currentViewModel);
            _adapter.notifyItemChanged(index);
        }
    }
    /**
     * Clears the list and fetches page 1 again as a refresh, so the fetched rows replace the
     * cached ones.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            // Clearing first empties the screen while the fetch runs, and refresh makes onSuccess
            // wipe the cache as well.
            _adapter.clear();
            page = 1;
            refresh = true;
            initData();
        }
    };
    /**
     * Must run before initData or loadCacheData, because both use the adapter that is built here.
     */
    private void initViewEvent()
    {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // The view types compared here are the cellID constants that the type-choosing
                // code puts on each row, and each row built in this class gets one of the five.
                if (viewType == NewsListSingleImageCell.cellID) {
                    NewsListSingleImageCell cell = new NewsListSingleImageCell(parent,closeListener);
                    return cell;
                }
                if (viewType == NewsListSingleBigImageCell.cellID) {
                    NewsListSingleBigImageCell cell = new NewsListSingleBigImageCell(parent,closeListener);
                    return cell;
                }
                if (viewType == NewsListThreeImageCell.cellID) {
                    NewsListThreeImageCell cell = new NewsListThreeImageCell(parent,closeListener);
                    return cell;
                }
                if (viewType == NewsTextCell.cellID) {
                    NewsTextCell cell = new NewsTextCell(parent,closeListener);
                    return cell;
                }
                if (viewType == NewsVideoCell.cellID) {
                    NewsVideoCell cell = new NewsVideoCell(parent,closeListener);
                    return cell;
                }
                return null;
            }
            @Override
            public int getViewType(int position) {
                TKViewModel model = getItem(position);
                return model.viewType;
            }
        };

        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Loads more only when the count is an exact multiple of 10 and equals page * 10,
                // meaning the last request filled its page. Example: page 2 with 20 rows passes,
                // while 27 rows, or an empty list where 0 / 10 is not 1, goes to stopMore.
                if ((_adapter.getCount() % 10 == 0) && (_adapter.getCount()/10 == page)) {
                    page += 1;
                    // Reads the whole cache each time, then compares its size with the rows
                    // already shown.
                    List<MineCollectEntity> entities = DBManager.getInstance(getContext()).queryMineCollect();
                    // When the cache holds nothing beyond what is shown, the next page is fetched
                    // from the network; page was already increased, so with 20 shown it asks for
                    // page 3.
                    if (_adapter.getCount()>= entities.size())
                    {
                        initData();
                    }else {
                        // A cached row that fails to parse ends the loop there: rows added before
                        // it stay, and page keeps its increased value.
                        try {
                            // Appends every remaining cached row, not just one page, and page then
                            // counts the pages shown. With 20 shown and 27 cached, it adds 7 rows;
                            // 27 is not a multiple of 10, so the next check stops loading.
                            for (int i = _adapter.getCount(); i < entities.size(); i++) {
                                JSONObject json = new JSONObject(entities.get(i).getNewsContent());
                                NewsModel model = new NewsModel();
                                model.ParseJSONObject(json);
                                model.setSelfPublish("1");
                                TKViewModel viewModel = new TKViewModel(model);
                                // The cell is chosen the same way in every loading path. A
                                // non-empty big image gives the video cell when the type is "2",
                                // and the big-image cell otherwise. With no big image, one image
                                // gives the single-image cell, more than one gives the three-image
                                // cell, and none gives the text cell.
                                if (!model.getBigimage().equals("")) {
                                    if (model.getType().equals("2")) {
                                        viewModel.viewType = NewsVideoCell.cellID;
                                    } else {
                                        viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                    }
                                } else if (model.getImageslist().size() == 1) {
                                    viewModel.viewType = NewsListSingleImageCell.cellID;
                                } else if (model.getImageslist().size() > 1) {
                                    viewModel.viewType = NewsListThreeImageCell.cellID;
                                } else {
                                    viewModel.viewType = NewsTextCell.cellID;
                                }
                                _adapter.add(viewModel);
                            }
                            // Rounds up, so 27 rows give (27 + 9) / 10 = 3.
                            page = (_adapter.getCount() + 9) / 10;
                            _adapter.notifyDataSetChanged();
                        } catch (JSONException e) {

                        }
                    }
                }else {
                    // Ends loading, so the no-more footer set below can take the footer's place.
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setNoMore(R.layout.cell_common_list_nomore);

        // Shown when the adapter holds no rows.
        this.setEmptyView(R.layout.empty_layout);

        // Type "1" opens the album screen with the image content, id and title, and type "0" opens
        // the article screen with only the id; other types start nothing.
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel model = _adapter.getItem(position);
                String newsType = ((NewsModel)model.getData()).getType();
                String newsID = ((NewsModel)model.getData()).getId();
                Context mContext = getContext();
                if (newsType.equals("1")) {
                    Intent intent = new Intent(mContext,NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",((NewsModel) model.getData()).getImage_content());
                    intent.putExtra("news_id",newsID);
                    intent.putExtra("news_title", ((NewsModel)model.getData()).getTitle());
                    mContext.startActivity(intent);
                }else if (newsType.equals("0")){
                    Intent intent = new Intent(mContext,NewsDetailActivity.class);
                    intent.putExtra("news_id",newsID);
                    mContext.startActivity(intent);
                }else if (newsType.equals("2")) {
                }

            }
        });

        // Attaches the adapter, showing the progress view first.
        setAdapterWithProgress(_adapter);

        this.setRefreshingColor(R.color.colorPrimary);
        // Refreshes only with a network connection, because a refresh wipes the cache; when
        // offline the current rows stay and the adapter is only notified.
        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NewsApi.isNetworkAvailable(getContext())){
                    page = 1;
                    refresh = true;
                    initData();
                }else {
                    _adapter.notifyDataSetChanged();
                }

            }
        });


    }

    /**
     * Callers set page and refresh before calling, since the request and the replace-or-append
     * choice read them.
     */
    public void initData() {
        // Requests page `page` with 10 rows. A failed fetch leaves the list and refresh unchanged;
        // it takes page back to the pages shown and stops the loading footer and spinner.
        DataHub.Instance().GetCollectList(getContext(), "", page, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {
                    // Deletes every cached row before inserting, so after a refresh the cache
                    // holds only page 1. Example: with 25 rows cached and 10 returned, the list
                    // and the cache both hold 10, and page stays 1.
                    if (refresh) {
                        _adapter.clear();
                        DBManager.getInstance(getContext()).deleteMineCollect();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(jsonArray.getJSONObject(i));
                            model.setSelfPublish("1");
                            TKViewModel viewModel = new TKViewModel(model);
                            if (!model.getBigimage().equals("")) {
                                if (model.getType().equals("2")) {
                                    viewModel.viewType = NewsVideoCell.cellID;
                                } else {
                                    viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (model.getImageslist().size() == 1) {
                                viewModel.viewType = NewsListSingleImageCell.cellID;
                            } else if (model.getImageslist().size() > 1) {
                                viewModel.viewType = NewsListThreeImageCell.cellID;
                            } else {
                                viewModel.viewType = NewsTextCell.cellID;
                            }
                            _adapter.add(viewModel);
                            // Stores the raw JSON of each row, so loadCacheData and load-more can
                            // rebuild the same model later.
                            MineCollectEntity mineCollectEntity = new MineCollectEntity();
                            mineCollectEntity.setNews_id(model.getId());
                            mineCollectEntity.setNewsContent(jsonArray.getJSONObject(i).toString());
                            DBManager.getInstance(getContext()).insertMineCollect(mineCollectEntity);
                        }
                        _adapter.notifyDataSetChanged();
                    } else {
                        // Appends the page and caches each row too, so the cache grows with each
                        // page that is fetched.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(jsonArray.getJSONObject(i));
                            model.setSelfPublish("1");
                            TKViewModel viewModel = new TKViewModel(model);
                            if (!model.getBigimage().equals("")) {
                                if (model.getType().equals("2")) {
                                    viewModel.viewType = NewsVideoCell.cellID;
                                } else {
                                    viewModel.viewType = NewsListSingleBigImageCell.cellID;
                                }
                            } else if (model.getImageslist().size() == 1) {
                                viewModel.viewType = NewsListSingleImageCell.cellID;
                            } else if (model.getImageslist().size() > 1) {
                                viewModel.viewType = NewsListThreeImageCell.cellID;
                            } else {
                                viewModel.viewType = NewsTextCell.cellID;
                            }
                            _adapter.add(viewModel);
                            MineCollectEntity mineCollectEntity = new MineCollectEntity();
                            mineCollectEntity.setNews_id(model.getId());
                            mineCollectEntity.setNewsContent(jsonArray.getJSONObject(i).toString());
                            DBManager.getInstance(getContext()).insertMineCollect(mineCollectEntity);
                        }
                        _adapter.notifyDataSetChanged();
                    }
                    // Left true when parsing throws, so the next successful fetch still replaces
                    // the list and the cache.
                    refresh = false;
                }catch (JSONException ex){

                }
            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {

            }

            @Override
            public void onFailed(String message) {
                if (page > 1) page--;
                _adapter.pauseMore();
            }
        });
    }

    /**
     * An empty cache falls back to a network fetch. Otherwise all cached rows are shown at once,
     * and page then counts the pages shown.
     */
    public void loadCacheData()
    {
        // Reads every cached row at once; the result is later compared with the adapter count by
        // load-more.
        List<MineCollectEntity> entities = DBManager.getInstance(getContext()).queryMineCollect();
        if (entities.size() == 0)
        {
            initData();
        }else {
            try {
                // Appends to whatever the adapter already holds.
                for (int i = 0; i < entities.size(); i++) {
                    JSONObject json = new JSONObject(entities.get(i).getNewsContent());
                    final NewsModel model = new NewsModel();
                    model.ParseJSONObject(json);
                    final TKViewModel viewModel = new TKViewModel(model);
                    model.setSelfPublish("1");

                    if (!model.getBigimage().equals("")) {
                        if (model.getType().equals("2")) {
                            viewModel.viewType = NewsVideoCell.cellID;
                        } else {
                            viewModel.viewType = NewsListSingleBigImageCell.cellID;
                        }
                    } else if (model.getImageslist().size() == 1) {
                        viewModel.viewType = NewsListSingleImageCell.cellID;
                    } else if (model.getImageslist().size() > 1) {
                        viewModel.viewType = NewsListThreeImageCell.cellID;
                    } else {
                        viewModel.viewType = NewsTextCell.cellID;
                    }
                    _adapter.add(viewModel);
                }
                // Rounds up to the pages shown. With 25 cached rows page becomes 3 and load-more
                // stops, because 25 is not a multiple of 10. With 20 rows page becomes 2, so the
                // next load-more moves to page 3 and fetches it from the network.
                page = (_adapter.getCount() + 9) / 10;
                _adapter.notifyDataSetChanged();
            }catch (JSONException ex){

            }
        }
    }
}
