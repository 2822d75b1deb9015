/*
 * Loads a channel's news list for a list screen and reports it through the VideoDataHubOnData
 * delegate. Initial and load-more requests first read cached rows from DBManager on an AsyncTask
 * background thread. If the cache has nothing, onPostExecute on the main thread falls through to a
 * remote fetch via DataHub. A refresh always goes to the network, and its response replaces the
 * channel's cached rows. The context, channel and delegate set in withChannel are shared by every
 * path, so instances must come from that factory before any load method is called.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataHub
{
    /**
     * The isRefresh and isInit flags echo which request produced the callback, so one delegate can
     * serve initial, refresh and load-more results.
     */
    public interface VideoDataHubOnData
    {
        public void onSuccess(List<NewsModel> data, Long timestamp, boolean hasMoreData, boolean isRefresh, boolean isInit);
        public void onFailed(boolean isNetError,boolean isRefresh, boolean isInit);
    }
    /**
     * Only onFailed checks this for null; the success paths call it directly, so a delegate must
     * be supplied.
     */
    private VideoDataHubOnData _delegate = null;
    private String channel;
    private Context context;
    /**
     * Leaves context and delegate unset; withChannel fills them in.
     */
    VideoDataHub(String channel)
    {
        this.channel = channel;
    }
    public static VideoDataHub withChannel(Context context,String channel, VideoDataHubOnData delegate)
    {
        VideoDataHub instance = new VideoDataHub(channel);
        instance.context = context;
        instance._delegate = delegate;
        return instance;
    }

    /**
     * Carries a background query's outcome to onPostExecute. The instance field lets the task
     * route the follow-up call back to the hub that started it.
     */
    class DBOperationAsyncTaskResult
    {
        VideoDataHub instance;
        int page;
        List<NewsModel> data;
        long timestamp;
        boolean hasMoreData;
        boolean needCallRemote;
        boolean isRefresh;
    }

    /**
     * Offline, this returns every cached row for the channel with hasMoreData false. Online, it
     * returns only the newest 10 with hasMoreData true. The timestamp starts at the current time
     * and drops to the oldest cache_time among rows that parsed.
     */
    private DBOperationAsyncTaskResult _getInitData()
    {
        Long timestamp = new java.util.Date().getTime();
        List<CacheNewsListEntity> cacheList = null;

        boolean hasMoreData = false;
        if(NewsApi.isNetworkAvailable(context) == false)
        {
            cacheList = DBManager.getInstance(context).queryAllNews(channel);
        }
        else
        {
            cacheList = DBManager.getInstance(context).queryNews(channel, 1, 10);//获取最新 10条
            hasMoreData = true;
        }
        List<NewsModel> data = new ArrayList<>();
        // A row whose stored JSON fails to parse is skipped and does not affect the timestamp.
        for(CacheNewsListEntity cacheEntity : cacheList)
        {
            try
            {
                JSONObject object = new JSONObject(cacheEntity.getNewsContent());
                NewsModel model = new NewsModel();
                model.ParseJSONObject(object);
                data.add(model);
                // Keeps the minimum. For example, rows cached at 900 and 850 with a starting time
                // of 1000 give 850, which a later load-more can pass back as limitTime.
                if(timestamp > cacheEntity.getCache_time())
                    timestamp = cacheEntity.getCache_time();
            }
            catch(Exception ex)
            {
                continue;
            }
        }
        DBOperationAsyncTaskResult result= new DBOperationAsyncTaskResult();
        result.instance = this;
        result.data = data;
        result.hasMoreData = hasMoreData;
        result.timestamp = timestamp;
        result.isRefresh = true;
        return result;
    }
    /**
     * Runs _getInitData off the main thread. The delegate is called, or the network is asked, from
     * DBOperationAsyncInitTask.onPostExecute.
     */
    public void getInitData()
    {
        new DBOperationAsyncInitTask().execute(this);
    }

    /**
     * Skips the cache entirely and asks the server for page 0 as a refresh, bounded by the current
     * time.
     */
    public void getRefreshData()
    {
        boolean isRefresh = true;
        long timestamp = new java.util.Date().getTime();

        getDataFromRemote(0, isRefresh, timestamp,false);
    }
    /**
     * Reads one cached page. If the page is empty, it returns a result that asks onPostExecute to
     * fetch the same page and limitTime from the server instead.
     */
    private DBOperationAsyncTaskResult _getMoreData(int page, Long limitTime)
    {
        int count = DBManager.getInstance(context).queryNewsCount(channel, page);
        int size = 10;
        // For example, a count of 8 asks the query for 15 rows, while a count of 20 asks for 10.
        if(count >= 15)
        {
            size = 10;
        }
        else
        {
            size = 15;
        }

        DBOperationAsyncTaskResult result = new DBOperationAsyncTaskResult();
        result.instance = this;
        result.isRefresh = false;
        result.needCallRemote = false;
        // Starts from the caller's limit, so the result's timestamp is never later than limitTime.
        long newtimestamp = limitTime;
        List<CacheNewsListEntity>list = DBManager.getInstance(context).queryNews(channel,page,size);
        if(list.size() > 0) {
            List<NewsModel> data = new ArrayList<>();
            for (CacheNewsListEntity cacheEntity : list) {
                try {
                    JSONObject object = new JSONObject(cacheEntity.getNewsContent());
                    NewsModel model = new NewsModel();
                    model.ParseJSONObject(object);
                    data.add(model);
                    if (newtimestamp > cacheEntity.getCache_time())
                        newtimestamp = cacheEntity.getCache_time();
                } catch (Exception ex) {
                    continue;
                }
            }
            result.data = data;
            result.timestamp = newtimestamp;
            result.hasMoreData = true;
            return result;
        }else{
            // On this branch data stays null. onPostExecute only reads it when needCallRemote is
            // false.
            result.timestamp = limitTime;
            result.page = page;
            result.isRefresh = false;
            result.needCallRemote = true;
            return result;
        }
    }
    /**
     * Bundles the arguments so they can pass through AsyncTask.execute as a single parameter.
     */
    class DBOperationAsyncMoreDataTaskParams
    {
        VideoDataHub instance;
        int page;
        long limitTime;
    }
    public void getMoreData(int page, Long limitTime)
    {
        DBOperationAsyncMoreDataTaskParams params = new DBOperationAsyncMoreDataTaskParams();
        params.instance = this;
        params.page = page;
        params.limitTime = limitTime;
        new DBOperationAsyncMoreDataTask().execute(params);
    }

    /**
     * 从网络获取数据
     * @param page
     * @param isRefresh
     * @param limitTime
     */
    void getDataFromRemote(final int page, final boolean isRefresh,final Long limitTime,final boolean isInit)
    {
        // The page size is fixed at 10 here. The refresh flag is sent as "1" or "0" and limitTime
        // as its decimal string.
        int size = 10;
        DataHub.Instance().GetNewsList(context,channel,page,size,isRefresh ? "1" : "0",limitTime.toString(),"",new DataHub.DataHubCallback()
        {
            // Array-shaped responses are ignored; results reach the delegate only through
            // onSuccessObj.
            @Override
            public void onSuccess(JSONArray data)
            {



            }
            @Override
            public void onSuccessObj(JSONObject data)
            {
                try
                {
                    // A missing or malformed "time" or "data" field ends up in the outer catch,
                    // before the cache is touched, and is reported through onFailed.
                    long timestamp = Long.parseLong(data.getString("time"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    // Clears the channel's top items before the fresh list is written, so the new
                    // response decides which items are top.
                    if(isRefresh) {
                        DBManager.getInstance(context).deleteAllTopNews(channel);
                    }
                    List<NewsModel> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        // A per-item failure, such as a parse error or a missing talk_top, skips
                        // only that item.
                        try
                        {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            NewsModel model = new NewsModel();
                            model.ParseJSONObject(jo);
                            Log.d("TK_NEWS",model.title + model.id);
                            if (isRefresh) //刷新数据 保存缓存数据
                            {
                                CacheNewsListEntity cacheNewsListEntity = new CacheNewsListEntity();
                                cacheNewsListEntity.setNews_id(model.getId());
                                cacheNewsListEntity.setSection_id(channel);
                                cacheNewsListEntity.setNewsContent(jo.toString());
                                // Spaces cache times one apart below limitTime. With limitTime
                                // 1000, items 0, 1 and 2 get 999, 998 and 997, so server order can
                                // be recovered from cache_time.
                                cacheNewsListEntity.setCache_time(limitTime - i - 1);
                                cacheNewsListEntity.setIsTop(model.talk_top.equals("1"));
                                long rowId = DBManager.getInstance(context).insertOrUpdate(cacheNewsListEntity);
                                if (rowId != -1)
                                {
                                    list.add(model);
                                }
                                else
                                {
                                    list.set(i, model);
                                }
                            }
                            else
                                list.add(model);
                        }
                        catch (Exception ex)
                        {
                            continue;
                        }
                    }

                    // Runs only after all inserts, trimming the channel's cache after the new rows
                    // are in place.
                    if(isRefresh)
                        DBManager.getInstance(context).deleteOutOfCacheLimitedNews(channel);
                    // A refresh always reports more data. A load-more reports more only if the
                    // server returned at least one item, so an empty page 3 yields false.
                    _delegate.onSuccess(list, timestamp, isRefresh || jsonArray.length() != 0, isRefresh,isInit);
                }
                catch (JSONException | NumberFormatException ex)
                {
                    // Routes parse errors through the same path as network failures, so the
                    // delegate sees isNetError true either way.
                    onFailed(ex.toString());
                }
            }

            @Override
            public void onFailed(String errorMessage)
            {
                if(_delegate != null)
                    _delegate.onFailed(true,isRefresh,isInit);
            }
        });
    }

    /**
     * doInBackground does the database read and onPostExecute runs on the main thread, where the
     * delegate or the network call is invoked.
     */
    class DBOperationAsyncInitTask extends AsyncTask<VideoDataHub, Void, DBOperationAsyncTaskResult>
    {
        @Override
        protected DBOperationAsyncTaskResult doInBackground(VideoDataHub... params)
        {
            return params[0]._getInitData();
        }

        @Override
        protected void onPostExecute(DBOperationAsyncTaskResult result)
        {
            VideoDataHub instance = result.instance;

            // When nothing is cached, result.timestamp is still the time _getInitData ran, so the
            // remote refresh is bounded by that moment.
            if(result.data.size() == 0)
                instance.getDataFromRemote(1, true, result.timestamp,true);//数据库中没有对应的缓存时 调用网络
            else
            {
                instance._delegate.onSuccess(result.data, result.timestamp, result.hasMoreData, result.isRefresh,true);
            }
        }
    }


    /**
     * Same split as the init task, for load-more pages.
     */
    class DBOperationAsyncMoreDataTask extends AsyncTask<DBOperationAsyncMoreDataTaskParams, Void, DBOperationAsyncTaskResult>
    {
        @Override
        protected DBOperationAsyncTaskResult doInBackground(DBOperationAsyncMoreDataTaskParams... params)
        {
            DBOperationAsyncMoreDataTaskParams p = params[0];
            return p.instance._getMoreData(p.page, p.limitTime);
        }

        @Override
        protected void onPostExecute(DBOperationAsyncTaskResult result)
        {
            VideoDataHub instance = result.instance;
            // Taken only when the cached page was empty; the server is then asked for the same
            // page as a non-refresh, so the cache is not rewritten.
            if(result.needCallRemote)
                instance.getDataFromRemote(result.page, result.isRefresh, result.timestamp,false);
            else
            {
                instance._delegate.onSuccess(result.data, result.timestamp, result.hasMoreData, result.isRefresh,false);
            }
        }
    }
}
