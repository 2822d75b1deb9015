/*
 * Shows a talk's news items in a pull-to-refresh list whose first row is a header, filling it from
 * DataHub.Search and from rows cached in the local database under talk_id. Each server item
 * becomes a NewsModel wrapped in a TKViewModel whose viewType picks the cell class. Each item is
 * also stored as a TalkDetailEntity, so loadCacheData and load-more can rebuild the list without a
 * request. The fields page, refresh and time carry paging and refresh state from one initData call
 * to the next. While attached, the view listens on EventBus for NewsMetaChangedMessage and patches
 * the counts of a shown item.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsAdSingleBigImageCell;
import com.dalmeno.newsapp.Sections.News.NewsAdThreeImageCell;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailAlbumActivity;
import com.dalmeno.newsapp.Sections.News.NewsListSingleBigImageCell;
import com.dalmeno.newsapp.Sections.News.NewsListSingleImageCell;
import com.dalmeno.newsapp.Sections.News.NewsListSingleImageCell.CloseListener;
import com.dalmeno.newsapp.Sections.News.NewsListThreeImageCell;
import com.dalmeno.newsapp.Sections.News.NewsTextCell;
import com.dalmeno.newsapp.Sections.Video.VideoListCell;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.TalkDetailEntity;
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

public class TalkDetailListView extends EasyRecyclerView implements NewsListSingleImageCell.CloseListener  {

    /**
     * Once a first page has loaded, the header sits at position 0, so getCount() is one more than
     * the number of news rows shown; the paging arithmetic below relies on that offset.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * page is the 1-based number of 10-row pages loaded so far; onMoreShow and loadCacheData
     * recompute it from the item count, and a refresh or a cell close resets it to 1.
     */
    private int page = 1, pagecount = 10;
    private String channel_id = "";
    /**
     * When true, the next successful initData sends refresh_status "1" and replaces both the list
     * and this talk's cached rows; it is reset to false only after a response parses through.
     */
    public boolean refresh = false;
    /**
     * Keeps EventBus register and unregister paired across repeated window attach and detach
     * cycles.
     */
    private boolean eventRegisted = false;
    /**
     * talk_id keys the cache queries and deletes and is sent with each search; the other talk_*
     * values are copied into every cached row.
     */
    public String talk_id = "";
    public String talk_title = "";
    public String talk_intro = "";
    public String talk_image = "";
    public String talk_share_url = "";
    /**
     * Server-supplied "time" from the last successful response, sent back with the next search; it
     * is empty until then.
     */
    private String time = "";
    /**
     * Recomputed from refresh at the start of each initData: "1" for a refresh, "0" otherwise.
     */
    public String refresh_status = "0";

    /**
     * Self reference set by every constructor so that onFailed, inside the anonymous callback, can
     * call showEmpty on this view.
     */
    private TalkDetailListView talkDetailListView = null;

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getTalk_title() {
        return talk_title;
    }

    public void setTalk_title(String talk_title) {
        this.talk_title = talk_title;
    }

    public String getTalk_intro() {
        return talk_intro;
    }

    public void setTalk_intro(String talk_intro) {
        this.talk_intro = talk_intro;
    }

    public String getTalk_image() {
        return talk_image;
    }

    public void setTalk_image(String talk_image) {
        this.talk_image = talk_image;
    }

    public String getTalk_share_url() {
        return talk_share_url;
    }

    public void setTalk_share_url(String talk_share_url) {
        this.talk_share_url = talk_share_url;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage msg) {
        TKViewModel needChangeItem = null;

        for (TKViewModel item : _adapter.getAllData()) {
            // The header row holds null data, so it is skipped as in the click listener.
            if (item.viewType == TalkHeaderView.cellID) {
                continue;
            }
            NewsModel model = (NewsModel)item.getData();

            if (!model.id.equals(msg.Id)) {
                continue;
            }

            needChangeItem = item;

            if (msg.getCommentChanged()) {
                model.comment_count = "" + (Integer.parseInt(model.comment_count) + msg.commentChangedCount);
            }

            if (msg.getFavoriteChanged()) {
                model.collect_status = msg.isFavorite ? "1" : "0";
            }

            if (msg.getRateChanged()) {
                // good_status and good_count both move by rateChangedCount.
                model.good_status = "" + (Integer.parseInt(model.good_status) + msg.rateChangedCount);
                model.good_count = "" + (Integer.parseInt(model.good_count) + msg.rateChangedCount);
            }

            break;
        }

        if (needChangeItem != null) {
            // Rebinds only the matched row; nothing is notified when no row matched.
            _adapter.notifyItemChanged(_adapter.getPosition(needChangeItem));
        }
    }

    /**
     * Each constructor builds the adapter and its listeners through initViewEvent. No data loads
     * until initData or loadCacheData is called.
     */
    public TalkDetailListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
        talkDetailListView = this;
    }

    public TalkDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
        talkDetailListView = this;
    }

    public TalkDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
        talkDetailListView = this;
    }

    public void setChannel_id(String channel_id){
        this.channel_id = channel_id;
    }

    private void initViewEvent(){

        // Maps each row's viewType to its cell class. Every news cell gets closeListener, the
        // header cell gets none, and any other view type yields null.
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == NewsListSingleImageCell.cellID) {
                    return new NewsListSingleImageCell(parent,closeListener);
                }else if (viewType == NewsListSingleBigImageCell.cellID) {
                    return new NewsListSingleBigImageCell(parent,closeListener);
                }else if (viewType == NewsListThreeImageCell.cellID) {
                    return new NewsListThreeImageCell(parent,closeListener);
                }else if (viewType == NewsTextCell.cellID) {
                    return new NewsTextCell(parent,closeListener);
                }else if (viewType == VideoListCell.cellID) {
                    return new VideoListCell(parent,closeListener);
                }else if (viewType == NewsAdSingleBigImageCell.cellID) {
                    return new NewsAdSingleBigImageCell(parent,closeListener);
                }else if (viewType == NewsAdThreeImageCell.cellID) {
                    return new NewsAdThreeImageCell(parent,closeListener);
                }else if (viewType == TalkHeaderView.cellID) {
                    return new TalkHeaderView(parent);
                }

                return null;
            }

            @Override
            public int getViewType(int position) {
                // The viewType stored on each row drives OnCreateViewHolder above.
                return getItem(position).viewType;
            }
        };

        // Load-more proceeds only when the rows after the header fill exactly page pages of 10.
        // For example, header plus 10 rows gives count 11, so (11-1)%10 == 0 and (11-1)/10 == 1 ==
        // page, and page becomes 2.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if((_adapter.getCount() - 1) % 10 == 0 && (_adapter.getCount()-1)/10 ==  page)
                {
                    page = page+1;
                    // Cached rows are tried first. When the adapter already holds at least as many
                    // items as the cache, the next page is fetched through initData, which appends
                    // unless refresh is set, since page is no longer 1.
                    List<TalkDetailEntity> talkDetailEntityList = DBManager.getInstance(getContext()).queryTalkDetail(talk_id);
                    if(_adapter.getCount() >= talkDetailEntityList.size()){
                        initData();
                    }else {
                        try {
                            // Reads cached rows from the index equal to the current item count,
                            // header included, up to the end of the cache.
                            for (int i = _adapter.getCount(); i<talkDetailEntityList.size(); ++i) {
                                JSONObject obj = new JSONObject(talkDetailEntityList.get(i).getTalk_content());

                                NewsModel model = new NewsModel();
                                model.ParseJSONObject(obj);

                                model.setTalk_name("");

                                TKViewModel mvm = new TKViewModel(model);
                                // An ad (type "3") uses the big-image ad cell when bigimage is
                                // non-empty, else the three-image ad cell for 2+ images, and
                                // otherwise keeps the TKViewModel's own viewType. Other types use
                                // the video cell for type "2" with a big image and the big-image
                                // cell for any other type with one. Without a big image they take
                                // the single-image cell for 1 image, the three-image cell for 2+,
                                // and the text cell for none.
                                if (model.getType().equals("3")) {
                                    if (!model.getBigimage().equals("")) {
                                        mvm.viewType = NewsAdSingleBigImageCell.cellID;
                                    }else if(model.getImageslist().size() > 1){
                                        mvm.viewType = NewsAdThreeImageCell.cellID;
                                    }
                                }else {
                                    if (!model.getBigimage().equals("")) {
                                        if (model.getType().equals("2")) {
                                            mvm.viewType = VideoListCell.cellID;
                                        }else {
                                            mvm.viewType = NewsListSingleBigImageCell.cellID;
                                        }
                                    }else if(model.getImageslist().size() == 1){
                                        mvm.viewType = NewsListSingleImageCell.cellID;
                                    }else if(model.getImageslist().size() > 1){
                                        mvm.viewType = NewsListThreeImageCell.cellID;
                                    }else {
                                        mvm.viewType = NewsTextCell.cellID;
                                    }
                                }

                                _adapter.add(mvm);
                            }
                            // (count + 8) / 10 equals ceil(rows / 10) for the rows after the
                            // header. Header plus 20 rows gives 29/10 = 2. Header plus 15 gives
                            // 24/10 = 2, which then fails the %10 test and stops load-more.
                            page = (_adapter.getCount() + 8) / 10;

                            _adapter.notifyDataSetChanged();
                        }catch (JSONException e) {}
                    }
                }else {
                    // Reached when the rows after the header are not a whole multiple of 10 or do
                    // not match page, i.e. the last page came back short.
                    _adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        setEmptyView(R.layout.empty_layout);

        // Both showing and clicking the error view resume load-more, so onMoreShow can run again.
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                _adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                _adapter.resumeMore();
            }
        });

        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel newsModel = _adapter.getItem(position);

                if (newsModel.viewType != TalkHeaderView.cellID) {
                    String type = ((NewsModel) newsModel.getData()).getType();
                    String news_id = ((NewsModel) newsModel.getData()).getId();
                    Context context = getContext();

                    // Routing by NewsModel type: "1" opens the album screen with image_content, id
                    // and title, and "0" opens the article screen with the id. "2" opens nothing,
                    // and every other type, ads included, opens AdActivity with ad_url and title.
                    if (type.equals("1")) {
                        Intent intent = new Intent(context, NewsDetailAlbumActivity.class);
                        intent.putExtra("image_content", ((NewsModel) newsModel.getData()).getImage_content());
                        intent.putExtra("news_id", news_id);
                        intent.putExtra("news_title", ((NewsModel) newsModel.getData()).getTitle());
                        context.startActivity(intent);
                    } else if (type.equals("0")) {
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("news_id", news_id);
                        context.startActivity(intent);
                    } else if (type.equals("2")) {
                        // videos open nothing from here
                    } else {//广告
                        Intent intent = new Intent(context, AdActivity.class);
                        intent.putExtra("ad_url", ((NewsModel) newsModel.getData()).getAd_url());
                        intent.putExtra("title", ((NewsModel) newsModel.getData()).getTitle());
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The empty view set above is the one onFailed later shows.
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);

        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, the list only re-notifies its current items and neither page
                // nor refresh changes. With one, the first page is requested as a full refresh.
                boolean isAvailable = NewsApi.isNetworkAvailable(getContext());
                if(isAvailable) {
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
     * Requests the current page of this talk from DataHub.Search, passing the last server time and
     * the refresh status. On success it replaces or appends rows depending on refresh and page,
     * and writes each item to the cache as well; on failure it logs and shows the empty view.
     */
    public void initData() {
        if(refresh){
            refresh_status = "1";
        }else {
            refresh_status = "0";
        }

        DataHub.Instance().Search(getContext(), "",page,talk_id,refresh_status,time,new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray array) {
            }

            @Override
            public void onSuccessObj(JSONObject data) {

                try {
                    // Saved before the rows are read, so the next request carries it even if a
                    // later item fails to parse.
                    time = data.getString("time");

                    JSONArray array = data.getJSONArray("data");

                    // A refresh drops the shown rows and this talk's cache, re-adds the header,
                    // then stores and shows every returned item.
                    if(refresh){
                        _adapter.clear();
                        DBManager.getInstance(getContext()).deleteTalkDetail(talk_id);

                        TKViewModel htvm = new TKViewModel(null);
                        htvm.viewType = TalkHeaderView.cellID;
                        _adapter.add(htvm);

                        for (int i = 0; i < array.length(); ++i) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(array.getJSONObject(i));

                            model.setTalk_name("");

                            TKViewModel mvm = new TKViewModel(model);
                            // Same view-type choice as in onMoreShow.
                            if (model.getType().equals("3")) {
                                if (!model.getBigimage().equals("")) {
                                    mvm.viewType = NewsAdSingleBigImageCell.cellID;
                                }else if(model.getImageslist().size() > 1){
                                    mvm.viewType = NewsAdThreeImageCell.cellID;
                                }
                            }else {
                                if (!model.getBigimage().equals("")) {
                                    if (model.getType().equals("2")) {
                                        mvm.viewType = VideoListCell.cellID;
                                    }else {
                                        mvm.viewType = NewsListSingleBigImageCell.cellID;
                                    }
                                }else if(model.getImageslist().size() == 1){
                                    mvm.viewType = NewsListSingleImageCell.cellID;
                                }else if(model.getImageslist().size() > 1){
                                    mvm.viewType = NewsListThreeImageCell.cellID;
                                }else {
                                    mvm.viewType = NewsTextCell.cellID;
                                }
                            }

                            // Each cached row keeps the raw item JSON plus the current talk
                            // fields; loadCacheData and onMoreShow parse talk_content back into a
                            // NewsModel.
                            TalkDetailEntity talkDetailEntity = new TalkDetailEntity();
                            talkDetailEntity.setTalk_id(talk_id);
                            talkDetailEntity.setTalk_intro(talk_intro);
                            talkDetailEntity.setTalk_title(talk_title);
                            talkDetailEntity.setTalk_image(talk_image);
                            talkDetailEntity.setTalk_shareUrl(talk_share_url);
                            talkDetailEntity.setTalk_content(array.getJSONObject(i).toString());
                            talkDetailEntity.setNews_id(model.getId());

                            DBManager.getInstance(getContext()).insertTalkDetail(talkDetailEntity);

                            _adapter.add(mvm);
                        }
                        _adapter.notifyDataSetChanged();
                    }else{
                        // Only page 1 clears the list, this talk's cached rows and re-adds the
                        // header; later pages are appended to both.
                        if(page == 1){
                            _adapter.clear();
                            DBManager.getInstance(getContext()).deleteTalkDetail(talk_id);

                            TKViewModel htvm = new TKViewModel(null);
                            htvm.viewType = TalkHeaderView.cellID;
                            _adapter.add(htvm);
                        }

                        for (int i = 0; i < array.length(); ++i) {
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(array.getJSONObject(i));

                            model.setTalk_name("");

                            TKViewModel mvm = new TKViewModel(model);
                            // Same view-type choice as in onMoreShow.
                            if (model.getType().equals("3")) {
                                if (!model.getBigimage().equals("")) {
                                    mvm.viewType = NewsAdSingleBigImageCell.cellID;
                                }else if(model.getImageslist().size() > 1){
                                    mvm.viewType = NewsAdThreeImageCell.cellID;
                                }
                            }else {
                                if (!model.getBigimage().equals("")) {
                                    if (model.getType().equals("2")) {
                                        mvm.viewType = VideoListCell.cellID;
                                    }else {
                                        mvm.viewType = NewsListSingleBigImageCell.cellID;
                                    }
                                }else if(model.getImageslist().size() == 1){
                                    mvm.viewType = NewsListSingleImageCell.cellID;
                                }else if(model.getImageslist().size() > 1){
                                    mvm.viewType = NewsListThreeImageCell.cellID;
                                }else {
                                    mvm.viewType = NewsTextCell.cellID;
                                }
                            }

                            _adapter.add(mvm);

                            TalkDetailEntity talkDetailEntity = new TalkDetailEntity();
                            talkDetailEntity.setTalk_id(talk_id);
                            talkDetailEntity.setTalk_intro(talk_intro);
                            talkDetailEntity.setTalk_title(talk_title);
                            talkDetailEntity.setTalk_image(talk_image);
                            talkDetailEntity.setTalk_shareUrl(talk_share_url);
                            talkDetailEntity.setTalk_content(array.getJSONObject(i).toString());
                            talkDetailEntity.setNews_id(model.getId());

                            DBManager.getInstance(getContext()).insertTalkDetail(talkDetailEntity);
                        }

                        _adapter.notifyDataSetChanged();
                    }

                    // Cleared only here, so a JSONException partway through leaves refresh set,
                    // and the next initData again sends status "1" and replaces the list.
                    refresh = false;

                }catch (JSONException e) {}
            }

            @Override
            public void onFailed(String errmsg) {
                Log.e("NA_ERR", errmsg);
                // refresh and page are left unchanged, so a later call repeats the same request.
                talkDetailListView.showEmpty();
            }
        });
    }

    /**
     * Builds the list from this talk's cached rows without a request, and falls back to initData
     * when none are cached. page then counts the pages of rows shown after the header.
     */
    public void loadCacheData(){
        List<TalkDetailEntity> talkDetailEntityList = DBManager.getInstance(getContext()).queryTalkDetail(talk_id);
        if(talkDetailEntityList.size() == 0){
            initData();
        }else {
            try {
                // Only when page is 1 is the list cleared and the header re-added; otherwise all
                // cached rows are appended after the existing items.
                if(page == 1){
                    _adapter.clear();

                    TKViewModel htvm = new TKViewModel(null);
                    htvm.viewType = TalkHeaderView.cellID;
                    _adapter.add(htvm);
                }

                for (int i = 0; i<talkDetailEntityList.size(); ++i){
                    JSONObject obj = new JSONObject(talkDetailEntityList.get(i).getTalk_content());

                    NewsModel model = new NewsModel();
                    model.ParseJSONObject(obj);

                    model.setTalk_name("");

                    TKViewModel mvm = new TKViewModel(model);
                    // Same view-type choice as in onMoreShow.
                    if (model.getType().equals("3")) {
                        if (!model.getBigimage().equals("")) {
                            mvm.viewType = NewsAdSingleBigImageCell.cellID;
                        }else if(model.getImageslist().size() > 1){
                            mvm.viewType = NewsAdThreeImageCell.cellID;
                        }
                    }else {
                        if (!model.getBigimage().equals("")) {
                            if (model.getType().equals("2")) {
                                mvm.viewType = VideoListCell.cellID;
                            }else {
                                mvm.viewType = NewsListSingleBigImageCell.cellID;
                            }
                        }else if(model.getImageslist().size() == 1){
                            mvm.viewType = NewsListSingleImageCell.cellID;
                        }else if(model.getImageslist().size() > 1){
                            mvm.viewType = NewsListThreeImageCell.cellID;
                        }else {
                            mvm.viewType = NewsTextCell.cellID;
                        }
                    }

                    _adapter.add(mvm);
                }
                // Same derivation as in onMoreShow: page becomes ceil(rows / 10), so the next
                // load-more continues past the cached rows.
                page = (_adapter.getCount() + 8) / 10;

                _adapter.notifyDataSetChanged();
            }catch (JSONException e){}
        }
    }

    private void initView(Context context, AttributeSet attrs) {
    }

    /**
     * Given to every news cell. Closing one clears the list, resets page to 1 and requests the
     * first page again; with page 1, initData then clears this talk's cache and re-adds the header
     * on either path.
     */
    public CloseListener closeListener = new CloseListener() {
        @Override
        public void close() {
            _adapter.clear();
            page = 1;
            initData();
        }
    };

    @Override
    public void close() {
        initData();
    }

}
