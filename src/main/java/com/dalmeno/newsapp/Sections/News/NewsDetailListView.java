/*
 * Shows one news item as a recycler list: a header cell at position 0 built from newsInfo,
 * followed by one cell per comment in dataList. initData fetches a page of comments through
 * DataHub, fills title, nocomm and imageUrl from the response, links reply counts between nested
 * comments, and appends the cells. While attached to a window the view is subscribed to EventBus,
 * and NewsMetaChangedMessage events insert newly posted comments and update comment and like
 * counts in place. dataList and the adapter are kept in step, with adapter positions one ahead of
 * dataList indexes because of the header, and tapping any comment cell opens NewsCommentActivity.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor passes null attributes to initView and then builds the adapter in
 * initViewEvent, so the adapter exists before any public method runs.
 */
public class NewsDetailListView extends EasyRecyclerView {
    /**
     * Once loaded, item 0 is the header cell, and the comment at dataList index i sits at adapter
     * position i+1.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * Page number and page size sent to GetNewsCommentList; autoRefresh resets page to 1.
     */
    private int page = 1;
    private int pagecount = 10;
    private String news_id = "";
    /**
     * Raw JSON text of each parsed comment, appended in response order on every load.
     */
    private List<String> infoList = new ArrayList<>();
    /**
     * Set in initData: the "bigimage" value when it is non-empty, else the first entry of
     * "images", else empty.
     */
    public String imageUrl = "";
    public String shareUrl;
    public String title = "";
    public String content;
    public String is_collect = "";
    public String collect_status;
    public String nocomm = "";
    public String newsInfo = "";
    /**
     * Guards the EventBus calls so register and unregister run once per attach and detach;
     * EventBus rejects a second registration of the same subscriber.
     */
    public boolean eventRegisted = false;
    public NewsCommentListView.CommentUserListener listener;

    public NewsDetailListView(Context context) {
        super(context);
        initView(context,null);
        initViewEvent();
    }

    /**
     * Parsed comments in display order, parallel to adapter items 1 to n.
     */
    public List<NewsCommentModel> dataList = new ArrayList<NewsCommentModel>();

