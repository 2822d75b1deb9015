/*
 * Shows the comments of one news item as a paged list, loading each page through DataHub and
 * turning every returned comment into a NewsCommentCell row. The page counter, the adapter rows
 * and dataList are shared by initial loading, scroll-to-load-more, pull-to-refresh and the
 * EventBus handler, and each reset clears all three together. While attached, the view listens for
 * NewsMetaChangedMessage and patches the reply count or like state of the matching row in place.
 * news_id must be set before initData runs, because each request reads it.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.Sections.News.NewsCommentCell;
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

public class VideoCommentListView extends EasyRecyclerView {
    /**
     * Each row wraps a NewsCommentModel in a TKViewModel, and the row's viewType picks the cell.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;

    /**
     * A 1-based page number for the next request. A reset sets it to 1, and only onMoreShow
     * increases it.
     */
    private int page = 1;
    private int pagecount = 10;
    private String news_id="";
    private String  shareUrl = "";
    private String  title = "";
    private String  content = "";
    private String  is_collect = "";
    private String  nocomm = "";
    /**
     * tempList holds just the latest batch, while dataList keeps every batch since the last reset
     * and feeds the full-page count.
     */
    public List<NewsCommentModel> tempList = new ArrayList<NewsCommentModel>();
    public List<NewsCommentModel> dataList = new ArrayList<NewsCommentModel>();

    /**
     * Attach and detach can repeat, so this flag stops the view from registering twice or
     * unregistering when it was never registered.
     */
    private Boolean eventRegisted = false;

    public VideoCommentListView(Context context) {
        super(context);
        // initView does nothing, so all setup happens in initViewEvent.
        initView(context, null);
        initViewEvent();
    }

    public VideoCommentListView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public VideoCommentListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage msg){
        if(msg.getCommentChanged()){
            _adapter.clear();
            dataList.clear();
            page = 1;
            initData();
        }

        List<TKViewModel> allItems = _adapter.getAllData();
        TKViewModel hitItem = null;
        // Every row is a comment, so the first row is matched too.
        for(int i=0;i<allItems.size();i++){
            TKViewModel item = allItems.get(i);
            NewsCommentModel comment = (NewsCommentModel)item.getData();

            // Rows are matched on the comment id, and the loop stops at the first match.
            if(!comment.id.equals(msg.Id)){
                continue;
            }

            hitItem = item;

            if(msg.getCommentChanged()){
                // Example: comment_count "4" with commentChangedCount 2 becomes "6". A non-numeric
                // count throws NumberFormatException.
                comment.comment_count = ""+(Integer.parseInt(comment.comment_count) + msg.commentChangedCount);
            }

            if(msg.getRateChanged()){
                // The message does not tell a like from an unlike: the model's state flips.
                int step = comment.goodstatus.equals("0") ? 1 : -1;
                comment.goodstatus = step > 0 ? "1" : "0";
                // Example: goodstatus "0" and good_count "7" become "1" and "8". Any status other
                // than "0" counts as liked, so it drops by one.
                comment.good_count = ""+(Integer.parseInt(comment.good_count) + step);
            }

            break;
        }

        if(hitItem != null){
            // Only this one row is rebound, not the whole list.
            int index = _adapter.getPosition(hitItem);
            _adapter.notifyItemChanged(index);
        }
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    private void initViewEvent(){
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

                // initData gives every model NewsCommentCell.cellID, so this branch builds every
                // row it adds.
                if (viewType == NewsCommentCell.cellID) {
                    return new NewsCommentCell(parent);
                }

                return null;
            }

            @Override
            public int getViewType(int position) {
                TKViewModel model = getItem(position);
                return model.viewType;
            }
        };

        // 上拉加载更多
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // a full page holds 10 top-level comments
                int count = 0;
                for(int i=0; i<dataList.size(); i++) {
                    if(dataList.get(i).getLevel().equals("1")) {
                        count = count + 1;
                    }
                }

                // Example: 20 top-level comments with page 2 gives 20 % 10 == 0 and 20 / 10 == 2,
                // so page 3 is requested. With 15 comments, or an empty list where 0 / 10 is not
                // 1, loading stops.
                if(count % pagecount == 0 && count/pagecount == page) {
                    page = page + 1;
                    initData();
                }else{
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
                // Every tapped row opens the comment screen for the whole item, whatever the
                // position. Of these extras, initData fills only title and nocomm.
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
        });

        // A progress view shows until the first rows arrive.
        setAdapterWithProgress(_adapter);

        // 指定下拉刷新的主题颜色
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter rows and dataList must be cleared together, or the full-page check
                // in onMoreShow would count stale comments.
                _adapter.clear();
                dataList.clear();
                page = 1;
                initData();
            }
        });
    }

    public void initData() {

        // The full-page check in onMoreShow uses the same pagecount.
        DataHub.Instance().GetNewsCommentList(this.getContext(), this.page, this.news_id, pagecount, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject obj) {
                try {
                    // A missing key throws JSONException, so the whole batch is dropped and no
                    // rows are added.
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray array_images = data.getJSONArray("images");
                    title =  data.getString("title");
                    nocomm = data.getString("nocomm");


                    JSONArray array = obj.getJSONObject("data").getJSONArray("list");

                    List<String> levels = new ArrayList<String>();
                    // Clearing tempList keeps the reply linking below within this batch. dataList
                    // is not cleared here, so pages accumulate.
                    tempList.clear();

                    for(int i = 0; i < array.length(); i++){
                        NewsCommentModel d = new NewsCommentModel();
                        d.ParseJSONObject(array.getJSONObject(i));
                        levels.add(d.getLevel());
                        dataList.add(d);
                        tempList.add(d);
                    }

                    // the last reply of a run takes the reply counts of the comment it answers
                    for(int i = 0; i < tempList.size(); i++){
                        NewsCommentModel d = tempList.get(i);
                        // A level-2 row ends a run when the next row has another level. The last
                        // row of a batch has no next row, so it never receives counts.
                        if(d.getLevel().equals("2") && (i+1)<tempList.size()){
                            if(!tempList.get(i+1).getLevel().equals(d.getLevel())) {
                                for (NewsCommentModel parent : tempList) {
                                    if (d.getComment_id().equals(parent.getId())) {
                                        // The parent is the first row in the batch whose getId
                                        // equals the reply's getComment_id, and its child value is
                                        // copied.
                                        d.count2 = parent.child;
                                        break;
                                    }
                                }

                            }
                        }

                        if(d.getLevel().equals("3") && (i+1)<tempList.size()){
                            if(!tempList.get(i+1).getLevel().equals(d.getLevel())) {
                                for (NewsCommentModel parent : tempList) {
                                    if (d.getComment_id().equals(parent.getId())) {
                                        // A level-3 run also takes over its parent's count2 and
                                        // blanks it there, so the count shown after a level-2
                                        // reply moves to the end of the deeper run beneath it.
                                        d.count3 = parent.child;
                                        d.count2 = parent.count2;
                                        parent.count2 = "";
                                        break;
                                    }
                                }

                            }
                        }



                    }

                    for(int i = 0; i < tempList.size(); i++){
                        NewsCommentModel d = tempList.get(i);
                        TKViewModel model = new TKViewModel(d);
                        model.viewType = NewsCommentCell.cellID;
                        // New rows are appended after the existing ones, so each page extends the
                        // list rather than replacing it.
                        _adapter.add(model);
                    }
                    _adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    private void initView(Context context , AttributeSet attributeSet){

    }
}
