/*
 * A paging, pull-to-refresh list of video news for one channel, fed by a VideosListDataManager
 * that reports back through onSuccess and onFailed. The first load, pull-to-refresh, the load-more
 * footer and the error footer each call the data manager, and each of these is skipped while it is
 * already loading. Refreshed batches are merged at the top behind any pinned rows, and later pages
 * are appended without ids already shown. While attached to a window, the list listens on the
 * EventBus for item changes and patches counts in place. A refresh that returns only a "can't
 * refresh" notice shows that row, and a Handler removes it about a second later.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.CantRefreshCell;
import com.dalmeno.newsapp.Sections.News.NewsListSingleImageCell;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.logic.VideosListDataManager;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListView extends EasyRecyclerView implements VideosListDataManager.VideosListDataManagerOnResult {

    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * Stays empty unless the three-argument constructor or setChannel_id sets it. initViewEvent
     * passes it to the data manager, so that constructor assigns it before calling initViewEvent.
     */
    private String channel_id = "";
    public boolean refresh = false;

    /**
     * Keeps register and unregister paired across repeated attach and detach, so EventBus never
     * sees a double registration.
     */
    private boolean eventRegisted = false;
    private VideoListView videoListView = null;
    private VideosListDataManager dataManager = null;
    /**
     * Set when a refresh yields only the notice item, and read in onSuccess to schedule that row's
     * removal.
     */
    private boolean cantRefresh = false;

    /**
     * Used when the list is inflated from a layout: the channel stays empty and finishListener
     * stays null until they are set afterwards.
     */
    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, null);
        this.initViewEvent();

        videoListView = this;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!eventRegisted) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    /**
     * The identity hash makes the key unique to this instance. VideoPageAdapter uses it to store
     * and look up this list's scroll state.
     */
    public String getStateKey(){
        return "NewsListView_State _"+ Integer.toHexString(System.identityHashCode(this)) ;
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
     * Delivered on the main thread. Only the first row whose id matches is patched. The counts are
     * strings, so they are parsed, adjusted and written back: a comment_count of "12" with
     * commentChangedCount 1 becomes "13". A non-numeric count makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage event) {
        TKViewModel model = null;
        for (TKViewModel vm : _adapter.getAllData()) {
            NewsModel m = (NewsModel) vm.getData();
            if (m.id.equals(event.Id)) {
                model = vm;
                if (event.getCommentChanged()) {
                    int commentCount = Integer.parseInt(m.comment_count);
                    m.comment_count = "" + (commentCount + event.commentChangedCount);
                }
                if (event.getFavoriteChanged()) {
                    m.collect_status = event.isFavorite ? "1" : "0";
                }

                // good_status moves by rateChangedCount, while good_count always goes up by
                // exactly one.
                if (event.getRateChanged()) {
                    int rateCount = Integer.parseInt(m.good_status);
                    m.good_status = "" + (rateCount + event.rateChangedCount);

                    rateCount = Integer.parseInt(m.good_count);
                    m.good_count = "" + (rateCount + 1);

                }

                break;
            }
        }
        // Only the patched row is rebound; if no id matched, nothing is redrawn.
        if (model != null) {
            int pos = _adapter.getPosition(model);
            _adapter.notifyItemChanged(pos);
        }
    }

    /**
     * dataManager is created in initViewEvent, which every constructor runs first, so it is never
     * null here.
     */
    public void setChannel_id(String id) {
        this.channel_id = id;
        dataManager.setChannel(this.channel_id);
    }

    private void initView(Context context, AttributeSet attrs) {
    }

    /**
     * The data manager is created before the adapter because every listener below calls it.
     */
    private void initViewEvent() {
        dataManager = VideosListDataManager.withChannel(this.getContext(), channel_id, this);
        _adapter = new RecyclerArrayAdapter<TKViewModel>(this.getContext()) {
            @Override
            public int getViewType(int position) {
                // Returns the type that buildViewModel set, which picks the cell class in
                // OnCreateViewHolder.
                TKViewModel model = this.getItem(position);
                return model.viewType;
            }

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // buildViewModel produces only these two types, so these are the only branches
                // reached.
                if (viewType == VideoListCell.cellID) {
                    return new VideoListCell(parent, closeListener);
                } else if (viewType == CantRefreshCell.cellID) {
                    return new CantRefreshCell(parent);
                } else {
                    return null;
                }
            }
        };
        _adapter.setNoMore(R.layout.cell_common_list_nomore);

        // onMoreShow fires when the loading footer scrolls into view, which requests the next
        // page.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (dataManager.isLoading())
                    return;
                dataManager.LoadMore();
            }

            @Override
            public void onMoreClick() {
                if (dataManager.isLoading())
                    return;
                dataManager.LoadMore();
            }
        });
        // After a failed page load, tapping the error footer retries the same page request.
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {

            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                if (dataManager.isLoading())
                    return;
                dataManager.LoadMore();
            }
        });
        this.setAdapterWithProgress(_adapter);

        this.setRefreshingColor(R.color.colorPrimary);
        // If a load is already running, the spinner is left on; onSuccess or onFailed of that load
        // turns it off.
        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataManager.isLoading())
                    return;
                dataManager.Refresh();
            }
        });

    }

    /**
     * Given to every VideoListCell. Closing clears every row and starts a fresh first load.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            _adapter.clear();
            initData();
        }
    };

    /**
     * A cant_refresh value of "1" selects the notice cell, and any other value selects the normal
     * video cell.
     */
    private TKViewModel buildViewModel(NewsModel m) {
        TKViewModel model = new TKViewModel(m);

        if (m.getCant_refresh().equals("1")) {
            model.viewType = CantRefreshCell.cellID;

        } else {
            model.viewType = VideoListCell.cellID;
        }
        return model;
    }

    public void initData() {

        if (dataManager.isLoading())
            return;

        dataManager.InitData();
    }

    /**
     * Example: the list is [T1 (pinned), A, B] and the batch is [B, C] with no pinned item. B is
     * dropped as a duplicate, leaving [T1, A]. topCount is 1, so the result is [T1, B, C, A]. If
     * the batch brings its own pinned item, T1 is removed and the whole batch goes to index 0.
     */
    private void processWithRefreshedData(List<NewsModel> collection) {
        // A batch holding only the notice item is shown above the current rows, and the merge
        // below is skipped.
        if (collection.size() == 1 && collection.get(0).getCant_refresh().equals("1")) {
            List<TKViewModel> models = new ArrayList<>();
            models.add(buildViewModel(collection.get(0)));
            cantRefresh = true;
            _adapter.insertAll(models, 0);
        } else {
            HashSet<String> ids = new HashSet<>();
            List<TKViewModel> models = new ArrayList<>();
            for (NewsModel m : collection) {
                ids.add(m.id);
                models.add(buildViewModel(m));
            }


            // Stays true only when no item in the batch has talk_top "1".
            boolean isNewNoTop = true;
            for (int i = 0; i < collection.size(); i++) {
                if (collection.get(i).getTalk_top().equals("1")) {
                    isNewNoTop = false;
                }
            }

            // Drop duplicates, and old pinned items when the new batch brings its own
            for (int i = _adapter.getCount() - 1; i >= 0; i--) {
                NewsModel ni = (NewsModel) _adapter.getItem(i).getData();
                if (ids.contains(ni.id) || (ni.talk_top.equals("1") && !isNewNoTop)) {
                    _adapter.remove(i);
                }
            }
            // Counts the pinned rows still present, so an unpinned batch is inserted just below
            // them.
            int topCount = 0;
            for (int i = 0; i < _adapter.getAllData().size(); i++) {
                NewsModel ni = (NewsModel) _adapter.getAllData().get(i).getData();
                if (ni.getTalk_top().equals("1")) {
                    topCount++;
                }
            }
            if (!isNewNoTop) {
                _adapter.insertAll(models, 0);
            } else {
                _adapter.insertAll(models, topCount);
            }

        }


        this.scrollToPosition(0);
    }

    /**
     * Stops the pull spinner. For first-load or page failures, pauseMore stops paging so the error
     * footer's retry can take over.
     */
    @Override
    public void onFailed(boolean hasMoreData, boolean isRefresh, boolean isInit) {
        this.setRefreshing(false);
        if (!isRefresh) {
            _adapter.pauseMore();
        }

    }

    /**
     * Refresh results go through the merge. Init and load-more results are appended after
     * filtering out ids already in the adapter. If hasMoreData is false, stopMore switches to the
     * no-more footer.
     */
    @Override
    public void onSuccess(List<NewsModel> list, Long timestamp, boolean hasMoreData, boolean isRefresh, boolean isInit, boolean isLoadMore) {
        if (isRefresh) {
            processWithRefreshedData(list);
        } else {
            HashSet<String> oldIds = new HashSet<>();
            for (TKViewModel vm : _adapter.getAllData()) {
                oldIds.add(((NewsModel) vm.getData()).id);
            }

            List<TKViewModel> models = new ArrayList<>();
            for (NewsModel m : list) {
                if (!oldIds.contains(m.id)) {
                    models.add(this.buildViewModel(m));
                }
            }
            _adapter.addAll(models);
            if (!hasMoreData) {
                _adapter.stopMore();
            }

        }
        // The notice row only stays on screen briefly; its one removal is queued once.
        if (cantRefresh) {
            cantRefresh = false;
            new CantFreshThread().start();
        }

        this.setRefreshing(false);

        // Lists inflated from a layout (the channel page) have no listener.
        if (finishListener != null) {
            finishListener.finishLoading();
        }
    }

    /**
     * The Handler is bound to the looper of the thread that builds the view, so its handleMessage
     * runs there.
     */
    private static final int COMPLETED = 1;
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            // Removes row 0, which relies on the notice row still being first when the message
            // arrives.
            if (msg.what == COMPLETED) {
                _adapter.remove(0);
                cantRefresh = false;
                _adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The thread only posts the message; the removal runs on the Handler's thread after 1000 ms.
     */
    public class CantFreshThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = COMPLETED;
            handler.sendMessageDelayed(msg, 1000);
        }

    }

    /**
     * Called after every successful load; it stays null for lists built by the two layout
     * constructors.
     */
    public NewsListView.LoadingFinishListener finishListener;

    public VideoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, null);
        this.initViewEvent();
        videoListView = this;
    }

    /**
     * The channel and listener are assigned before initViewEvent, so the data manager is created
     * with this channel.
     */
    public VideoListView(Context context, String channel, NewsListView.LoadingFinishListener _listener) {
        super(context);
        channel_id = channel;
        finishListener = _listener;

        this.initView(context, null);
        this.initViewEvent();
        videoListView = this;
    }


}
