/*
 * Channel list built on EasyRecyclerView. Every constructor sets up an adapter that maps each
 * item's viewType to the banner or tile holder, plus loading and no-more footers, an empty view,
 * item clicks that open the channel detail screen, and pull-to-refresh. initData fetches channels
 * through DataHub, then on the UI thread turns them into view models: the first kept entry becomes
 * a full-width banner and the rest become tiles. The refresh listener and the fetch callback share
 * the page and isRefresh fields. No constructor calls initData, so the first load must be started
 * by the caller.
 */
package com.dalmeno.newsapp.Sections.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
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

public class NewsChannelListView extends EasyRecyclerView {

    public NewsChannelListView(Context context) {
        super(context);
        // initView receives null for attrs and has no body; initViewEvent creates the adapter
        // every other method relies on.
        initView(context,null);
        initViewEvent();
    }

    // Constructor
    public NewsChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
        initViewEvent();
    }

    // Constructor
    public NewsChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,null);
        initViewEvent();
    }

    /*********************************
     * Helper methods
     *********************************/

    /**
     * Return a unique ID which can be used to save state data for this
     * custom control.
     */
    public String getStateKey() {
        // Combines a fixed prefix with the identity hash in hex. Two instances usually get
        // different keys, but identity hashes can collide.
        return "MineCollectListView_State" + " _" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * Initialize the view.
     */
    private void initView(Context context, AttributeSet attrs) {

    }

    private void initViewEvent(){
        /*
        ******* 设置Adapter ********
         */
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()){
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

                // 频道列表
                if(viewType == NewsChannelCell.cellID){
                    return new NewsChannelCell(parent);
                }

                if(viewType == NewsChannelFullCell.cellID){
                    return new NewsChannelFullCell(parent);
                }

                return null;
            }

            @Override
            public int getViewType(int position){
                // The view type comes straight from the item's model; initData sets it for each
                // entry.
                return getItem(position).viewType;
            }

        };

        // 设置加载控件
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
            }
            @Override
            public void onMoreClick() {

            }
        });

        // 设置没有更多控件
        _adapter.setNoMore(R.layout.cell_common_list_nomore);

        setEmptyView(R.layout.empty_layout);

        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Assumes every item wraps a NewsCategoryModel. Opens ChannelDetailActivity with
                // the channel id, the channel name and a flag of "1".
                TKViewModel model = _adapter.getItem(position);
                String channel_id = ((NewsCategoryModel)model.getData()).id;
                String channel_name = ((NewsCategoryModel)model.getData()).name;

                Intent intent = new Intent();
                intent.setClass(getContext(), ChannelDetailActivity.class);
                intent.putExtra("channel_id",channel_id);
                intent.putExtra("channel_name",channel_name);
                intent.putExtra("flag","1");

                getContext().startActivity(intent);
            }
        });

        //设置Adapter
        setAdapterWithProgress(_adapter);

        //设置下拉刷新
        setRefreshingColor(R.color.colorPrimary);//设置下拉刷新icon的颜色
        // With a network connection, a refresh resets page to 1 and sets isRefresh so the next
        // successful result replaces the list. Offline, it only notifies the adapter and loads
        // nothing.
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NewsApi.isNetworkAvailable(getContext())){
                    page = 1;
                    isRefresh = true;
                    initData();
                }else {
                    _adapter.notifyDataSetChanged();
                }
            }

        });


    }



    public  void initData() {
        // Passes the fixed arguments 1 and 10 rather than the page field.
        DataHub.Instance().GetChannelsList( getContext(), 1, 10, new DataHub.DataHubCallback() {
            // Adapter changes are posted to the UI thread through the hosting Activity, so this
            // view's context must be an Activity or the cast throws ClassCastException.
            @Override
            public void onSuccess(final JSONArray obj) {

                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If an entry lacks "id", "name" or "image", the JSONException is caught
                        // silently. isRefresh then stays true, and the entries added before the
                        // bad one remain.
                        try {

                            // Only a refresh clears the list first; otherwise new entries are
                            // appended after the current ones.
                            if (isRefresh) {
                                _adapter.clear();
                            }

                            List<NewsCategoryModel> newsCategoryModels = new ArrayList<NewsCategoryModel>();

                            // The loop starts at index 1, so array entry 0 never becomes an item.
                            // An array of length 5 yields four items, from entries 1 to 4.
                            for(int i=1; i<obj.length(); i++){
                                NewsCategoryModel newsCategoryModel = new NewsCategoryModel();
                                newsCategoryModel.id      = obj.getJSONObject(i).getString("id");
                                newsCategoryModel.name    = obj.getJSONObject(i).getString("name");
                                newsCategoryModel.picUrl  = obj.getJSONObject(i).getString("image");
                                // location stores the array index, so the first item gets 1.
                                newsCategoryModel.location= i;

                                TKViewModel tkModel = new TKViewModel(newsCategoryModel);
                                // Index 1, the first kept entry, becomes the full-span banner;
                                // every later entry becomes a grid tile.
                                if(i==1){
                                    tkModel.viewType = NewsChannelFullCell.cellID;
                                }else{
                                    tkModel.viewType = NewsChannelCell.cellID;
                                }
                                _adapter.add(tkModel);
                            }


                            _adapter.notifyDataSetChanged();
                            // Cleared after a successful parse, so later loads append unless
                            // another refresh sets it again.
                            isRefresh = false;

                        } catch (JSONException e) {
                        }
                    }
                });



            }

            @Override
            public void onSuccessObj(JSONObject obj) {

            }

            // Failures and object results are ignored, so the list stays as it was.
            @Override
            public void onFailed(String error) {

            }
        });
    }



    /***********************************
     * Variables
     ***********************************/
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    private int page = 1;
    /**
     * True from a refresh until the next successful parse; tells the fetch callback to clear the
     * adapter before adding.
     */
    private boolean isRefresh = false;


}
