/*
 * Landing screen shown before sign-in. It loops a background video from raw resources, scaled to
 * the screen height, and offers visitor entry, account login and an about page. It moves on to
 * MainActivity when the visitor button is pressed, when LoginActivity returns RESULT_OK for
 * request TO_LOGIN, or when an EventBus message reports a login status change. EventBus
 * registration follows window attach and detach, and the Back key goes to the home screen instead
 * of closing this activity.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.SecretActivity;
import com.dalmeno.newsapp.custom.CustomVideoView;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class  MainLoginActivity extends Activity {


    /**
     * Guards EventBus registration so the attach and detach callbacks register and unregister only
     * once each, since EventBus throws when the same subscriber registers twice.
     */
    public  boolean eventRegisted=false;//初始化注册

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();
        if (eventRegisted == false) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        if (eventRegisted) {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
    }


    //global views
    public Context  mContext;
    public Activity  mActivity;
    public CustomVideoView  main_login_videoview;
    public Button    main_login_account_btn,main_login_visitor_btn;
    public TextView  main_login_about;

    /**
     *  登录页面的请求码
     */
    public  static  final int  TO_LOGIN= 3;


    /**
     * 订阅方法，当接收到事件的时候，会调用该方法
     * @param  message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  OnQueueChangedEvent (NewsMetaChangedMessage message) {
            // Runs on the main thread; any message flagged as a login status change opens
            // MainActivity and closes this screen, and loginStatus itself is not read here.
            if(message.getLoginStatusChanged()){
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    mActivity.finish();
            }
    }

    /**
     *
     *
     *   初始化：
     * */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login_layout);
        mContext = this;
        mActivity= this;
        initView();//初始化控件
    }

    /*初始化控件*/
    public  void  initView(){

        main_login_videoview    =(CustomVideoView) findViewById(R.id.main_login_videoview);
        main_login_account_btn  =(Button)          findViewById(R.id.main_login_account_btn);
        main_login_visitor_btn  =(Button)          findViewById(R.id.main_login_visitor_btn);
        main_login_about        =(TextView)        findViewById(R.id.main_login_about);


        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays straight from the APK.
        main_login_videoview.setVideoURI(Uri.parse("android.resource://"+ getPackageName()+"/"+ R.raw.main_login_video_bg));

        main_login_videoview.start();

        //播放完成回调
        main_login_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                   // Restarting on completion makes the background video loop.
                   main_login_videoview.start();
            }

        });


        // 视频尺寸变化时按屏幕高度缩放
        main_login_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                    // The size listener is attached once the player is prepared. Each size report
                    // reads the full screen size, system bars included, and sets scale = width /
                    // height (a 1920x1080 video gives about 1.778) before refreshPortraitScreen
                    // sizes the view to the screen height.
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width,   int height) {
                            mVideoWidth  = mp.getVideoWidth();//获得视频宽参数
                            mVideoHeight = mp.getVideoHeight();//获得视频高参数

                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getRealSize(size);
                            int screenWidth = size.x;
                            int screenHeight = size.y;


                            scale =  (float) mVideoWidth / mVideoHeight;
                            refreshPortraitScreen(screenHeight, screenWidth, screenHeight);
                        }
                    });
            }
        });

        main_login_visitor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void  onClick(View view) {
                    Intent  intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    mActivity.finish();
            }
        });

        main_login_account_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                    //带着回调进入账号登录
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // Started for a result under TO_LOGIN so that onActivityResult can spot a
                    // successful login.
                    startActivityForResult(intent, TO_LOGIN);
            }
        });

        main_login_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //响应点击跳转About界面---------------------------------------
                Intent intent = new Intent();
                //指定跳转界面
                intent.setClass(mContext, SecretActivity.class);
                mActivity.startActivity(intent);

            }
        });
    }


    @Override
    protected void onRestart() {
        // Views and listeners are set up again on restart, which also restarts the video that
        // onStop's stopPlayback released.
        initView();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        main_login_videoview.stopPlayback();
        super.onStop();
    }



    /**
     *  回调界面
     *  @param requestCode
     *  @param resultCode
     *  @param data
     */
    @Override
    protected  void  onActivityResult(int requestCode,int resultCode,Intent data){
        // Only RESULT_OK for TO_LOGIN opens MainActivity; a cancelled login leaves this screen in
        // place.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_LOGIN) {
             Intent intent = new Intent();
             intent.setClass(mContext, MainActivity.class);
             mContext.startActivity(intent);
             mActivity.finish();
        }
        super.onActivityResult(requestCode,resultCode,data);

    }



    /**
     *
     * video
     * */
    public int mVideoWidth ;
    public int mVideoHeight  ;
    public float scale ;
    public int showVideoWidthst; //定义要显的宽高


    //按显示高度缩放视频宽度，并水平居中
    public void refreshPortraitScreen(int showVideoHeight,int screenWidth,int screenHeight) {

        // Nothing happens until both video dimensions are known. For example, with scale 1.778 and
        // a height of 2340, the width becomes 4160 and the left margin becomes -(4160-1080)/2 =
        // -1540 on a 1080-wide screen, so equal slices are cut off each side. mVideoWidth is
        // overwritten with this display width.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoWidth = (int) (showVideoHeight * scale);
            //指定显示视频的组件大小
            main_login_videoview.getHolder().setFixedSize(mVideoWidth, showVideoHeight);
            main_login_videoview.setMeasure(mVideoWidth,showVideoHeight);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mVideoWidth,showVideoHeight);
            lp.setMargins(-(mVideoWidth - screenWidth) / 2, 0, 0, 0);

            main_login_videoview.setLayoutParams(lp);
            main_login_videoview.requestLayout();
        }
    }


    public static int dip2px(Context context,float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale+ 0.5f);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the home-screen intent and consumes the key, so this activity stays in its
        // task instead of finishing.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent home=new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics SDK's session tracking; onPause below ends it.
        MobclickAgent.onResume(this);//友盟统计
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计
    }





}//end
