/*
 * Loads pages of news for one channel, mixing a local database cache with a remote service and
 * reporting results to a delegate. InitData and LoadMore read the cache in an AsyncTask background
 * thread, then on the main thread either deliver the cached items or fall through to
 * loadRemoteData; Refresh goes straight to loadRemoteData. The remote callback parses the
 * response, rewrites the cache on init or refresh, updates the paging counters and calls onSuccess
 * or onFailed. Build instances through withChannel so the context, channel and delegate are set
 * before any load starts.
 */
package com.dalmeno.newsapp.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.CacheNewsListEntity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListDataManager {

	private String channel = null;
	private Context context = null;

	/**
	 * Receives the outcome of each load; the flags tell which call produced it, and isLoadMore is
	 * true only when the load was neither a refresh nor an init.
	 */
	public interface NewsListDataManagerOnResult{
		public void onSuccess(List<NewsModel> list, Long timestamp,
				boolean hasMoreData, boolean isRefresh, boolean isInit, boolean isLoadMore);
		public void onFailed(boolean hasMoreData, boolean isRefresh, boolean isInit);
	}

	private NewsListDataManagerOnResult delegate = null;
	/**
	 * The context, channel and delegate are private and set only here, so instances must come from
	 * this method.
	 */
	public static NewsListDataManager withChannel(Context context, String channel, NewsListDataManagerOnResult delegate){
		NewsListDataManager ret = new NewsListDataManager();
		ret.channel = channel;
		ret.context = context;
		ret.delegate = delegate;
		return ret;
	}

	/**
	 * cachePage counts cache pages already read, and any value above 9 (it is set to 10) means the
	 * cache is exhausted and loads go remote; remotePage counts remote pages consumed.
	 */
	private int cachePage = 0, remotePage = 0;
	/**
	 * Oldest cache time seen so far; it starts at construction time and only moves down as cached
	 * rows are read.
	 */
	private long lastTimestamp = new Date().getTime();

	/**
	 * Server time from the last successful remote response, sent as the request time on the next
	 * refresh; 0 until then.
	 */
	private long lastRefreshTime = 0;
	private boolean hasMoreData = true;

	/**
	 * Number of refreshes on channel "0"; it picks which slice of five fresh-list items fills an
	 * empty refresh.
	 */
	private int RefreshCount = 0;
	/**
	 * Comma-separated ids taken from the shared fresh list and sent with each remote request.
	 */
	private String usedId="";
	private String tempId="";
	private boolean cant_Refresh = false;
	private boolean _isLoading = false;
	public boolean isLoading(){
		return _isLoading;
	}

	private class NewsListDataManagerAsyncTaskResult {
		public NewsListDataManager manager;
		public List<NewsModel> data;
		public long timestamp;
		public boolean needCallRemote;
		public boolean isRefresh;
		public boolean isInit;
	}

	/**
	 * Skips the cache and asks for the newest remote page, passing the current time as the
	 * timestamp.
	 */
	public void Refresh(){
		_isLoading = true;
		loadRemoteData(0, true, new Date().getTime(),false);
	}

	public void InitData(){
		_isLoading = true;
		NewsListDataManagerAsyncInitTask task = new NewsListDataManagerAsyncInitTask();
		task.execute(this);

	}

	public void LoadMore(){
		_isLoading = true;
		NewsListDataManagerAsyncLoadMoreTask task = new NewsListDataManagerAsyncLoadMoreTask();
		task.execute(this);
	}


	/**
	 * 真正执行InitDataTask的方法
	 */

	private NewsListDataManagerAsyncTaskResult initDataTask(){
		// Runs on the background thread. The cache is read only when the network is down; with a
		// network dbData stays null, the list is empty and the result asks for a remote load.
		final NewsListDataManagerAsyncTaskResult ret = new NewsListDataManagerAsyncTaskResult();
		ret.manager = this;
		ret.isInit = true;
		ret.isRefresh = false;

		List<CacheNewsListEntity> dbData = null;
		final boolean networkAvailable = NewsApi.isNetworkAvailable(context);

		if(!networkAvailable){
			dbData = DBManager.getInstance(context).queryAllNews(channel);
			// Offline, the cache is all there is, so no further pages are offered.
			hasMoreData = false;
		}

		List<NewsModel> newsData = new ArrayList<>();
		if (dbData != null) {
			for(CacheNewsListEntity entity : dbData){
				try {
					JSONObject jsonObject = new JSONObject(
							entity.getNewsContent());
					NewsModel newsModel = new NewsModel();
					newsModel.ParseJSONObject(jsonObject);
					newsData.add(newsModel);
					// Keeps the oldest cache time so a later remote request asks for items older
					// than anything already shown.
					if (lastTimestamp > entity.getCache_time()) {
						lastTimestamp = entity.getCache_time();
					}
				} catch (Exception e) {
				}
			}

		}

		ret.data = newsData;
		ret.timestamp = lastTimestamp;
		if(newsData.size()==0) {
			ret.needCallRemote = true;
		}else{
			ret.needCallRemote=false;
		}
		// A filled list means the cache served the first page, so remotePage advances; an empty
		// one sets cachePage to 10 so later LoadMore calls go straight to the remote source.
		if(newsData.size() != 0) {
			remotePage++;
		}else{
			cachePage = 10;
		}

		return ret;
	}

	/**
	 * onPostExecute runs on the main thread and either delivers cached data or starts a remote
	 * load, which loadRemoteData forces to page 1 because isInit is true.
	 */
	private class NewsListDataManagerAsyncInitTask extends AsyncTask<NewsListDataManager, Void, NewsListDataManagerAsyncTaskResult> {
		@Override
		protected NewsListDataManagerAsyncTaskResult doInBackground(NewsListDataManager... params) {
			return params[0].initDataTask();
		}
		@Override
		protected void onPostExecute(NewsListDataManagerAsyncTaskResult result) {
			// The flag is cleared here and set again at once if loadRemoteData starts.
			_isLoading = false;
			NewsListDataManager man = result.manager;
			if(result.needCallRemote){
				man.loadRemoteData(man.remotePage, result.isRefresh, result.timestamp, result.isInit);
			}else{
				man.delegate.onSuccess(result.data, result.timestamp, man.hasMoreData, result.isRefresh, true, false);
			}
		}
	}

	/**
	 * Works like the init task, but a remote fallback asks for the page after remotePage and
	 * success is reported as a load-more.
	 */
	private class NewsListDataManagerAsyncLoadMoreTask extends AsyncTask<NewsListDataManager, Void, NewsListDataManagerAsyncTaskResult> {
		@Override
		protected NewsListDataManagerAsyncTaskResult doInBackground(NewsListDataManager... params) {
			return params[0].loadMoreTask();
		}
		@Override
		protected void onPostExecute(NewsListDataManagerAsyncTaskResult result) {
			_isLoading = false;
			NewsListDataManager man = result.manager;
			if(result.needCallRemote){
				man.loadRemoteData(man.remotePage + 1, result.isRefresh, result.timestamp, result.isInit);
			}else{
				man.delegate.onSuccess(result.data, result.timestamp, man.hasMoreData, result.isRefresh, false, true);
			}
		}
	}

	private NewsListDataManagerAsyncTaskResult loadMoreTask(){
		NewsListDataManagerAsyncTaskResult ret = new NewsListDataManagerAsyncTaskResult();
		ret.manager = this;
		ret.isInit = false;
		ret.isRefresh = false;

		// An exhausted cache yields a result carrying only the timestamp and a request for a
		// remote load.
		if(this.cachePage > 9){
			ret.timestamp = this.lastTimestamp;
			ret.needCallRemote = true;
			return ret;
		}

		// Reads 15 rows so it can tell whether another cache page exists, while at most 10 are
		// shown.
		final List<CacheNewsListEntity> cacheData = DBManager.getInstance(context).queryNews(channel, this.cachePage+1, 15);

		final boolean isLastCachePage = cacheData.size()<15;
		List<NewsModel> newsData = new ArrayList<>();
		int maxCount = cacheData.size();
		// A full page advances cachePage and shows its first 10 rows; a short page ends the cache.
		// Example: 15 rows at cachePage 0 give cachePage 1 and 10 items; 7 rows set cachePage to
		// 10 and show all 7.
		if (!isLastCachePage) {
			this.cachePage++;
			if(maxCount > 10)
				maxCount = 10;
		}else{
			this.cachePage = 10;
		}

		// A row whose stored content fails to parse is skipped, and its cache time is not counted.
		for(int i=0;i<maxCount;++i){
			CacheNewsListEntity entity = cacheData.get(i);
			try {
				JSONObject jsonObject = new JSONObject(
						entity.getNewsContent());
				NewsModel newsModel = new NewsModel();
				newsModel.ParseJSONObject(jsonObject);
				newsData.add(newsModel);
				if (lastTimestamp > entity.getCache_time()) {
					lastTimestamp = entity.getCache_time();
				}
			} catch (Exception e) {
			}
		}

		this.hasMoreData = true;
		ret.data = newsData;
		ret.timestamp = lastTimestamp;
		// If nothing was parsed, the result falls back to a remote load.
		if(newsData.size() != 0){
			ret.needCallRemote=false;
		}else{
			hasMoreData=true;
			ret.data = newsData;
			ret.timestamp = lastTimestamp;
			ret.needCallRemote=true;
		}

		return ret;
	}


	/**
	 * 核心加载方法，从远程加载
	 */
	private void loadRemoteData(int page, boolean isRefresh, Long timestamp,boolean isInit){
		// An init always asks for page 1.
		page = isInit?1:page;
		_isLoading = true;

		// One millisecond before the given timestamp, so the request covers items strictly older
		// than the oldest cached one.
		Long localMilliSecond = timestamp - 1;

		if(isRefresh)
			localMilliSecond = new Date().getTime();

		Long NowTime =  new Date().getTime();
		Log.d("Now_FIX_Time",localMilliSecond.toString());
		Log.d("Now_Time",NowTime.toString());


		// A refresh asks for page 0 on channel "0" and page 1 on every other channel.
		page = isRefresh ? (this.channel.equals("0") ? 0 : 1) : page;

		Long last =  localMilliSecond;
		if(isRefresh){

			if(this.channel.equals("0"))
			{
				if (RefreshCount == 0) {
					last = localMilliSecond / 1000;
				} else
					last = lastRefreshTime;
			}

			// On a refresh the time sent is the server time from the last response, or 0 before
			// any, replacing the current time set above.
			localMilliSecond= lastRefreshTime;
		}

		List<NewsModel> newsFreshList = DataHub.Instance().getNewsFreshList();
		if(!this.channel.equals("0")){
			if(usedId.equals("")){
				;
			}
			else
			{
				;
			}
		}
		else {
			// On channel "0" the fresh-list ids are appended to usedId with commas; ids a and b
			// with usedId empty give "a,b".
			if (newsFreshList!=null) {
				for (int i = 0; i < newsFreshList.size(); i++) {
					if(usedId.equals("")){
						usedId = newsFreshList.get(i).getId();
					}
					else
					{
						usedId += ","+newsFreshList.get(i).getId();
					}
				}
			}
		}

        // Requests ten items of the given page; the fifth argument is "1" for a refresh and "0"
        // otherwise.
        DataHub.Instance().GetNewsList(context, channel, page, 10, isRefresh?"1":"0",localMilliSecond.toString(),usedId,
				new DataHub.DataHubCallback() {

					@Override
					public void onSuccessObj(JSONObject jsonOBJ) {

						try {
							// Server time from the response; it shadows the request time and
							// becomes lastRefreshTime below.
							long localMilliSecond = Long.parseLong(jsonOBJ.getString("time"));

							JSONArray json_data = jsonOBJ.getJSONArray("data");
							Log.d("SG_DATA",json_data.toString());
							List<NewsModel> listData = new ArrayList<>();
							// On channel "0", a non-empty refresh or init result replaces the
							// cached top items.
							if(json_data.length() > 0){
								if(channel.equals("0")) {
									if (isRefresh||isInit) {
										DBManager.getInstance(context).deleteAllTopNews(channel);
									}
								}
							}

							// An init empties the channel's cache before the new page is stored.
							if (isInit)
								DBManager.getInstance(context).deleteAllNews(
										channel);
							for (int i = 0; i < json_data.length(); i++) {
								try {
									JSONObject jsonObject = json_data
											.getJSONObject(i);

									final NewsModel newsModel = new NewsModel();
									newsModel.ParseJSONObject(jsonObject);
									Log.d("TK_NEWS",newsModel.id + " - " + newsModel.title);
									String stat_url = "http://stat.news.example/api/sg_stat.php?";
									if (stat_url.contains("dw_zc")) {
										if (!newsModel.type.equals("3")) {
											listData.add(newsModel);
										}
									} else {
										listData.add(newsModel);
									}
									// Only refreshes and inits write to the cache.
									if (isRefresh||isInit) {
										if (stat_url.contains("dw_zc")) {
											if (!newsModel.type.equals("3")) {
												CacheNewsListEntity entity = new CacheNewsListEntity();
												entity.setNews_id(newsModel.getId());
												entity.setSection_id(channel);
												entity.setNewsContent(jsonObject
														.toString());
												// Cache times count down from the timestamp
												// parameter by position, keeping server order: with
												// timestamp 1000, items 0 and 1 get 999 and 998.
												entity.setCache_time(timestamp
														- i - 1);
												entity.setIsTop(newsModel.talk_top
														.equals("1"));
												DBManager.getInstance(context)
														.insertOrUpdate(entity);
											}
										}
										else
										{
											CacheNewsListEntity entity = new CacheNewsListEntity();
											entity.setNews_id(newsModel.getId());
											entity.setSection_id(channel);
											entity.setNewsContent(jsonObject
													.toString());
											entity.setCache_time(timestamp
													- i - 1);
											entity.setIsTop(newsModel.talk_top
													.equals("1"));
											DBManager.getInstance(context)
													.insertOrUpdate(entity);
										}

									}
								} catch (Exception e) {
								}
							}

							// An empty refresh on channel "0" is padded with five fresh-list items
							// chosen by RefreshCount (2 gives indices 10 to 14) for the first four
							// refreshes; after that, or with no fresh list, a single placeholder
							// flagged cant_refresh is returned.
							if (isRefresh && channel.equals("0")) {
								if (listData.size() == 0) {

									if (RefreshCount < 4 && (DataHub.Instance().getNewsFreshList()!=null)) {
										List<NewsModel> temp_newsFreshList = DataHub.Instance()
												.getNewsFreshList();

										for (int t = 5 * RefreshCount; t < 5 * RefreshCount + 5; t++) {

											listData.add(temp_newsFreshList.get(t));

										}
									} else {
										cant_Refresh = true;
										NewsModel nm = new NewsModel();
										nm.setCant_refresh("1");
										listData.add(nm);

									}

								} else {
									// Real results end the use of the shared fresh list.
									cant_Refresh = false;
									DataHub.Instance().setNewsFreshList(null);
								}
								RefreshCount++;
							}



							// 给Activity返回数据
							if(isRefresh){
								// After a refresh the channel's cache is trimmed to its limit.
								lastRefreshTime = localMilliSecond;
								DBManager.getInstance(context)
										.deleteOutOfCacheLimitedNews(channel);
							}
							else
							{
								// Init and load-more responses advance remotePage for the next
								// LoadMore.
								lastRefreshTime = localMilliSecond;
								remotePage++;
							}


							_isLoading = false;
							// The timestamp passed is the field lastTimestamp, the oldest cache
							// time, not the server time.
							delegate.onSuccess(listData, lastTimestamp, hasMoreData, isRefresh, isInit, !isRefresh && !isInit);

						} catch (Exception e) {
							// 数据解析失败，需要通知Activity，并停止刷新状态。
							_isLoading = false;
							// A missing time or data field, or any other failure in parsing the
							// response, ends loading and reports failure.
							delegate.onFailed(hasMoreData, isRefresh, isInit);
						}

					}

					@Override
					public void onSuccess(JSONArray data) {
					}

					@Override
					public void onFailed(String errorStr) {
						// 给Activity返回数据
						_isLoading = false;
						// Transport errors from DataHub end loading and report failure with the
						// current flags.
						delegate.onFailed(hasMoreData, isRefresh, isInit);
					}

				});

	}

	private void addCache20Data() {
	}

}
