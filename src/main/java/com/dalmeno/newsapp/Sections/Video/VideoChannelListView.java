/*
 * Lists video channels and opens a channel's detail screen when one is tapped. initData asks
 * DataHub for the channel list with fixed arguments 1 and 10. On the UI thread it turns each
 * returned JSON object after the first into a NewsCategoryModel; the first added channel gets the
 * full-width NewsChannelFullCell and the rest get NewsChannelCell. Pull-to-refresh sets isRefresh
 * so the next response replaces the list instead of being appended to it.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsChannelCell;
import com.dalmeno.newsapp.Sections.News.NewsChannelFullCell;
import com.dalmeno.newsapp.activity.ChannelDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChannelListView extends EasyRecyclerView {

    private RecyclerArrayAdapter<TKViewModel> _adapter ;

    /**
     * Builds a key unique to this instance for the life of the process by appending its identity
     * hash in hex to a fixed prefix.
     */
    public String getStateKey() {
        return "MineCollectListView_State _" + Integer.toHexString(System.identityHashCode(this)); //记录这个View的字符串
    }

    /**
     * Set by pull-to-refresh and cleared only after a successful response.
     */
    private boolean isRefresh = false;

    /**
     * Reset to 1 on refresh, while initData always passes the fixed value 1.
     */
    private int page = 1;


    public VideoChannelListView(Context context) {
        super(context);
        initView(context, null);
        initViewEvent();
    }

    public VideoChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
        initViewEvent();
    }

    public VideoChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    private void initViewEvent() {
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Two cell types are mapped; an item with any other viewType gets no holder.
                if(viewType == NewsChannelCell.cellID) {
                    return new NewsChannelCell(parent);
                } else if(viewType == NewsChannelFullCell.cellID) {
                    return new NewsChannelFullCell(parent);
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
            // The footer's callbacks do nothing, so no further pages are requested from here.
            @Override
            public void onMoreShow() {

            }

            @Override
            public void onMoreClick() {
            }
        });
        _adapter.setNoMore(R.layout.cell_common_list_nomore);

        // The view shows this layout while the adapter holds no items.
        setEmptyView(R.layout.empty_layout);
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                TKViewModel item = _adapter.getItem(i);

                // Items must wrap a NewsCategoryModel; its id and name are passed on, with flag
                // set to the string 2.
                String channel_id = ((NewsCategoryModel)item.getData()).id;
                String channel_name = ((NewsCategoryModel)item.getData()).name;

                Intent intent = new Intent();
                intent.setClass(getContext(), ChannelDetailActivity.class);
                intent.putExtra("channel_id", channel_id);
                intent.putExtra("channel_name", channel_name);
                intent.putExtra("flag", "2");
                getContext().startActivity(intent);
            }
        });

        setAdapterWithProgress(_adapter);
        setRefreshingColor(R.color.colorPrimary);
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, nothing is fetched; the adapter is only notified, so the current list
                // is redrawn.
                if (NewsApi.isNetworkAvailable(getContext())) {
                    page = 1;
                    isRefresh = true;
                    // Without isRefresh set, a response is appended to whatever the adapter
                    // already holds.
                    initData();
                } else {
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void initData() {

        DataHub.Instance().GetVideoChannelsList(getContext(), 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //清空
                            if(isRefresh) {
                                _adapter.clear();
                            }

                            List<NewsCategoryModel> categories = new ArrayList<>();
                            // The loop starts at 1, so the element at index 0 is never shown and
                            // location starts at 1. Example: a response of 5 objects adds 4
                            // channels, from indexes 1 to 4.
                            for (int i = 1; i < response.length(); i++) {
                                NewsCategoryModel sModel = new NewsCategoryModel();
                                sModel.id = response.getJSONObject(i).getString("id");
                                sModel.name = response.getJSONObject(i).getString("name");
                                sModel.picUrl = response.getJSONObject(i).getString("image");
                                sModel.location = i;
                                TKViewModel item = new TKViewModel(sModel);
                                // Only the first added channel, from index 1, is drawn full width.
                                if(i == 1) {
                                    item.viewType = NewsChannelFullCell.cellID;
                                } else {
                                    item.viewType = NewsChannelCell.cellID;
                                }

                                _adapter.add(item);
                            }
                            _adapter.notifyDataSetChanged();
                            isRefresh = false;
                        } catch (JSONException e) {

                        }
                    }
                });
            }

            @Override
            public void onSuccessObj(JSONObject response) {

            }

            @Override
            public void onFailed(String err) {

            }
        });

    }


}
