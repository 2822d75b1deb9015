/*
 * Shows talk entries as a paged grid of TopicCell items, backed by a local database cache and the
 * network. loadCacheData fills the adapter from stored rows. When a full page is on screen, the
 * load-more footer either appends the remaining cached rows or, once they are all shown, requests
 * the next page through DataHub, which stores each returned row. Pull-to-refresh resets page to 1
 * and sets refresh so the next response replaces the list. page is shared by the footer, refresh
 * and failure handlers and must track how many 10-item pages are displayed.
 */
package com.dalmeno.newsapp.Sections.Topic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.Home.TalkModel;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.TalkListEntity;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListView extends EasyRecyclerView {

    private RecyclerArrayAdapter<TKViewModel> _adapter; //adapter
    /**
     * The load-more check requires this to equal the adapter count divided by 10.
     */
    private int page = 1; //页下标
    private int pagecount = 10;
    private String channel_id = ""; //频道ID
    /**
     * Set by pull-to-refresh and cleared after each successful response; while true, the response
     * clears the adapter before adding rows.
     */
    public boolean refresh = false;

    public TopicListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public TopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    /**
     * Builds the adapter, its footers and listeners, then attaches it; every constructor runs
     * this, so the view is usable right after inflation.
     */
    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Only TopicCell items are handled; any other view type yields no holder.
                if (viewType == TopicCell.cellID) {
                    return new TopicCell(parent);
                }
                return null;
            }

            @Override
            public int getViewType(int position) {
                return getItem(position).viewType;
            }
        };

        //加载更多监听
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Example: 10 items with page 1 advances page to 2 and loads more. 15 items stops
                // the footer instead.
                if (_adapter.getCount() % 10 == 0 && _adapter.getCount() / 10 == page) {
                    page++;//页数加1

                    // The cache is read again on each trigger, so rows stored by earlier network
                    // loads are counted.
                    List<TalkListEntity> talkListEntities = DBManager.getInstance(getContext()).queryTalkList();
                    // If every cached row is already shown, the next page is fetched from the
                    // network. Otherwise all remaining cached rows are appended, not just 10, and
                    // page then counts the pages shown.
                    if(_adapter.getCount() >= talkListEntities.size()){
                        initData();
                    }else{
                        try {
                            // Appending resumes at the current count, which assumes the table's
                            // order matches the order rows were shown; location is not set on
                            // these rows.
                            for (int i = _adapter.getCount(); i < talkListEntities.size(); i++) {
                                TalkModel tmodel = new TalkModel();
                                tmodel.ParseJSONObject(new JSONObject(talkListEntities.get(i).getTalkContent()));
                                TKViewModel item = new TKViewModel(tmodel);
                                item.viewType = TopicCell.cellID;
                                _adapter.add(item);
                            }
                            // Division rounds up: 23 items gives (23 + 9) / 10 = 3.
                            page = (_adapter.getCount() + 9) / 10;
                        } catch (JSONException e) {

                        }
                    }

                } else {
                    // A second trigger while a network page is still loading also lands here,
                    // since page is already one ahead of count / 10.
                    _adapter.stopMore();//不要显示更过
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // This footer shows after stopMore, when no further load is attempted.
        _adapter.setNoMore(R.layout.cell_common_list_nomore);
        _adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // The error footer stays until it is tapped; the tap re-arms the load-more footer.
            }

            @Override
            public void onErrorClick() {
                _adapter.resumeMore();
            }
        });
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);

                // The talk's id is the only extra TalkDetailActivity receives, under the key
                // talk_id.
                intent.putExtra("talk_id", ((TalkModel)_adapter.getItem(i).getData()).id);
                getContext().startActivity(intent);
            }
        });

        // The progress view shows until the adapter has content.
        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, nothing is fetched; the adapter is only notified, so the current list
                // is redrawn.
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
    public void initData() {

        // Requests the page held in page: 1 on a refresh, or the page just advanced to after
        // load-more.
        DataHub.Instance().GetTalkList(getContext(), "", page, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                try {
                    if(refresh){
                        // A refresh replaces the list, so positions restart at 0 and location is
                        // set; appended pages leave location unset.
                        _adapter.clear();
                        for (int i = 0; i < response.length(); i++) {
                            TalkModel sModel = new TalkModel();
                            sModel.ParseJSONObject(response.getJSONObject(i));
                            sModel.location = i;
                            TKViewModel item = new TKViewModel(sModel);
                            item.viewType = TopicCell.cellID;
                            _adapter.add(item);

                            TalkListEntity talkListEntity = new TalkListEntity();
                            talkListEntity.setTalkContent(response.getJSONObject(i).toString());
                            talkListEntity.setTalkid(sModel.getId());
                            // Each row is also written to the cache, so later loadCacheData and
                            // load-more calls see it.
                            DBManager.getInstance(getContext()).insertTalk(talkListEntity);



                        }
                    }else{
                        for (int i = 0; i < response.length(); i++) {
                            TalkModel sModel = new TalkModel();
                            sModel.ParseJSONObject(response.getJSONObject(i));
                            TKViewModel item = new TKViewModel(sModel);
                            item.viewType = TopicCell.cellID;
                            _adapter.add(item);

                            TalkListEntity talkListEntity = new TalkListEntity();
                            talkListEntity.setTalkContent(response.getJSONObject(i).toString());
                            talkListEntity.setTalkid(sModel.getId());
                            DBManager.getInstance(getContext()).insertTalk(talkListEntity);

                        }
                    }
                    // The flag is cleared only on success; after a failed refresh it stays set, so
                    // the next successful response still clears the list.
                    refresh = false;
                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onSuccessObj(JSONObject response) {

            }

            @Override
            public void onFailed(String err) {
                // The failed page is asked for again when the error footer is tapped.
                if (page > 1) page--;
                // pauseMore swaps the loading footer for the error footer set above. The decrement
                // undoes onMoreShow's increment so that count / 10 == page holds again; page 1 is
                // never taken below 1.
                _adapter.pauseMore();
            }
        });
    }
    /**
     * Fills the adapter from the database in stored order, setting location to the row index, and
     * page then counts the pages shown. An empty table falls back to the network.
     */
    public void loadCacheData() {

      List<TalkListEntity> talkListEntities = DBManager.getInstance(getContext()).queryTalkList();
      if (talkListEntities.size() == 0) {
          initData();
      }else{
          try {
              for (int i = 0; i < talkListEntities.size(); i++) {
                  JSONObject talkJsonObject = new JSONObject(talkListEntities.get(i).getTalkContent());
                  TalkModel tmodel = new TalkModel();
                  tmodel.ParseJSONObject(talkJsonObject);
                  // location follows table order, starting at 0.
                  tmodel.location = i;
                  TKViewModel item = new TKViewModel(tmodel);
                  item.viewType = TopicCell.cellID;
                  _adapter.add(item);
                  // The adapter is notified after every row, not once at the end.
                  _adapter.notifyDataSetChanged();
              }
              // Example: 10 cached rows give page 1, and the footer can then ask for page 2. With
              // 11 rows page becomes 2, but count % 10 is not 0, so the footer stops.
              page = (_adapter.getCount() + 9) / 10;
          } catch (JSONException e) {

          }
      }
    }

}
