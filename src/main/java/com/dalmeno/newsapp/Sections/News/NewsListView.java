/*
 * Shows one news channel as a scrolling list with swipe-to-refresh and load-more. Each NewsModel
 * is turned into a row type, and a tap opens the matching detail, video or ad screen. Loading goes
 * through a NewsListDataManager created in setChannel_id, which calls back onSuccess or onFailed.
 * Refreshed pages are merged at the top with duplicates and superseded pinned rows removed, while
 * later pages are appended without repeating ids. An EventBus subscription held while attached
 * keeps comment, favorite and rating fields of listed items in step with changes made elsewhere.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoFromDetailActivity;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.logic.NewsListDataManager;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListView extends EasyRecyclerView implements NewsListSingleImageCell.CloseListener, NewsListDataManager.NewsListDataManagerOnResult {
    /**
     * Message code the handler reacts to; it is sent only by CantFreshThread to remove the top
     * notice.
     */
    private final static int COMPLETED = 1;
    private String channel_id = "";
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    public boolean refresh = false;
    /**
     * Tracks EventBus registration so attach and detach can each run several times without
     * registering or unregistering twice; EventBus rejects a second registration of the same
     * subscriber.
     */
    private boolean eventRegisted = false;
    private NewsListView newsListView = null;
    private NewsListDataManager dataManager = null;

    public LoadingFinishListener finishListener;

    private void initView(Context context, AttributeSet attrs) {
    }

    /**
     * Set when a refresh returned only the can't-refresh notice; onSuccess reads it to schedule
     * the notice's removal and then clears it.
     */
    private boolean cantRefresh = false;

    public interface LoadingFinishListener {
        void finishLoading();
    }

    /**
     * The hex identity hash makes the key differ between live instances, so two lists in one
     * screen do not share saved state.
     */
    public String getStateKey() {
        return "NewsListView_State _" + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!eventRegisted) {
            EventBus.getDefault().register(this);
            this.eventRegisted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventRegisted) {
            EventBus.getDefault().unregister(this);
            this.eventRegisted = false;
        }
    }


    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        this.initViewEvent();

        newsListView = this;
    }

    public NewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
        this.initViewEvent();

        this.newsListView = this;
    }

    /**
     * Sets the channel id but does not create dataManager, so setChannel_id must still run before
     * initData or any refresh, load-more or retry callback, all of which call dataManager.
     */
    public NewsListView(Context context, String channel_id, LoadingFinishListener finishListener) {
        super(context);
        this.channel_id = channel_id;
        this.finishListener = finishListener;

        initView(context, null);
        this.initViewEvent();
        this.newsListView = this;
    }

    /**
     * Runs on the main thread, so the adapter can be changed directly; only the first item whose
     * id equals event.Id is updated, because of the break.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage event) {
        TKViewModel needChangeItem = null;
        for (TKViewModel item : this._adapter.getAllData()) {
            NewsModel model = (NewsModel) item.getData();
            if (model.id.equals(event.Id) == false) {
                continue;
            } else {
                if (event.getCommentChanged()) {
                    // Counts are kept as strings, so each update parses, adds and writes back; for
                    // example comment_count "5" with commentChangedCount 1 becomes "6". A
                    // non-numeric string makes parseInt throw.
                    model.comment_count = "" + (Integer.parseInt(model.comment_count) + event.commentChangedCount);
                }
                if (event.getFavoriteChanged()) {
                    model.collect_status = event.isFavorite ? "1" : "0";
                }

                if (event.getRateChanged()) {
                    // good_status moves by rateChangedCount, while good_count always grows by
                    // exactly one per rate event, whatever the delta.
                    model.good_status = "" + (Integer.parseInt(model.good_status) + event.rateChangedCount);
                    model.good_count = "" + (Integer.parseInt(model.good_count) + 1);
                }
                needChangeItem = item;
                break;
            }
        }

        // Only the changed row is rebound, so the rest of the list keeps its scroll position and
        // views.
        if (needChangeItem != null)
            this._adapter.notifyItemChanged(this._adapter.getPosition(needChangeItem));
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
        // Each call builds a new data manager for the channel, with this view as its result
        // callback, replacing any earlier one.
        this.dataManager = NewsListDataManager.withChannel(this.getContext(), this.channel_id, this);

    }

    private void initViewEvent() {

        this._adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {

            @Override
            public int getViewType(int position) {
                // The row type comes from viewType, which buildViewModel set when the item was
                // added.
                TKViewModel model = this.getItem(position);
                return model.viewType;
            }

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Each cellID here must match a value buildViewModel assigns; a type with no
                // branch falls through to null.
                if (viewType == NewsListSingleImageCell.cellID) {
                    return new NewsListSingleImageCell(parent, closeListener);
                } else if (viewType == NewsListSingleBigImageCell.cellID) {
                    return new NewsListSingleBigImageCell(parent, closeListener);
                } else if (viewType == NewsListThreeImageCell.cellID) {
                    return new NewsListThreeImageCell(parent, closeListener);
                } else if (viewType == NewsTextCell.cellID) {
                    return new NewsTextCell(parent, closeListener);
                } else if (viewType == NewsVideoCell.cellID) {
                    return new NewsVideoCell(parent, closeListener);
                } else if (viewType == NewsAdSingleBigImageCell.cellID) {
                    return new NewsAdSingleBigImageCell(parent, closeListener);
                } else if (viewType == NewsAdThreeImageCell.cellID) {
                    return new NewsAdThreeImageCell(parent, closeListener);
                } else if (viewType == NewsListTopNewsCell.cellID) {
                    // Pinned and can't-refresh rows get no close listener, unlike the content and
                    // ad cells above.
                    return new NewsListTopNewsCell(parent);
                } else if (viewType == CantRefreshCell.cellID) {
                    return new CantRefreshCell(parent);
                }

                return null;
            }
        };

        this._adapter.setNoMore(R.layout.cell_common_list_nomore);
        this._adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The footer can show again while a request is running; the isLoading check keeps
                // load-more from starting a second one.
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
        this._adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Tapping the error footer retries the next page through the same guarded
                // LoadMore.
                if (dataManager.isLoading())
                    return;
                dataManager.LoadMore();
            }
        });

        this._adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel model = _adapter.getItem(position);

                // Routing depends on the string type: "1" opens the album, "0" the article, "2" a
                // video, and any other value is handled as an ad. A null type makes the tap do
                // nothing.
                String news_type = ((NewsModel) model.getData()).getType();

                String news_id = ((NewsModel) model.getData()).getId();
                Intent intent;
                Context context = getContext();
                if (news_type != null) {
                    if (news_type.equals("1")) {
                        intent = new Intent(context, NewsDetailAlbumActivity.class);
                        intent.putExtra("image_content", ((NewsModel) model.getData()).getImage_content());
                        intent.putExtra("news_id", news_id);
                        intent.putExtra("news_title", ((NewsModel) model.getData()).getTitle());
                        context.startActivity(intent);
                    } else if (news_type.equals("0")) {
                        intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("news_id", news_id);
                        context.startActivity(intent);
                    } else if (news_type.equals("2")) {

                        // Each video tap is logged to analytics with the news id before the screen
                        // opens.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("news_id", news_id);
                        MobclickAgent.onEvent(getContext(), "video", map);


                        // An empty from_url plays the video in-app from video_url and bigimage;
                        // otherwise VideoFromDetailActivity gets only the news id.
                        if ((((NewsModel) model.getData()).getFrom_url()).equals("")) {
                            Intent intent_video = new Intent();
                            intent_video.putExtra("news_id", news_id);
                            intent_video.putExtra("video_url", ((NewsModel) model.getData()).getVideo_url());
                            intent_video.putExtra("video_image", ((NewsModel) model.getData()).getBigimage());
                            intent_video.setClass(getContext(), VideoDetailActivity.class);
                            getContext().startActivity(intent_video);
                        } else {
                            Intent intent_video2 = new Intent();
                            intent_video2.putExtra("news_id", news_id);
                            intent_video2.setClass(getContext(), VideoFromDetailActivity.class);
                            getContext().startActivity(intent_video2);
                        }
                    } else {
                        // An item with no ad_url opens as a normal article, and the early return
                        // skips the ad routing below.
                        if (((NewsModel) model.getData()).getAd_url().equals("")) {
                            intent = new Intent(context, NewsDetailActivity.class);
                            intent.putExtra("news_id", news_id);
                            context.startActivity(intent);
                            return;
                        }
                        // location_type "0" keeps the ad inside the app in AdActivity; any other
                        // value, "1" included, hands ad_url to the system as a VIEW intent.
                        if (((NewsModel) model.getData()).getLocation_type().equals("0")) {
                            intent = new Intent(context, AdActivity.class);
                            intent.putExtra("ad_url", ((NewsModel) model.getData()).getAd_url());
                            Log.d("AD_url", ((NewsModel) model.getData()).getAd_url());
                            intent.putExtra("title", ((NewsModel) model.getData()).getTitle());
                            context.startActivity(intent);
                            return;
                        } else if (((NewsModel) model.getData()).getLocation_type().equals("1")) {
                            Intent action = new Intent();
                            action.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(((NewsModel) model.getData()).getAd_url());
                            action.setData(content_url);
                            context.startActivity(action);
                        } else {
                            Intent action = new Intent();
                            action.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(((NewsModel) model.getData()).getAd_url());
                            action.setData(content_url);
                            context.startActivity(action);
                        }
                    }
                }
            }
        });

        // Shows the adapter's progress view until the first data arrives.
        this.setAdapterWithProgress(this._adapter);
        this.setRefreshingColor(R.color.colorPrimary);
        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh is ignored while a request is running; the spinner still turns
                // off when the running request ends in onSuccess or onFailed.
                if (dataManager.isLoading())
                    return;
                dataManager.Refresh();
            }
        });
    }

    /**
     * The order of checks matters. cant_refresh wins over everything, then ad type "3", then a
     * pinned item (talk_top "1", the top-news row), then the presence of a big image; the image
     * count decides only when there is no big image.
     */
    private TKViewModel buildViewModel(NewsModel model) {

        // Example: a type "2" item with a big image becomes NewsVideoCell, while the same item
        // without a big image and with three images becomes NewsListThreeImageCell.
        TKViewModel vViewModel = new TKViewModel(model);
        // single media if bigimage

        if (model.getCant_refresh().equals("1")) {
            vViewModel.viewType = CantRefreshCell.cellID;
            return vViewModel;
        }

        // An ad with neither a big image nor more than one image gets no cell type here and keeps
        // TKViewModel's default viewType.
        if (model.getType().equals("3")) {
            if (model.getBigimage().equals("") == false)
                vViewModel.viewType = NewsAdSingleBigImageCell.cellID;
            else if (model.getImageslist().size() > 1)
                vViewModel.viewType = NewsAdThreeImageCell.cellID;

            return vViewModel;
        }

        if (model.getTalk_top().equals("1")) {
            vViewModel.viewType = NewsListTopNewsCell.cellID;
            return vViewModel;
        }

        // A big image takes priority over the image list, so its size is checked only when
        // bigimage is empty.
        if (model.getBigimage().equals("") == false) {
            if (model.getType().equals("2")) {
                vViewModel.viewType = NewsVideoCell.cellID;
            } else {
                vViewModel.viewType = NewsListSingleBigImageCell.cellID;

            }
        } else {
            if (model.getImageslist().size() == 1)
                vViewModel.viewType = NewsListSingleImageCell.cellID;
            else if (model.getImageslist().size() > 1)
                vViewModel.viewType = NewsListThreeImageCell.cellID;
            else
                vViewModel.viewType = NewsTextCell.cellID;

        }
        return vViewModel;
    }

    public void initData() {
        // Ignored while a request is running, so repeated calls, such as from the close listener,
        // do not stack loads.
        if (this.dataManager.isLoading())
            return;

        this.dataManager.InitData();
    }

    private void processWithRefreshedData(List<NewsModel> response) {

        // A refresh that returns exactly one can't-refresh item is not merged; the notice is put
        // above the current list and the flag set for onSuccess.
        if (response.size() == 1 && response.get(0).getCant_refresh().equals("1")) {
            // view cant refresh
            List<TKViewModel> viewModelsOfThisPage = new ArrayList<>();
            viewModelsOfThisPage.add(this.buildViewModel(response.get(0)));
            cantRefresh = true;
            this._adapter.insertAll(viewModelsOfThisPage, 0);
        } else {

            // 刷新到最新一页，我们应该把_adater中该清除的数据清除掉
            // 网络数据
            HashSet<String> hashedNewsId = new HashSet<String>();
            List<TKViewModel> viewModelsOfThisPage = new ArrayList<>();
            for (NewsModel model : response) {
                if ("http://stat.example/api/stat.php?".contains("dw_zc")) {
                    if (!model.type.equals("3")) {
                        hashedNewsId.add(model.id);
                        viewModelsOfThisPage.add(this.buildViewModel(model));
                    }
                } else {
                    hashedNewsId.add(model.id);
                    viewModelsOfThisPage.add(this.buildViewModel(model));
                }
            }

            // 当有置顶的时候，出去旧的历史置顶（即，即清除页面中置顶，又要插入置顶）
            boolean hasTopNews = false;
            // If the new page brings any pinned item, every pinned row already shown is dropped
            // below, so only the new pinned rows remain.
            for (int i = 0; i < response.size(); i++) {
                if (response.get(i).getTalk_top().equals("1")) {
                    hasTopNews = true;
                }
            }

            // 当前页面旧的数据清除
            for (int i = this._adapter.getCount() - 1; i >= 0; i--) {
                TKViewModel vm = this._adapter.getItem(i);
                NewsModel m = (NewsModel) vm.getData();
                // Walking backwards keeps the indices still to be visited valid after each
                // removal. Example: list [P pinned, A, B] and response [C, A] with nothing pinned
                // removes A, leaving [P, B].
                if (hashedNewsId.contains(m.id) || (m.talk_top.equals("1") && hasTopNews)) {
                    this._adapter.remove(i);
                    Log.d("SG_Delete", m.toString());
                }
            }

            // 统计当前列表中剩余的置顶条数
            int fixedNewsCount = 0;
            // The number of pinned rows left is used as an insertion index, so new items land just
            // below them when they sit at the top; continuing the example gives 1 and [P, C, A,
            // B].
            for (int i = 0; i < this._adapter.getAllData().size(); i++) {
                NewsModel modelW = (NewsModel) this._adapter.getAllData().get(i).getData();

                if (modelW.getTalk_top().equals("1"))
                    ++fixedNewsCount;
            }

            // With its own pinned rows the page goes at index 0, since the old pinned rows were
            // removed above.
            if (hasTopNews)
                this._adapter.insertAll(viewModelsOfThisPage, 0);
            else
                this._adapter.insertAll(viewModelsOfThisPage, fixedNewsCount);


        }

        // Jumps to the top after every refresh so the new items are visible.
        this.scrollToPosition(0);

    }

    @Override
    public void onFailed(boolean hasMoreData, boolean isRefresh, boolean isInit) {
        // Stops the refresh spinner on any failure.
        this.setRefreshing(false);
        // Only init and load-more failures pause the load-more footer; a failed refresh leaves the
        // footer as it was.
        if (isRefresh == false)
            this._adapter.pauseMore();
    }

    @Override
    public void onSuccess(List<NewsModel> dataList, final Long timestamp, boolean hasNextPage, boolean isRefresh, boolean isInit, boolean isLoadMore) {
        if (isRefresh) {
            this.processWithRefreshedData(dataList);
        } else {
            // The init and load-more path collects every id already listed so that overlapping
            // pages add nothing twice.
            HashSet<String> hashedNewsId = new HashSet<String>();
            for (TKViewModel vm : this._adapter.getAllData()) {
                NewsModel m = (NewsModel) vm.getData();
                hashedNewsId.add(m.id);
            }
            List<TKViewModel> viewModelsOfThisPage = new ArrayList<>();
            for (NewsModel model : dataList) {
                if (hashedNewsId.contains(model.id) == false)
                    viewModelsOfThisPage.add(this.buildViewModel(model));
            }
            this._adapter.addAll(viewModelsOfThisPage);
            this._adapter.notifyDataSetChanged();
            // No next page replaces the loading footer with the no-more footer, so onMoreShow
            // stops firing.
            if (hasNextPage == false)
                this._adapter.stopMore();
        }
        // The notice is removed 1000 ms later by the handler, which always removes index 0. It
        // therefore relies on the notice still being first at that time. Its one removal is queued
        // once.
        if (cantRefresh){
            cantRefresh = false;
            new CantFreshThread().start();
        }
        this.setRefreshing(false);
        // finishListener is set only by the three-argument constructor; a list inflated from a
        // layout (ChannelDetailActivity) has none.
        if (finishListener != null)
            finishListener.finishLoading();
    }

    /**
     * Built without a looper argument, so it posts to the thread that constructs the view, the UI
     * thread for a view, which makes the adapter change in handleMessage safe.
     */
    private Handler handler = new Handler() {
        // 复写handleMessage()方法，处理当前UI界面
        @Override
        public void handleMessage(Message msg) {
            // Removes whatever sits at index 0 and clears cantRefresh again.
            if (msg.what == COMPLETED) {
                _adapter.remove(0);
                cantRefresh = false;
                _adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 延迟一秒后移除列表顶部的无法刷新提示
     */
    public class CantFreshThread extends Thread {
        /**
         * The thread only queues the message; the one-second wait happens in the handler's queue,
         * not on this thread.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.what = COMPLETED;
            handler.sendMessageDelayed(message,1000);
        }
    }

    @Override
    public void close() {

    }

    /**
     * Given to the content and ad cells: a close empties the whole list and loads it again from
     * the start through initData.
     */
    public NewsListSingleImageCell.CloseListener closeListener = new NewsListSingleImageCell.CloseListener() {
        @Override
        public void close() {
            _adapter.clear();
            initData();
        }
    };

}
