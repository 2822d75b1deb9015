/*
 * Runs the app's launch screen. After phone-state and storage permissions are requested, it checks
 * the installed version against the server and either shows an update dialog or starts normal
 * startup. Normal startup restores the login token and profile, prefetches channels, news and
 * videos into SharedPreferences and DataHub, and fetches a splash ad, shown either from a saved
 * image or from its URL. Navigation to MainActivity or MainLoginActivity is done by mRunnable,
 * posted on splashHandler with a delay and removed when the user skips or taps the ad. The ad
 * fields and the first_time and national_version flags are shared between the asynchronous
 * callbacks.
 */
package com.dalmeno.newsapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.SplashAdBean;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CustomUpdateBtn;
import com.dalmeno.newsapp.custom.UpdatePopuwindow;
import com.dalmeno.newsapp.dao.CacheNewsSectionEntity;
import com.dalmeno.newsapp.dao.CacheVideoSectionEntity;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.newsapp.util.ICInternetEngine;
import com.dalmeno.newsapp.util.MPermissiousUtils;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import dalmeno.download.newdownload.TKDownloadDB;
import dalmeno.download.newdownload.TKDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the cancel listener for the update popup, so cancelUpdate can resume the normal
 * delayed navigation.
 */
public class SplashActivity extends Activity implements View.OnClickListener, UpdatePopuwindow.cancelUpdateListener {

    /**
     * Both mActivity and mContext are set to this activity in onCreate, so inner classes and
     * callbacks can reach it without qualifying SplashActivity.this.
     */
    public Activity mActivity;
    public Context mContext;
    public View mainView;

    public NewsApi dalmenoApi;
    /**
     * Holds the value read before onCreate stores "1". The first launch therefore keeps "" and
     * goes to MainLoginActivity, and every later launch reads "1" and goes to MainActivity.
     */
    public String first_time;
    /**
     * Read the same way as first_time: it is "" only on the launch that first writes the
     * preference, and that is the only launch on which mRunnable clears the cached news and video
     * sections.
     */
    public String national_version;

    /**
     * Set to this in onCreate and handed to showUpdateWindow from CheckVersion.
     */
    public UpdatePopuwindow.cancelUpdateListener listener;
    public UpdatePopuwindow mUpdatePopuwindow;

    private SplashAdBean adBean;

    private ImageView splash;
    /**
     * Relative path resolved under the public external storage directory; the downloaded ad image
     * is kept there as PICNAME plus ".jpg".
     */
    private String SPLASH_FOLDER_NAME = "/com.dalmeno.news/wallpaper/";
    /**
     * Evaluated at construction, before onCreate. getAdImage creates the directory later if it is
     * missing.
     */
    private File folder = Environment.getExternalStoragePublicDirectory(SPLASH_FOLDER_NAME);
    private String PICNAME = "splash";

    public LinearLayout splash_go_layout;
    public TextView splash_count_text;

    /**
     * Every delayed navigation that can be cancelled is posted here. removeCallbacks(mRunnable) on
     * this handler only cancels posts made through it, not the ones made on new Handler()
     * instances.
     */
    private SplashHandler splashHandler = new SplashHandler(this);

    /**
     * Ad state filled by getAdImage from the server or from the "ad_image" preferences, then read
     * by useCacheAdImage and onClick. An empty net_url means the ad is not tappable.
     */
    public String imageUrl = "";
    public String net_url = "";
    public String close = "";
    public String location_type = "";

    /**
     * Becomes true only when an ad is displayed with a non-empty net_url; onClick ignores taps on
     * the splash image until then.
     */
    public boolean canClick = false;

    /**
     * Used only for postDelayed and removeCallbacks of runnables; no messages are sent, so
     * handleMessage just defers to the base class.
     */
    private static class SplashHandler extends Handler {
        /**
         * A weak reference keeps the static handler from holding the activity alive while delayed
         * posts are pending.
         */
        private final WeakReference<SplashActivity> mActivity;

