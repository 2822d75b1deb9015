/*
 * Loads pages of video news items for one channel, drawing on a local greenDAO cache through
 * DBManager and on remote requests through DataHub, and reports each batch to a delegate. InitData
 * and LoadMore do their cache work on an AsyncTask worker thread; then, on the main thread, they
 * either hand back cached items or go on to loadRemoteData. Refresh goes straight to
 * loadRemoteData. The page counters, timestamps, refresh count, accumulated id list and loading
 * flag are instance state shared by every path. Build the manager with withChannel so that
 * context, channel and delegate are set before any load, since every result path calls the
 * delegate.
 */
package com.dalmeno.newsapp.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.CacheVideoListEntity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosListDataManager {

    ////回调
    public interface VideosListDataManagerOnResult {
        public void onSuccess( List<NewsModel> data, Long maxTimestamp, boolean hasMoreData, boolean _isRefresh, boolean _isInit, boolean _isLoadMore );
        public void onFailed(boolean hasMoreData, boolean _isRefresh, boolean _isInit);
    }

    private String channel;
    private Context context;
    private VideosListDataManagerOnResult delegate = null;


    /**
     * A value of 10 (anything above 9) marks the cache as used up, so loadMoreTask skips the
     * database and asks the server.
     */
    private int cachePage = 0; // 本地从 0 开始
    /**
     * Advanced after an offline init that found cached items, and after each successful
     * non-refresh remote load; LoadMore requests remotePage + 1.
     */
    private int remotePage = 0; // 远端分页从 0 开始

    /**
     * Lowered to the smallest cache_time read from the database, and passed to the delegate as
     * maxTimestamp. It starts at construction time.
     */
    private long lastTimestamp = new Date().getTime(); // 上次读过的数据时间戳

    private boolean hasMoreData = true;
    /**
     * Set from the response's "time" after every successful remote load and sent as the timestamp
     * of the next refresh; it is 0 before the first response.
     */
    private long lastRefreshTime = 0; // 上次刷新的时间戳
    /**
     * Counts refreshes of channel "0" and picks which five-item slice of the DataHub fresh list
     * fills an empty refresh.
     */
    private int RefreshCount = 0; // 当前刷新的次数
    /**
     * Ids from the DataHub fresh list, joined with commas and sent with each request. It is never
     * cleared, so it keeps growing across calls.
     */
    private String usedId = "";
    private String tempId = "";
    private boolean cant_Refresh = false;

    /**
     * Set at the start of each public load. Every path clears it before calling the delegate, and
     * isLoading reports it.
     */
    private boolean _isLoading = false;


    public static VideosListDataManager withChannel( Context context, String channel,  VideosListDataManagerOnResult delegate) {
        VideosListDataManager rtn = new VideosListDataManager();
        rtn.channel = channel;
        rtn.context = context;
        rtn.delegate = delegate;
        return rtn;
    }

    public boolean isLoading() {
        return _isLoading;
    }


    public VideosListDataManager() {
    }


    public void setChannel( String channel ) {
        this.channel = channel;
    }

    /**
     * The page argument is ignored for refreshes because loadRemoteData picks the page itself; the
     * current time becomes the base cache_time for the rows stored.
     */
    public void Refresh() {
        _isLoading = true;
        this.loadRemoteData( 0, true, new Date().getTime(), false );
    }

    public void InitData() {
        _isLoading = true;
        new VideosListDataManagerAsyncInitTask().execute( this );
    }

    public void LoadMore() {
        _isLoading = true;
        new VideosListDataManagerAsyncLoadMoreTask().execute( this );
    }


    /**
     * Runs on the AsyncTask worker thread. When the network is up, data stays null, so the result
     * is empty and needCallRemote is true. When offline, all cached videos for the channel are
     * read and hasMoreData is turned off.
     */
    private VideosListDataManagerAsyncTaskResult initDataTask() {
        VideosListDataManagerAsyncTaskResult rtn = new VideosListDataManagerAsyncTaskResult();
        rtn.manager = this;
        rtn.isInit = true;
        rtn.isRefresh = false;
        List<CacheVideoListEntity> data = null;

        if ( NewsApi.isNetworkAvailable( this.context ) ) {
            // 网络良好的话，直接请求远程服务器
        } else {
            data = DBManager.getInstance(this.context).queryAllVideos( this.channel );
            hasMoreData = false;
        }

        List<NewsModel> newsData = new ArrayList<NewsModel>();

        if ( data != null ) {
            for (CacheVideoListEntity e : data) {
                try {
                    JSONObject jo = new JSONObject( e.getVideoContent() );
                    NewsModel m_NewsModel = new NewsModel();
                    m_NewsModel.ParseJSONObject( jo );
                    newsData.add( m_NewsModel );
                    // Keeps the oldest cache_time seen, so the next remote page asks for items
                    // just before it. Rows whose JSON fails to parse are skipped.
                    if ( lastTimestamp > e.getCache_time() ) {
                        lastTimestamp = e.getCache_time();
                    }
                } catch (Exception e1) {
                    // nothing
                }
            }
        }

        rtn.data = newsData;
        rtn.timestamp = lastTimestamp;
        rtn.needCallRemote = newsData.size() == 0;

        // Cached items advance remotePage past what the cache covered. An empty result sets
        // cachePage to 10, so LoadMore skips the cache.
        if ( newsData.size() != 0 ) {
            this.remotePage++;
        } else {
            this.cachePage = 10; // maxpage +
        }

        return rtn;
    }

    /**
     * Runs on the worker thread. It reads the next cache page of 15 rows and parses at most 10.
     * For example, with cachePage 0 it queries page 1; 15 rows means it is not the last page, so
     * cachePage becomes 1 and 10 rows are used. With 7 rows, cachePage becomes 10 and all 7 are
     * used.
     */
    private VideosListDataManagerAsyncTaskResult loadMoreTask() {
        VideosListDataManagerAsyncTaskResult rtn = new VideosListDataManagerAsyncTaskResult();
        rtn.manager = this;
        rtn.isInit = false;
        rtn.isRefresh = false;

        // Cache already used up: return no data and go to the server from lastTimestamp.
        if ( this.cachePage > 9 ) {
            rtn.timestamp = lastTimestamp;
            rtn.needCallRemote = true;

            return rtn;
        }

        List<CacheVideoListEntity> data = DBManager.getInstance(this.context).queryVideos( this.channel, this.cachePage + 1, 15 );

        boolean isLastCachePage = data.size() < 15;

        List<NewsModel> newsData = new ArrayList<NewsModel>();
        int loopCount = data.size();

        if ( !isLastCachePage ) {
            this.cachePage++;

            if ( loopCount > 10 ) {
                loopCount = 10;
            }
        } else {
            this.cachePage = 10;
        }

        for ( int i = 0; i < loopCount; i++ ) {
            CacheVideoListEntity e = data.get( i );
            try {
                JSONObject jo = new JSONObject(e.getVideoContent());
                NewsModel m_NewsModel = new NewsModel();
                m_NewsModel.ParseJSONObject( jo );
                newsData.add( m_NewsModel );
                if ( lastTimestamp > e.getCache_time() ) {
                    lastTimestamp = e.getCache_time();
                }
            } catch (Exception e1) {
                // nothing
            }
        }

        hasMoreData = true;

        rtn.data = newsData;
        rtn.timestamp = lastTimestamp;

        rtn.needCallRemote = false;

        // Nothing could be parsed from this cache page, so it falls back to a remote load.
        if ( rtn.data.size() == 0 ) {
            hasMoreData = true;
            rtn.data = newsData;
            rtn.timestamp = lastTimestamp;
            rtn.needCallRemote = true;
        }

        return rtn;
    }



    /**
     * Builds the request (page size 10, refresh flag "1" or "0", a timestamp, usedId) and sends it
     * through DataHub.GetVideoList. The callback parses, caches and reports the result.
     */
    private void loadRemoteData( int page, boolean _isRefresh, final Long maxTimestamp, final boolean _isInit ) {
        _isLoading = true;
        // A non-refresh load asks for items strictly older than maxTimestamp, for example 1000
        // becomes 999. For refreshes this value is replaced by lastRefreshTime below.
        Long nextTimestamp = _isRefresh ? new Date().getTime() : maxTimestamp - 1;

        // Init always requests page 1. A refresh requests page 0 for channel "0" and page 1
        // otherwise. Any other load uses the page passed in.
        int pageTmp = _isInit ? 1 : page;

        if ( _isRefresh ) {
            pageTmp = this.channel.equals( "0" ) ? 0 : 1;
        }

        if ( _isRefresh ) {
            if ( this.channel.equals( "0" ) && RefreshCount == 0 ) {
                nextTimestamp = nextTimestamp / 1000;
            } else {
                nextTimestamp = lastRefreshTime;
            }
            // 刷新时总是以上次刷新返回的时间请求
            nextTimestamp = lastRefreshTime;
        }

        // Only channel "0" appends the fresh-list ids to usedId.
        List<NewsModel> m_DataHubFresh = DataHub.Instance().getVideosFreshList();
        if ( !this.channel.equals( "0" ) ) {
            usedId.equals( "" );
        } else if ( m_DataHubFresh != null ) {
            for ( int i = 0; i < m_DataHubFresh.size(); i++ ) {
                if ( usedId.equals( "" ) ) {
                    usedId = m_DataHubFresh.get( i ).getId();
                } else {
                    usedId = usedId + "," + m_DataHubFresh.get( i ).getId();
                }
            }
        }

        DataHub.Instance().GetVideoList( this.context, this.channel, pageTmp, 10, _isRefresh ? "1" : "0", nextTimestamp.toString(), usedId,  new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jo) {
                try {
                    // The response must have a numeric "time" and a "data" array; if either is
                    // missing, the outer catch reports onFailed.
                    Long repTime = Long.parseLong( jo.getString("time") );
                    JSONArray jArr = jo.getJSONArray("data");


                    int parseArrCount = jArr.length();
                    List<NewsModel> listData = new ArrayList<NewsModel>();

                    // 加入数据库 ........................................................... // 新的的列表是在顶部 :
                    if ( parseArrCount > 0 && VideosListDataManager.this.channel.equals("0") && ( _isRefresh || _isInit ) ) {
                        // For channel "0", a non-empty refresh or init response first removes the
                        // cached top videos before the new items are written.
                        DBManager.getInstance(VideosListDataManager.this.context).deleteAllTopVideos( VideosListDataManager.this.channel );
                    }


                    // Init removes every cached video of the channel, so the cache then holds only
                    // this first page.
                    if ( _isInit ) {
                        // 如果是初始化，则需要删除 channel 所有的本地内容 ..........................................................
                        DBManager.getInstance(VideosListDataManager.this.context).deleteAllVideos( VideosListDataManager.this.channel );
                    }

                    // Each item is parsed on its own; an item that fails is dropped without
                    // affecting the others.
                    for ( int i = 0; i < jArr.length(); i++ ) {
                        JSONObject itemObject = null;

                        try {
                            itemObject = jArr.getJSONObject( i );

                            NewsModel m_NewsModel = new NewsModel();
                            m_NewsModel.ParseJSONObject( itemObject );
                            Log.d( "TK_NEWS", m_NewsModel.id + " - " + m_NewsModel.title);
                            listData.add(m_NewsModel);

                            // Only refresh and init results are cached. cache_time is maxTimestamp
                            // - i - 1, so times fall with list position: with maxTimestamp 5000,
                            // items get 4999, 4998, and so on.
                            if ( _isRefresh || _isInit ) {
                                CacheVideoListEntity cacheVideoEntity = new CacheVideoListEntity();
                                cacheVideoEntity.setNews_id( m_NewsModel.getId() );
                                cacheVideoEntity.setSection_id( VideosListDataManager.this.channel );
                                cacheVideoEntity.setVideoContent( itemObject.toString() );
                                cacheVideoEntity.setCache_time( maxTimestamp - i - 1 );
                                cacheVideoEntity.setIsTop( m_NewsModel.talk_top.equals("1") );

                                DBManager.getInstance( VideosListDataManager.this.context ).insertOrUpdateVideos( cacheVideoEntity );
                            }
                        } catch ( Exception e ) {}
                    }

                    // When a channel "0" refresh returns nothing, refreshes 0 to 3 show five items
                    // from the fresh list at RefreshCount * 5 (RefreshCount 2 gives indices
                    // 10–14). After that a single model with cant_refresh "1" is added. A
                    // non-empty refresh clears the fresh list.
                    if ( _isRefresh && VideosListDataManager.this.channel.equals("0") ) {
                        if ( listData.size() == 0 ) {

                            List<NewsModel> m_DataHubFresh = null;
                            if ( RefreshCount < 4 && DataHub.Instance().getVideosFreshList() != null){
                                m_DataHubFresh = DataHub.Instance().getVideosFreshList();

                                for ( int i = RefreshCount * 5; i < RefreshCount * 5 + 5; i++ ) {
                                    listData.add( m_DataHubFresh.get( i ));
                                }
                            } else {
                                cant_Refresh = true;
                                NewsModel addModel = new NewsModel();
                                addModel.setCant_refresh("1");
                                listData.add( addModel );
                            }
                        } else {
                            cant_Refresh = false;
                            DataHub.Instance().setVideosFreshList(null);
                        }
                        RefreshCount++;
                    }

                    // Both branches store the server time. A refresh also trims the channel's
                    // cache to its limit, and any other load moves remotePage on.
                    if ( _isRefresh ) {
                        lastRefreshTime = repTime;
                        DBManager.getInstance(VideosListDataManager.this.context).deleteOutOfCacheLimitedVideos( VideosListDataManager.this.channel );
                    } else {
                        lastRefreshTime = repTime;
                        VideosListDataManager.this.remotePage += 1;
                    }

                    _isLoading = false;

                    // Passes lastTimestamp, not the request's maxTimestamp. The load-more flag is
                    // true only when the call was neither a refresh nor an init.
                    VideosListDataManager.this.delegate.onSuccess( listData, lastTimestamp, hasMoreData, _isRefresh, _isInit, !_isRefresh && !_isInit );
                } catch (Exception e) {
                    _isLoading = false;
                    VideosListDataManager.this.delegate.onFailed( hasMoreData, _isRefresh, _isInit );
                }
            }

            @Override
            public void onSuccess(JSONArray result) {}

            @Override
            public void onFailed(String error) {
                _isLoading = false;
                VideosListDataManager.this.delegate.onFailed( hasMoreData, _isRefresh, _isInit );
            }
        });
    }


    /**
     * Carries one cache-read result from doInBackground to onPostExecute, including the manager
     * that continues the work.
     */
    private class VideosListDataManagerAsyncTaskResult {
        VideosListDataManager manager;
        boolean needCallRemote;
        List<NewsModel> data;
        long timestamp;
        boolean isInit;
        boolean isRefresh;
    }

    private class VideosListDataManagerAsyncInitTask extends AsyncTask<VideosListDataManager, Void, VideosListDataManagerAsyncTaskResult> {
        protected VideosListDataManagerAsyncTaskResult doInBackground(VideosListDataManager... args) {
            return args[ 0 ].initDataTask();
        }
        /**
         * Runs on the main thread. It clears _isLoading before a possible loadRemoteData, which
         * sets it again. isInit is true, so a remote init requests page 1.
         */
        protected void onPostExecute(VideosListDataManagerAsyncTaskResult result) {
            _isLoading = false;
            VideosListDataManager manager = result.manager;

            if ( result.needCallRemote ) {
                manager.loadRemoteData( manager.remotePage, result.isRefresh, result.timestamp, result.isInit );
            } else {
                manager.delegate.onSuccess( result.data, result.timestamp, manager.hasMoreData, result.isRefresh, true, false );
            }
        }
    }

    private class VideosListDataManagerAsyncLoadMoreTask extends AsyncTask<VideosListDataManager, Void, VideosListDataManagerAsyncTaskResult> {
        protected VideosListDataManagerAsyncTaskResult doInBackground(VideosListDataManager... args) {
            return args[0].loadMoreTask();
        }
        protected void onPostExecute(VideosListDataManagerAsyncTaskResult result) {
            _isLoading = false;
            VideosListDataManager manager = result.manager;

            if ( result.needCallRemote ) {
                // Load-more asks for the page after remotePage; for example, remotePage 1 requests
                // page 2.
                manager.loadRemoteData( manager.remotePage + 1, result.isRefresh, result.timestamp, result.isInit );
            } else {
                manager.delegate.onSuccess( result.data, result.timestamp, manager.hasMoreData, result.isRefresh, false, true );
            }
        }
    }

}
