/*
 * Supplies a news channel's list to a delegate by combining a local cache with server requests.
 * getInitData reads the cache in a background AsyncTask and falls back to the server when nothing
 * usable is cached. getMoreData pages through the cache the same way and asks the server for a
 * page only when the cache has none for it, while getRefreshData goes straight to the server. On
 * refresh, server replies are written into the cache with descending cache times: top items are
 * cleared before the write and the cache is trimmed after it. Results reach the caller only
 * through the delegate, so an instance needs withChannel to set its context and delegate before
 * any request.
 */
package com.midelix.ydyl.greendao.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.CacheNewsListEntity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataHub {
    private String channel;
    /**
     * Used for the network check, for DBManager and for DataHub requests. It is set only through
     * withChannel.
     */
    private Context context;

    /**
     * Every result and failure is delivered here. It is set only by withChannel.
     */
    private ListDataHubOnData _delegate = null;

    /**
     * Package-private. Outside the package, withChannel is the way to get an instance with its
     * context and delegate.
     */
    ListDataHub(String channel) {
        this.channel = channel;
    }

    public static ListDataHub withChannel(Context context, String channel, ListDataHubOnData delegate){
        ListDataHub dataHub = new ListDataHub(channel);
        dataHub.context = context;
        dataHub._delegate = delegate;
        return dataHub;
    }

    /**
     * Carries a background task's outcome to onPostExecute on the main thread, which uses the
     * instance field to call back into the hub that produced it. needCallRemote and page are set
     * only by _getMoreData.
     */
    class DBOperationAsyncTaskResult{
        List<NewsModel> data;
        boolean needCallRemote;
        int page;
        long timestamp;
        boolean isRefresh;
        boolean hasMoreData;
        ListDataHub instance;
    }

    private DBOperationAsyncTaskResult _getInitData(){
        // Starts at the current time, so taking the minimum over cached items yields the oldest
        // cache time. With no usable items the current time stays and is later sent to the server.
        long timestamp = new Date().getTime();

        // Offline: load every cached item; online: only the first page
        List<CacheNewsListEntity> list = null;
        boolean hasMoreData = true;

        if(NewsApi.isNetworkAvailable(context) == false){
            list = DBManager.getInstance(context).queryAllNews(channel);
            // Offline, the whole cache is already shown, so nothing more can be paged in.
            hasMoreData = false;
        }else {
            // Online, only page 1 with 10 rows is read, and hasMoreData true lets the caller page
            // further.
            list = DBManager.getInstance(context).queryNews(channel, 1, 10);
            hasMoreData = true;
        }

        List<NewsModel> data = new ArrayList<>();

        // Items whose stored JSON fails to parse are skipped silently and do not move timestamp.
        // For example, cache times 900, 800 and 700 leave timestamp at 700.
        for(CacheNewsListEntity item : list){
            try {
                JSONObject jsonObject = new JSONObject(item.getNewsContent());

                NewsModel model = new NewsModel();
                model.ParseJSONObject(jsonObject);

                data.add(model);

                if(timestamp > item.getCache_time()){
                    timestamp = item.getCache_time();
                }

            } catch (Exception e){

            }
        }

        DBOperationAsyncTaskResult result = new DBOperationAsyncTaskResult();
        result.instance = this;
        result.data = data;
        result.hasMoreData = hasMoreData;
        result.timestamp = timestamp;
        // isRefresh true marks the data as a replacement list. needCallRemote stays false because
        // the init task's onPostExecute decides by emptiness instead.
        result.isRefresh = true;

        return result;
    }

    public void getInitData(){
        // Runs the cache read off the main thread. onPostExecute then delivers the cached list or
        // falls back to the server.
        new DBOperationAsyncInitTask().execute(this);
    }

    public void getRefreshData(){
        // Requests page 0 with the current time as end timestamp and isInit false. The reply
        // replaces the top items and refreshes the cache.
        getDataFromRemote(0, true, new Date().getTime(), false);
    }

    private DBOperationAsyncTaskResult _getMoreData(int page, Long limitTime){

        // A. 查询news的count
        int total = DBManager.getInstance(context).queryNewsCount(this.channel, page);

        // A count of 15 or more for this page reads 10 rows, otherwise 15 are read. For example, a
        // total of 20 gives pageSize 10, and a total of 12 gives 15.
        int pageSize = 15;

        if(total >= pageSize){
            pageSize = 10;
        }

        DBOperationAsyncTaskResult result = new DBOperationAsyncTaskResult();
        result.instance = this;
        result.isRefresh = false;
        result.needCallRemote = false;

        List<CacheNewsListEntity> list = DBManager.getInstance(context).queryNews(this.channel, page, pageSize);
        if(list.size() > 0){
            long lastCachedTime = limitTime;
            List<NewsModel> data = new ArrayList<>();
            for(CacheNewsListEntity item : list){
                try {
                    JSONObject jsonObject = new JSONObject(item.getNewsContent());

                    NewsModel model = new NewsModel();
                    model.ParseJSONObject(jsonObject);

                    data.add(model);


                    // The result timestamp becomes the oldest cache time among the parsed rows,
                    // and it is never later than limitTime.
                    if(lastCachedTime > item.getCache_time()){
                        lastCachedTime = item.getCache_time();
                    }

                } catch (Exception e){

                }
            }

            result.data = data;
            result.timestamp = lastCachedTime;
            // Set even when fewer rows than pageSize came back. A later page that finds nothing
            // cached then goes to the server.
            result.hasMoreData = true;
        } else {
            // Nothing cached for this page: fetch it from the server
            result.timestamp = limitTime;
            // onPostExecute hands page and timestamp to getDataFromRemote.
            result.page = page;
            result.isRefresh = false;
            result.needCallRemote = true;
        }

        return result;
    }

    class DBOperationAsyncMoreDataTask extends AsyncTask<DBOperationAsyncMoreDataTaskParams, Void, DBOperationAsyncTaskResult>{
        @Override
        protected DBOperationAsyncTaskResult doInBackground(DBOperationAsyncMoreDataTaskParams... params) {
            DBOperationAsyncMoreDataTaskParams pp = params[0];
            // Runs on a background thread, so only database reads and parsing happen here.
            return pp.instance._getMoreData(pp.page, pp.limitTime);
        }

        @Override
        protected void onPostExecute(DBOperationAsyncTaskResult result){
            ListDataHub instance = result.instance;

            // When the cache page is empty, the server is asked with isRefresh false, so its reply
            // is passed on without being cached.
            if(result.needCallRemote){
                // 去服务器读取数据
                instance.getDataFromRemote(result.page, result.isRefresh, result.timestamp, false);
                return;
            }

            // firstLoad is false for paging results.
            instance._delegate.onSuccess(result.data, result.timestamp, result.hasMoreData, result.isRefresh, false);
        }
    }

    class DBOperationAsyncMoreDataTaskParams{
        ListDataHub instance;
        int page;
        long limitTime;
    }

    /**
     * limitTime is unboxed into the params immediately, so it must not be null.
     */
    public void getMoreData(int page, Long limitTime){
        DBOperationAsyncMoreDataTaskParams params = new DBOperationAsyncMoreDataTaskParams();
        params.instance = this;
        params.page = page;
        params.limitTime = limitTime;

        new DBOperationAsyncMoreDataTask().execute(params);
    }

    /**
     * 从服务端请求数据
     *
     * @param page         当前页
     * @param isRefresh    是否为刷新
     * @param endtimestamp 时间戳
     */
    void getDataFromRemote(int page, final boolean isRefresh, final Long endtimestamp, final boolean isInit) {

        // Requests 10 items and sends isRefresh as "1" or "0". endtimestamp must be non-null,
        // since toString is called on it.
        DataHub.Instance().GetNewsList(context, channel, page, 10, isRefresh ? "1" : "0", endtimestamp.toString(), "", new DataHub.DataHubCallback() {
            // Replies are handled in onSuccessObj; this overload does nothing.
            @Override
            public void onSuccess(JSONArray data) {

            }

            @Override
            public void onSuccessObj(JSONObject reply) {
                try {
                    // A missing or unparsable "time" or "data" throws here, before the cache is
                    // touched, and is reported through onFailed below.
                    long timestamp = Long.parseLong(reply.getString("time"));
                    JSONArray items = reply.getJSONArray("data");
                    // 1. 如果是刷新的话，那么我们需要清空置顶数据
                    if(isRefresh){
                        DBManager.getInstance(context).deleteAllTopNews(channel);
                    }
                    List<NewsModel> data = new ArrayList<>();
                    // A failure on one item is swallowed, so the remaining items are still
                    // processed.
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject jsonObject = items.getJSONObject(i);
                            NewsModel item = new NewsModel();
                            item.ParseJSONObject(jsonObject);

                            Log.d("TK_NEWS", item.title + item.id);

                            if(isRefresh){
                                CacheNewsListEntity cacheItem = new CacheNewsListEntity();
                                cacheItem.setNews_id(item.getId());
                                cacheItem.setSection_id(channel);
                                cacheItem.setNewsContent(jsonObject.toString());
                                // Cache times count down from endtimestamp. With an end of 1000,
                                // three items get 999, 998 and 997, and these are the values
                                // _getInitData and _getMoreData later take minima over.
                                cacheItem.setCache_time(endtimestamp - i - 1);
                                // A null talk_top throws here; the catch below swallows it and the
                                // item is skipped.
                                cacheItem.setIsTop(item.talk_top.equals("1"));
                                long rowId = DBManager.getInstance(context).insertOrUpdate(cacheItem);
                                // A row id of -1 takes the branch that writes slot i instead of
                                // appending.
                                if(rowId != -1){
                                    data.add(item);
                                } else{
                                    data.set(i, item);
                                }
                            }else {
                                data.add(item);
                            }

                        } catch (Exception e) {

                        }
                    }

                    if(isRefresh){
                        // Trimming runs after all inserts, so the limit applies to the merged
                        // cache.
                        DBManager.getInstance(context).deleteOutOfCacheLimitedNews(channel);
                    }

                    // hasMoreData is true on refresh, and when paging only while the server
                    // returned items, so an empty page gives false. The timestamp passed on is the
                    // server's "time" value, not a cache time.
                    _delegate.onSuccess(data, timestamp, isRefresh || items.length() != 0, isRefresh, isInit);

                } catch (JSONException | NumberFormatException e) {
                    // Parse failures go through the same onFailed path as request errors.
                    onFailed(e.toString());
                }
            }

            @Override
            public void onFailed(String err) {
                // useCachedData is passed as true in every case.
                if( _delegate != null){
                    _delegate.onFailed(true, isRefresh, isInit);
                }
            }
        });
    }

    class DBOperationAsyncInitTask extends AsyncTask<ListDataHub, Void, DBOperationAsyncTaskResult> {

        @Override
        protected DBOperationAsyncTaskResult doInBackground(ListDataHub... params) {
            return params[0]._getInitData();
        }

        @Override
        protected void onPostExecute(DBOperationAsyncTaskResult result){
            ListDataHub instance = result.instance;
            // _getInitData never leaves data null. An empty list triggers a server fetch of page 1
            // as a refresh with isInit true, using the current time, which is what timestamp holds
            // when no item was parsed.
            if(result.data.size() == 0){
                // 从网络读取数据
                instance.getDataFromRemote(1, true, result.timestamp, true);
            } else{
                // 显示
                instance._delegate.onSuccess(result.data, result.timestamp, result.hasMoreData, result.isRefresh, true);
            }
        }
    }

    /**
     * firstLoad is true only for results from the init task, whether they come from the cache or
     * from its server fallback.
     */
    public interface ListDataHubOnData {
        void onSuccess(List<NewsModel> data, Long timestamp, boolean hasMoreData, boolean isRefreshData, boolean firstLoad);
        void onFailed(boolean useCachedData, boolean isRefreshData, boolean firstLoad);
    }
}