        public SplashHandler(SplashActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    /**
     * Final step of every path that waits for the ad or the countdown: opens the next screen,
     * finishes the splash, and on the first launch clears the cached sections.
     */
    private final Runnable mRunnable = new Runnable() {


        @Override
        public void run() {

            // Choosing between MainActivity and MainLoginActivity depends on first_time, so both
            // screens must remain startable this way.
            if (first_time.equals("1")) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                mActivity.finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainLoginActivity.class);
                startActivity(intent);
                mActivity.finish();
            }

            // finish() does not stop this method, so the cache cleanup below still runs after the
            // next activity has been started.
            if(!national_version.equals("1")){
                // Each news section and then each video section in the local database is deleted
                // by its section id; an empty list simply skips its loop.
                List<CacheNewsSectionEntity> homeList = DBManager.getInstance(mContext).queryNewsSectionList();
                for(int ydh=0; ydh<homeList.size(); ydh++){
                    DBManager.getInstance(mContext).DeleteSectionNews(homeList.get(ydh).getNewsSectionId());
                }

                List<CacheVideoSectionEntity> videoList = DBManager.getInstance(mContext).queryVideoSectionList();
                for(int ydh=0; ydh<videoList.size(); ydh++){
                    DBManager.getInstance(mContext).DeleteSectionVideo(videoList.get(ydh).getNewsSectionId());
                }
            }

        }
    };