    public NewsDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context,null);
        this.initViewEvent();
    }

    public NewsDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context,null);
        this.initViewEvent();
    }

   public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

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
     * Runs on the main thread in two steps: first it inserts a newly posted comment, then it
     * updates the counters of the comment named by message.Id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage message) {
        if(message.getCommentChanged()) {
            try {
                JSONObject obj = new JSONObject(message.commentInfo).getJSONObject("data");
                NewsCommentModel model = new NewsCommentModel();
                model.ParseJSONObject(obj);
                // comment_id "0" marks a top-level comment: it goes first, at adapter position 1
                // just under the header and at dataList index 0. Otherwise it is a reply placed
                // right after the comment it answers: a parent at dataList i sits at adapter i+1,
                // so the reply goes to adapter i+2 and dataList i+1.
                if(model.comment_id.equals("0")) {
                    TKViewModel cellModel = new TKViewModel(model);
                    cellModel.viewType = NewsCommentCell.cellID;
                    this._adapter.insert(cellModel,1);
                    dataList.add(0, model);
                }else {
                    for(int i=0;i<dataList.size();i++) {
                        if(dataList.get(i).getId().equals(model.comment_id)) {
                            TKViewModel cellModel = new TKViewModel(model);
                            cellModel.viewType = NewsCommentCell.cellID;
                            this._adapter.insert(cellModel,i+2);
                            dataList.add(i+1, model);
                        }
                    }
                }
                // A JSONException skips the rest of the insertion step, but the counter update
                // below still runs.
                this._adapter.notifyDataSetChanged();
            }catch (JSONException ex) {

            }
        }
        // Scans from index 1 to skip the header; the cast relies on every later item wrapping a
        // NewsCommentModel.
        List<TKViewModel> modelList = this._adapter.getAllData();
        TKViewModel model = null;
        for(int i=1;i<modelList.size();i++) {
            model = modelList.get(i);
            NewsCommentModel commentModel = (NewsCommentModel)model.getData();
            if(!commentModel.id.equals(message.Id)) {
                // Clearing model on each mismatch leaves it null when no item matches, so the
                // method returns below without a refresh.
                model = null;
                continue;
            }if( message.getCommentChanged()) {
                // Counts are kept as decimal strings: "4" with commentChangedCount 1 becomes "5".
                commentModel.comment_count = "" + (Integer.parseInt(commentModel.comment_count)+message.commentChangedCount);
            }
            if(message.getRateChanged()) {
                // The message does not tell a like from an unlike: the model's state flips.
                int step = commentModel.goodstatus.equals("0") ? 1 : -1;
                commentModel.goodstatus = step > 0 ? "1" : "0";
                // Example: goodstatus "0" and good_count "7" become "1" and "8"; the next rate
                // event turns them back to "0" and "7".
                commentModel.good_count = "" + (Integer.parseInt(commentModel.good_count) + step);
            }
            break;
        }
        if(model == null) return;
        // Refreshes only the matched row instead of the whole list.
        this._adapter.notifyItemChanged(this._adapter.getPosition(model));
    }

    private void initView(Context mContext, AttributeSet attrs) {
    }


    private void initViewEvent() {
        // Holders are chosen by the viewType stored in each TKViewModel; any type other than the
        // two cell IDs yields null.
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) { 

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if(viewType == NewsCommentCell.cellID)
                return new NewsCommentCell(parent);
                else if (viewType == NewsWebViewCell.cellID) return new NewsWebViewCell(parent);
                return null;
            }

            @Override
            public int getViewType(int position) {
                TKViewModel model = getItem(position);
                return model.viewType;
            }
        };
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() { 

            @Override
            public void onItemClick(int position) {
                if(_adapter.getViewType(position) == NewsWebViewCell.cellID) {
                    // clicks on the news content cell do nothing
                }else if(_adapter.getViewType(position) == NewsCommentCell.cellID) {
                    // The fields are read when the tap happens, so the activity gets their current
                    // values, including the title and nocomm filled in by initData.
                    Intent intent = new Intent();
                    intent.putExtra("news_id",news_id);
                    intent.putExtra("shareUrl",shareUrl);
                    intent.putExtra("title",title);
                    intent.putExtra("content",content);
                    intent.putExtra("is_collect",is_collect);
                    intent.putExtra("nocomm",nocomm);
                    intent.setClass(getContext(), NewsCommentActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        setAdapterWithProgress(_adapter);
                setRefreshingColor(R.color.colorPrimary);
    }

    public void autoRefresh() {
        // Clears the adapter and dataList together so the one-position header offset still holds
        // after the reload.
        this._adapter.clear();
        dataList.clear();
        page = 1;
        initData();
    }

    public String getNewsInfo() {
        return newsInfo;
    }

    public void setNewsInfo(String info) {
        newsInfo = info;

    }

    public void clearAdapter() {
        this._adapter.clear();
    }

    public void initData() {

        // Requests page number `page` with pagecount comments.
        DataHub.Instance().GetNewsCommentList(getContext(), page, news_id, pagecount, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray data) {

            }

            @Override
            public void onSuccessObj(JSONObject data) {
                // The header is added before the JSON is parsed, so it holds position 0 even when
                // parsing fails; newsInfo must be set before the response arrives.
                TKViewModel headerModel = new TKViewModel(newsInfo);
                headerModel.viewType = NewsWebViewCell.cellID;
                _adapter.add(headerModel);
                try {
                    JSONObject obj = data.getJSONObject("data");
                    JSONArray imageArray = obj.getJSONArray("images");
                    title = obj.getString("title");
                    nocomm = obj.getString("nocomm");
                    String imageSResult = "";
                    String imageBigResult = obj.getString("bigimage");
                    if(imageArray.length() != 0)
                        imageSResult = obj.getJSONArray("images").getString(0);
                    // Example: bigimage "" and images ["a.jpg","b.jpg"] give imageUrl "a.jpg"; a
                    // non-empty bigimage always wins.
                    if(imageBigResult.equals(""))
                        imageUrl = imageSResult;
                    else
                        imageUrl = imageBigResult;
                    JSONArray listModel = data.getJSONObject("data").getJSONArray("list");
                    List<TKViewModel> modelList = new ArrayList<TKViewModel>();
                    List<String> levelList = new ArrayList<String>();
                    for(int i=0;i<listModel.length();i++) {
                        NewsCommentModel model = new NewsCommentModel();
                        model.ParseJSONObject(listModel.getJSONObject(i));
                        levelList.add(model.getLevel());
                        infoList.add(listModel.getJSONObject(i).toString());
                        dataList.add(model);
                    }

                    // Second pass over all of dataList, linking nested replies to their parents'
                    // counts. A level "2" or "3" comment qualifies only when a next item exists
                    // and has a different level, that is, when it is the last of a consecutive
                    // run: for levels [1,2,2,1] only index 2 qualifies, and the last item in the
                    // list never does.
                    for(int i=0;i<dataList.size();i++) {
                        NewsCommentModel model = dataList.get(i);
                        if(model.getLevel().equals("2")
                                &&(i+1<dataList.size()
                                &&!dataList.get(i+1).getLevel().equals(model.getLevel()))){
                                for (NewsCommentModel _model : dataList) {
                                    if(model.getComment_id().equals(_model.getId())){
                                        // The parent is the comment whose id equals this comment's
                                        // comment_id; its child value becomes count2.
                                        model.count2 = _model.child;
                                        break;
                                    }
                                }
                        }
                        if(model.getLevel().equals("3")
                                &&(i+1<dataList.size()
                                &&!dataList.get(i+1).getLevel().equals(model.getLevel()))){
                            for (NewsCommentModel _model : dataList) {
                                if(model.getComment_id().equals(_model.getId())){
                                    // For level 3, count3 takes the parent's child value and the
                                    // parent's count2 moves onto this comment, leaving the
                                    // parent's count2 empty.
                                    model.count3 = _model.child;
                                    model.count2 = _model.count2;
                                    _model.count2 = "";
                                    break;
                                }
                            }
                        }
                    }

                    // Cells are added in dataList order after the header.
                    for(int i=0;i<dataList.size();i++) {
                            NewsCommentModel model = dataList.get(i);
                           TKViewModel cellModel = new TKViewModel(model);
                            cellModel.viewType = NewsCommentCell.cellID;
                            _adapter.add(cellModel);
                    }

                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }

            }

            // A failure leaves the list as it is.
            @Override
            public void onFailed(String msg) {

            }
        });
    }

}