    /**
     * Startup is split into stages: layout and flags here, the permission callback, CheckVersion,
     * and then initView once no update dialog blocks the way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher only brings an existing task to the front, this duplicate splash
        // finishes at once instead of running startup again.
        int intentFlags = getIntent().getFlags();
        if((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }

        Log.d("TKF","SplashActivity const");

        mActivity = SplashActivity.this;
        mContext = SplashActivity.this;

        this.listener = this;

        setContentView(R.layout.splash_layout);

        splash = (ImageView) findViewById(R.id.splash);
        splash_go_layout = (LinearLayout) findViewById(R.id.splash_go_layout);
        splash_count_text = (TextView) findViewById(R.id.splash_count_text);

        splash.setOnClickListener(this);

        // Inflates a separate copy of splash_layout. The views looked up above come from the
        // content view, not from this copy.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.splash_layout, null);

        SharedPreferences sp = mContext.getSharedPreferences("first_time", Context.MODE_PRIVATE);
        first_time = sp.getString("first_time", "");
        // Writing "1" affects only later launches; the field keeps the "" just read.
        if (first_time.equals("")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("first_time", "1");
            editor.commit();
        }

        SharedPreferences sp_version = mContext.getSharedPreferences("national_version", Context.MODE_PRIVATE);
        national_version = sp_version.getString("national_version", "");
        if (national_version.equals("")) {
            SharedPreferences.Editor editor = sp_version.edit();
            editor.putString("national_version", "1");
            editor.commit();
        }

        // Download and network helpers are given the application context, not the activity, before
        // any request is made.
        TKDownloadDB.SetApplicationContext(getApplicationContext());
        ICInternetEngine.getIntance(getApplicationContext());

        // The next stage starts only from onPermissionGranted. If the user denies, only the tips
        // dialog is shown and no navigation is scheduled.
        MPermissiousUtils.requestPermissionsResult(this, 1, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new MPermissiousUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (dalmenoApi == null) {
                    dalmenoApi = NewsApi.getInstance(getApplicationContext());
                }

                // READ_PHONE_STATE is read twice from the PackageManager, and CheckVersion runs
                // only when both reads report it granted.
                PackageManager packageManager = mActivity.getPackageManager();
                boolean phoneStateGranted = false;

                if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    phoneStateGranted = true;
                }

                packageManager = mActivity.getPackageManager();
                boolean phoneStateStillGranted = false;

                if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    phoneStateStillGranted = true;
                }

                if (phoneStateGranted == true && phoneStateStillGranted == true) {
                    CheckVersion(SplashActivity.this);
                }

            }

            // The result of checkPermission is not used; the visible effect of denial is the tips
            // dialog.
            @Override
            public void onPermissionDenied() {
                mActivity.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, mActivity.getPackageName());
                MPermissiousUtils.showTipsDialog(mActivity);
            }
        });

    }

    /**
     * Runs after the version check allows startup. It starts the profile and prefetch requests,
     * loads download state and settings, then hands control to updateView, which ends in a delayed
     * or tapped navigation.
     */
    private void initView() {
        getUserInfo();
        updateView();
        loadNewsFreshData();
        loadVideosFreshData();
        TKDownloadManager.Instance().LoadState();
        handleSpSetting();
        // The skip control becomes visible only once an ad is shown. Tapping it removes the
        // pending mRunnable so the target screen is not started twice, then navigates at once.
        splash_go_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splashHandler.removeCallbacks(mRunnable);

                if (first_time.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainLoginActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                }

            }
        });
    }

    /**
     * Copies the auto-play and play-notice switches from the "setting" preferences into DataHub. A
     * key that was never saved reads as "0".
     */
    public void handleSpSetting() {
        SharedPreferences sp_setting = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

        if (sp_setting == null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
            editor.putString("auto_play", "0");
            editor.putString("play_notice", "0");
            editor.commit();
        } else {
            String auto_play = "";
            String play_notice = "";
            auto_play = sp_setting.getString("auto_play", "0");
            play_notice = sp_setting.getString("play_notice", "0");

            DataHub.Instance().setAuto_play(auto_play);
            DataHub.Instance().setPlay_notice(play_notice);

        }
    }

    /**
     * The URL literal does not contain "dw_zc", so the contains test is false and getAdImage runs.
     */
    private void updateView() {
        String url = "http://stats.example/api/stat.php?";
        if (url.contains("dw_zc")) {
            splashHandler.postDelayed(mRunnable, 3000);
        } else {
            getAdImage();
        }
    }

    /**
     * Returns the saved ad image decoded into memory, or null when folder/splash.jpg is not an
     * existing regular file. BitmapFactory also returns null for a file it cannot decode.
     */
    public Bitmap getNetPicBitMap() {

        File targetFile = new File(folder + "/" + PICNAME + ".jpg");

        if (targetFile.isFile() && targetFile.exists()) {
            Bitmap index_bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
            return index_bitmap;
        }

        return null;

    }

    /**
     * Shows the ad straight from imageUrl, with Glide caching the source. After a 2 s pause the
     * image, the skip control and the countdown appear, and navigation follows 3 s later, about 5
     * s in all. With no imageUrl, it navigates directly after 2 s.
     */
    public void useCacheAdImage(){
        if (!imageUrl.equals("")) {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Glide.with(mContext)
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(splash);

                    // Tapping is enabled only when there is a destination URL; otherwise onClick
                    // does nothing for the image.
                    if (net_url.equals("")) {
                        canClick = false;
                    } else {
                        canClick = true;
                    }

                    splash_go_layout.setVisibility(View.VISIBLE);
                    SendMsgCount();
                    splashHandler.postDelayed(mRunnable, 3000);
                }
            }, 2000);

        } else {
            // This 2 s post is on a new Handler, not splashHandler, so removeCallbacks(mRunnable)
            // does not affect it.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (first_time.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, MainLoginActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }

                }
            }, 2000);
        }
    }

    /**
     * Asks the server for the current splash ad. The display prefers the image saved on disk by
     * the previous launch, then starts a fresh download that replaces it for the next launch.
     */
    private void getAdImage() {
        DataHub.Instance().Starting(mActivity, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Only onSuccessObj carries the ad, so an array response is ignored.
                if (jsonArray == null) {
                    return;
                }

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                // getString throws JSONException for any missing key. Fields read before the
                // failing key keep their new values, and the catch falls back to a 3 s navigation.
                try {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    imageUrl = jsonData.getString("image");
                    net_url = jsonData.getString("url");
                    location_type = jsonData.getString("location_type");
                    close = jsonData.getString("close");

                    // close "1" turns the ad off for this launch: after 2 s it navigates with
                    // nothing shown. The download step after the try still runs.
                    if (close.equals("1")) {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (first_time.equals("1")) {
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    mActivity.finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, MainLoginActivity.class);
                                    startActivity(intent);
                                    mActivity.finish();
                                }

                            }
                        }, 2000);

                    } else {

                        // Worked example: the first launch gets ad A; with no file it shows A from
                        // its URL, and A is downloaded. The next launch gets ad B, the file (A)
                        // exists, and A is shown with A's saved URL and type. The preferences and
                        // the file then move to B for the launch after.
                        final Bitmap bitmap = getNetPicBitMap();
                        // the cached image shows with its stored ad; the server's ad is kept for the next start
                        String adImage = imageUrl, adUrl = net_url, adType = location_type;

                        // The bitmap is already decoded in memory here, so the folder cleanup
                        // after the try cannot disturb its display.
                        if (bitmap != null) {
                            SharedPreferences sp = mContext.getSharedPreferences("ad_image", Context.MODE_PRIVATE);

                            imageUrl = sp.getString("imageUrl", "");
                            net_url = sp.getString("net_url", "");
                            location_type = sp.getString("location_type", "");

                            // A zero-delay post runs after this callback returns. By then imageUrl
                            // may have been replaced by the server's value, but net_url and
                            // location_type still hold the saved ad's values, which decide
                            // canClick and the tap target.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    // The bitmap is re-encoded as PNG bytes because Glide is given
                                    // a byte array here rather than a Bitmap.
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] bitmapByte = baos.toByteArray();

                                    Glide.with(mContext)
                                            .load(bitmapByte)
                                            .into(splash);

                                    if (net_url.equals("")) {
                                        canClick = false;
                                    } else {
                                        canClick = true;
                                    }

                                    splash_go_layout.setVisibility(View.VISIBLE);
                                    SendMsgCount();
                                    splashHandler.postDelayed(mRunnable, 3000);
                                }
                            }, 0);
                        }


                        // With no image from the server, the saved ad is restored. It is shown
                        // from its URL only when no file is on disk; otherwise the zero-delay post
                        // above is already showing the file.
                        if (adImage.equals("")) {
                            SharedPreferences sp = mContext.getSharedPreferences("ad_image", Context.MODE_PRIVATE);

                            imageUrl = sp.getString("imageUrl", "");
                            net_url = sp.getString("net_url", "");
                            location_type = sp.getString("location_type", "");

                            Bitmap bitmap1 = getNetPicBitMap();

                            if(bitmap1 == null) {
                                useCacheAdImage();
                            }


                        } else {
                            // A non-empty server ad is saved as the ad for the next launch, and
                            // imageUrl is set to it so the download below fetches the new image.
                            SharedPreferences sp = mContext.getSharedPreferences("ad_image", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("imageUrl", adImage);
                            editor.putString("net_url", adUrl);
                            editor.putString("location_type", adType);
                            editor.commit();
                            imageUrl = adImage;

                            // When no file existed yet, the new ad is shown directly from its URL
                            // this time.
                            Bitmap bitmap1 = getNetPicBitMap();

                            if(bitmap1 == null) {
                                useCacheAdImage();
                            }

                        }
                    }

                } catch (JSONException e) {
                    // On a malformed response the splash just waits 3 s and navigates with no ad.
                    splashHandler.postDelayed(mRunnable, 3000);
                }

                // Runs after every branch of the try. It empties the ad folder and downloads
                // imageUrl again, so the file on disk always follows the most recently chosen URL.
                if (!folder.exists() || !folder.isDirectory()) {
                    folder.mkdirs();
                }
                // Deletes only the files inside the folder; subdirectories and the folder itself
                // remain.
                RecursionDeleteFile(folder);
                // The download runs on a new thread because Android forbids network I/O on the
                // main thread. Failures are swallowed inside DownloadPicFile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadPicFile(PICNAME, imageUrl);
                    }
                }).start();

            }

            // A failed ad request still reaches the next screen after 3 s.
            @Override
            public void onFailed(String msg) {
                Log.d("VIN_SPLASH", "fail");
                splashHandler.postDelayed(mRunnable, 3000);
            }
        });
    }

    /**
     * Restores the session from the saved token and starts the section prefetches. With a token it
     * also refreshes the profile; without one it only prefetches.
     */
    public void getUserInfo(){
        Log.d("Vin_LOG","enter");
        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String token = sp.getString("token", "");
        // Logs only whether a token exists, not its value.
        Log.d("Vin_LOG_token", token.equals("") ? "empty" : "present");

        HashMap<String,String> map = new HashMap<String,String>();
        // A "launch" analytics event is sent with an empty attribute map on each call.
        MobclickAgent.onEvent(mContext,"launch",map);

        // The token is set on UserInfo and DataHub before the requests so they carry it.
        if(!token.equals("")){
            UserInfo.getUserInfo().setToken(token);
            DataHub.Instance().setToken(token);

            getHomeSectionData();
            getVideoSectionData();

            DataHub.Instance().GetUserInfo(mContext, "", new DataHub.DataHubCallback() {
                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onSuccessObj(JSONObject jsonObject) {
                    // All ten keys are read before anything is stored. If any key is missing,
                    // JSONException leaves UserInfo, analytics and the database untouched.
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String name = jsonData.getString("name");
                        String avatar = jsonData.getString("avatar");
                        String sex = jsonData.getString("sex");
                        String intro = jsonData.getString("intro");
                        String areaName = jsonData.getString("areaName");
                        String areaId = jsonData.getString("areaId");
                        String phone = jsonData.getString("phone");
                        String email = jsonData.getString("email");
                        String retype = jsonData.getString("retype");
                        String id = jsonData.getString("id");

                        DataHub.Instance().setToken(token);
                        UserInfo.getUserInfo().setId(id);
                        UserInfo.getUserInfo().setNickname(name);
                        UserInfo.getUserInfo().setHeader(avatar);
                        UserInfo.getUserInfo().setSex(sex);
                        UserInfo.getUserInfo().setIntro(intro);
                        UserInfo.getUserInfo().setAreaName(areaName);
                        UserInfo.getUserInfo().setAreaId(areaId);
                        UserInfo.getUserInfo().setPhone(phone);
                        UserInfo.getUserInfo().setEmail(email);
                        UserInfo.getUserInfo().setRetype(retype);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("user_id", id);
                        MobclickAgent.onEvent(mContext, "signin", map);

                        // The database row stores the profile fields except areaId and retype,
                        // which exist only in UserInfo.
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUserId(id);
                        userEntity.setUserNickName(name);
                        userEntity.setUserHeader(avatar);
                        userEntity.setUserSex(sex);
                        userEntity.setUserIntro(intro);
                        userEntity.setUserLocation(areaName);
                        userEntity.setUserPhone(phone);
                        userEntity.setUserEmail(email);

                        DBManager.getInstance(mContext).insertUser(userEntity);

                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailed(String msg) {

                }
            });
        }else {
            getHomeSectionData();
            getVideoSectionData();
        }
    }

    /**
     * Prefetches the fresh news feed into DataHub. The list is built locally and published only
     * after every item has parsed.
     */
    public void loadNewsFreshData(){
        final List<NewsModel> freshNews = new ArrayList<NewsModel>();
        DataHub.Instance().GetNewsFresh(mContext, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try{
                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    for(int i=0; i < jsonData.length(); i++){
                        NewsModel item = new NewsModel();
                        item.ParseJSONObject(jsonData.getJSONObject(i));
                        freshNews.add(item);
                    }
                    // If an item fails to parse, the loop stops and this call is skipped, so
                    // DataHub keeps its previous list.
                    DataHub.Instance().setNewsFreshList(freshNews);

                } catch (JSONException e){

                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Works the same way as loadNewsFreshData, for the video feed.
     */
    public void loadVideosFreshData(){
        final List<NewsModel> freshVideos = new ArrayList<NewsModel>();
        DataHub.Instance().GetVideosFresh(mContext, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try{
                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    for(int i=0; i < jsonData.length(); i++){
                        NewsModel item = new NewsModel();
                        item.ParseJSONObject(jsonData.getJSONObject(i));
                        freshVideos.add(item);
                    }
                    DataHub.Instance().setVideosFreshList(freshVideos);

                } catch (JSONException e){

                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }


    /**
     * Caches the first page of 10 news items for one channel as the raw JSON array string, keyed
     * by channel_id in "home_data". Each call overwrites that channel's entry.
     */
    public void loadHomeData(final String channel_id){
        DataHub.Instance().GetNewsList(mContext, channel_id, 1, 10, "", "", "", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try{
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    SharedPreferences sp = mContext.getSharedPreferences("home_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(channel_id, jsonArray.toString());
                    editor.commit();

                } catch (JSONException e){

                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Works like loadHomeData, but stores video lists in "video_data".
     */
    public void loadVideoData(final String channel_id){
        DataHub.Instance().GetVideoList(mContext, channel_id, 1, 10, "", "", "", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try{
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    SharedPreferences sp = mContext.getSharedPreferences("video_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(channel_id, jsonArray.toString());
                    editor.commit();

                } catch (JSONException e){

                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Ids of the channels returned by getHomeSectionData, in response order.
     */
    public String[] homeSection;

    /**
     * Requests the first 10 channels and then a news prefetch for each. The channel list arrives
     * through onSuccess (an array), so onSuccessObj is unused here.
     */
    public void getHomeSectionData(){
        DataHub.Instance().GetChannelsList(mContext, 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try{
                    // If an entry lacks "id", the loop stops. Earlier channels have already
                    // started loading, and later slots in homeSection stay null.
                    homeSection = new String[jsonArray.length()];
                    for(int i=0; i < jsonArray.length(); i++){
                        homeSection[i] = jsonArray.getJSONObject(i).getString("id");
                        loadHomeData(homeSection[i]);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }
    /**
     * Filled like homeSection, from the video channel list in getVideoSectionData.
     */
    public String[] videoSection;
    /**
     * Mirrors getHomeSectionData for video channels, calling loadVideoData per id.
     */
    public void getVideoSectionData(){
        DataHub.Instance().GetVideoChannelsList(mContext, 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try{
                    videoSection = new String[jsonArray.length()];
                    for(int i=0; i < jsonArray.length(); i++){
                        videoSection[i] = jsonArray.getJSONObject(i).getString("id");
                        loadVideoData(videoSection[i]);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 递归删除文件
     *
     */
    public static void RecursionDeleteFile(File file) {
        // A plain file is deleted directly; the delete result is not checked.
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] childFile = file.listFiles();
        // 目录不存在或不可读时 listFiles 返回 null
        if (childFile == null) {
            return;
        }
        // Example: a folder holding splash.jpg and sub/x.jpg ends with both files removed and an
        // empty sub directory left behind.
        for (File f : childFile) {
            RecursionDeleteFile(f);
        }
    }

    /**
     * Called when the update popup is cancelled; startup continues with the standard 3 s delayed
     * navigation.
     */
    @Override
    public void cancelUpdate() {
        splashHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Back is consumed and sends the user to the home screen instead of finishing the splash, so
     * pending delayed navigation is not cancelled by Back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载图片
     *
     */
    private File DownloadPicFile(String fileName, String actionUrl) {
        // Streams actionUrl into folder/fileName.jpg using a 4 KB buffer. Any exception stops the
        // copy silently, and the caller ignores the returned File.
        URL url = null;
        File file = null;
        int BUFFER_SIZE = 4 * 1024;
        InputStream is = null;
        OutputStream os = null;

        try {
            url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            byte[] b = new byte[BUFFER_SIZE];
            int temp = 0;
            is = conn.getInputStream();
            file = new File(folder + "/" + fileName + ".jpg");
            os = new FileOutputStream(file);
            // read returns -1 at end of stream, which ends the loop; only the bytes actually read
            // are written each pass.
            while ((temp = is.read(b)) > 0) {

                os.write(b, 0, temp);
            }

            os.flush();

        } catch (Exception e){
        } finally {

            // The close is wrapped in try because os is still null when the failure happens before
            // the file is opened.
            try {
                os.close();
            } catch (Exception e) {
            }
        }

        return file;
    }

    /**
     * Handles taps on the splash image only. Both ad paths remove the pending navigation and
     * finish the splash, so the tapped target becomes the next screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.splash:

                if (canClick) {

                    if (!net_url.equals("")) {

                        // location_type "0" opens the URL inside AdActivity. Any other value hands
                        // it to the system as an ACTION_VIEW intent.
                        if (location_type.equals("0")) {
                            splashHandler.removeCallbacks(mRunnable);
                            Intent intent = new Intent ();
                            intent.setClass(mContext, AdActivity.class);
                            intent.putExtra("ad_url",net_url);
                            intent.putExtra("title","");
                            mContext.startActivity(intent);
                            mActivity.finish();
                        } else {
                            splashHandler.removeCallbacks(mRunnable);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(net_url);
                            intent.setData(content_url);
                            mContext.startActivity(intent);
                            mActivity.finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Passes the system result to MPermissiousUtils, which was given the listener in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissiousUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Compares the installed version name with the server's. An older install gets the update
     * dialog; every other outcome, errors included, goes straight to initView and getUserInfo.
     */
    public void CheckVersion(Context context) {
        //读取本地版本号
        final String number = getLocalVersion();


        TKDownloadManager.Instance().LoadState();

        DataHub.Instance().CheckVersion(context, number, new DataHub.DataHubCallback() {

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try {
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    String content = "";
                    String is_update = "";
                    String url = "";
                    String number_remote = "";

                    content = jsonData.getString("content");
                    is_update = jsonData.getString("is_update");
                    url = jsonData.getString("url");
                    number_remote = jsonData.getString("number");
                    // Example: local "1.2" against remote "1.10" gives -1, so the dialog is shown.
                    // A non-numeric name throws NumberFormatException, a subclass of
                    // IllegalArgumentException, which the catch below treats like a successful
                    // check.
                    if (SplashActivity.VersionComparison(number, number_remote) < 0) {
                        showUpdateWindow(content, is_update, url, number_remote, listener);
                    } else {
                        initView();
                        getUserInfo();
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    initView();
                    getUserInfo();
                }
            }

            @Override
            public void onFailed(String msg) {
               initView();
getUserInfo();
            }
        });
    }

    /**
     * Returns the installed versionName. If the package lookup fails it returns a fixed
     * non-numeric message, which makes VersionComparison throw.
     */
    public String getLocalVersion() {
        String localVersion;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            localVersion = "无法获取当前包版本号";
        }

        return localVersion;
    }

    // [返回值说明]
// 0:相同
// 1:version1>version2
// -1:version1<version2
    public static int VersionComparison(String version1, String version2) {
        // Segments are compared numerically from the left, and the first difference decides.
        // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1. An empty
        // or null argument throws IllegalArgumentException.
        if (version1 == null || version1.length() <= 0 || version2 == null || version2.length() <= 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        int index1 = 0;
        int index2 = 0;
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = getValue(version1, index1);
            int[] number2 = getValue(version2, index2);
            if (number1[0] < number2[0]) {
                return -1;
            } else if (number1[0] > number2[0]) {
                return 1;
            } else {
                // Each index moves just past the '.' that ended its segment, or past the end of
                // the string.
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }
        // Equal common segments with different lengths count the longer version as newer. Example:
        // "1.2" against "1.2.0" leaves index1 at 4 (length 3) and index2 at 4 (length 5), so the
        // result is -1.
        if (index1 >= version1.length() && index2 >= version2.length()) {
            return 0;
        }
        if (index1 < version1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns {segment value, index of the terminating '.' or the string length}, reading from
     * index. An empty segment, as in "1..2", or a non-digit makes parseInt throw
     * NumberFormatException.
     */
    public static int[] getValue(String version, int index) {
        int[] value_length = new int[2];
        StringBuilder builder = new StringBuilder();
        while (index < version.length() && version.charAt(index) != '.') {
            builder.append(version.charAt(index));
            ++index;
        }
        value_length[0] = Integer.parseInt(builder.toString());
        value_length[1] = index;
        return value_length;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Matches the MobclickAgent.onPause call in onPause so analytics can measure time on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is both connected
     * and in the CONNECTED state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the update dialog. When is_update is "1" the exit button terminates the process;
     * otherwise it dismisses the dialog and continues startup.
     */
    public void showUpdateWindow(String content,final String is_update,final String url, final String number, final UpdatePopuwindow.cancelUpdateListener listener){
        final MaterialDialog materialDialog = new MaterialDialog.Builder(SplashActivity.this)
                .backgroundColor(Color.WHITE)
                .customView(R.layout.version_check_layout, false)
                .show();

        final Button exitBtn = (Button) materialDialog.findViewById(R.id.version_exit_btn);
        final TextView notice_text = (TextView) materialDialog.findViewById(R.id.version_update_notice);
        final TextView notice_title = (TextView) materialDialog.findViewById(R.id.version_update_title);
        final CustomUpdateBtn updateBtn = (CustomUpdateBtn) materialDialog.findViewById(R.id.version_download_btn);

        if(is_update.equals("1")){
            exitBtn.setText("退出");
        } else {
            exitBtn.setText("暂不更新");
            notice_title.setText("当前有版本更新，快来体验最新版。");
        }

        // content is rendered as HTML markup, not shown as plain text.
        notice_text.setText(Html.fromHtml(content));

        // Back and outside touches cannot dismiss the dialog, so the exit button is the path
        // forward from it.
        materialDialog.setCancelable(false);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(is_update.equals("1")){
                    // System.exit(0) ends the whole process, so the app cannot be used until the
                    // update is installed.
                    System.exit(0);
                } else {
                    materialDialog.dismiss();
                    initView();
                    getUserInfo();
                }
            }
        });


        // The download button receives the update URL through InitData.
        updateBtn.InitData("0","youtiao","",url);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * 启动页倒计时，显示剩余秒数
     */
    public void SendMsgCount() {

        // Runs beside the 3 s mRunnable post, so the number counts down until navigation. onTick
        // shows l / 1000 truncated, so 2990 ms left shows 2.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long l) {
                splash_count_text.setText(l / 1000 + "");
            }

            @Override
            public void onFinish() {


            }

        }.start();
    }
}
