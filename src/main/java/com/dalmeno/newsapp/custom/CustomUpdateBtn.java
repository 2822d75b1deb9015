/*
 * Renders and drives one app-update button for a download task, looked up by gameId in the shared
 * TKDownloadManager. InitData must run first: it stores the id, size and URL and sets the initial
 * look from any existing task. A tap goes through UpdateStatus, which creates, pauses, resumes,
 * installs or launches depending on the task. The manager's EventBus messages arrive on the main
 * thread while the view is visible and feed configWithData, which redraws the label, progress bar
 * and loading animation.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.TKPM;

import dalmeno.download.newdownload.TKAppInfo;
import dalmeno.download.newdownload.TKDownloadManager;
import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import dalmeno.download.newdownload.TKDownloadTask;
import dalmeno.download.newdownload.TKDownloadTaskState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;

public class CustomUpdateBtn extends LinearLayout {
    public FrameLayout custom_update_download_layout;
    public TextView custom_update_loading_text;
    public ImageView custom_update_loading;
    public ProgressBar custom_update_progressbar;
    public Context mContext;
    /**
     * apkName is not assigned in this class. It is passed into the new task's app info and used to
     * launch the installed app, so callers set it directly.
     */
    public String apkName,gameName,gameId;
    public int gameVersion;
    public long gameSize;
    public Object Id;
    public String downloadUrl;
    /**
     * Tracks EventBus registration so the subscriber is registered only once per visible period.
     */
    public boolean isRegister=false;
    public CustomUpdateBtn(Context context)
    {
        super(context);
        InitView(context);
        this.mContext=context;
    }
    public CustomUpdateBtn(Context context, AttributeSet set)
    {
        super(context, set);
        InitView(context);
        this.mContext=context;
    }
    public TKDownloadTaskState Status;

    public void InitView(Context context)
    {
        inflate(context,R.layout.custom_update_btn,this);

        custom_update_download_layout=(FrameLayout) findViewById(R.id.custom_update_download_layout);
        custom_update_progressbar=(ProgressBar)findViewById(R.id.custom_update_progressbar);
        custom_update_loading_text=(TextView)findViewById(R.id.custom_update_loading_text);
        custom_update_loading=(ImageView)findViewById(R.id.custom_update_loading);
        custom_update_download_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateStatus();
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Start updates if become visible.
        if (visibility == VISIBLE && getParent()!=null && !isRegister)
        {
            EventBus.getDefault().register(this);//订阅消息
            isRegister = true;
        }
        else
        {
            EventBus.getDefault().unregister(this);
            isRegister = false;
        }
    }
    /**
     * An empty size leaves gameSize unchanged; other non-numeric text makes Long.valueOf throw
     * NumberFormatException. A task in any state other than none, Paused or Complete keeps the
     * current look until an event arrives.
     */
    public void InitData(String id,String name,String size,String url)
    {
        gameId=id;
        gameName=name;
        if(!size.equals("")){
            gameSize=Long.valueOf(size);
        }
        downloadUrl=url;
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
        if(task==null) {
            custom_update_loading.setVisibility(GONE);
            custom_update_progressbar.setVisibility(GONE);
            custom_update_loading_text.setText("更新");
            custom_update_download_layout.setBackgroundResource(R.drawable.download_btn_bg);
        }
        else  if(task.getState() == TKDownloadTaskState.Paused)
        {
            int progress = 0;
            // A total size of zero keeps progress at 0 instead of reading the percentage.
            if(task.getTotalSize() != 0){
                progress =(int)task.getCompletePercent();
            }
            custom_update_progressbar.setVisibility(VISIBLE);
            custom_update_progressbar.setProgress(progress);
            custom_update_loading_text.setText("继续");
            custom_update_loading_text.setTextColor(Color.rgb(255,255,255));
            custom_update_loading.setVisibility(View.INVISIBLE);
        }
        else  if(task.getState() == TKDownloadTaskState.Complete)
        {
            custom_update_loading.setVisibility(GONE);
            custom_update_progressbar.setVisibility(GONE);
            custom_update_loading_text.setText("安装");
            custom_update_loading_text.setTextColor(Color.rgb(255, 255, 255));
            custom_update_loading_text.setBackgroundResource(R.drawable.download_btn_bg);
        }
    }

    /**
     * EventBus chooses the handler by parameter type, so the two OnStateChangedEvent overloads
     * receive different messages. gameId must be non-null before registration, because equals is
     * called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged changed)
    {
        if(gameId.equals(changed.Id))
        {
            configWithData(changed.task);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged changed)
    {
        if(gameId.equals(changed.Id))
        {
            configWithData(changed.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress _progress)
    {
        // Progress messages carry a map of tasks keyed by id; only this button's entry is applied.
        if(_progress.tasks.containsKey(gameId)) {
            configWithData(_progress.tasks.get(gameId));
        }
    }

    /**
     * The target file is <external storage>/sanguo/Download/<gameName><gameId>.apk.
     */
    private void AddNewTask()
    {
        TKAppInfo app= TKAppInfo.createApp(gameName,"",downloadUrl,apkName,
                gameId,
                gameSize);
        String downloadDir = Environment.getExternalStorageDirectory().toString()+ "/sanguo/Download/";
        String localFile = downloadDir +gameName+gameId+".apk";
        // gameName and gameId are inserted into the path, so values containing ../ can resolve
        // outside the download folder. Such a path returns here without creating a task; for
        // example, gameName "../../x" resolves above Download.
        if(!isInsideFolder(new File(downloadDir), new File(localFile)))
        {
            return;
        }
        TKDownloadTask task=new TKDownloadTask(app.Id, app.ApkUrl, localFile, gameSize, app);
        TKDownloadManager.Instance().AddTask(task);
    }

    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            // The trailing separator makes /sanguo/Download2/a.apk fail the prefix test against
            // /sanguo/Download/. An IOException during resolution counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    public void UpdateStatus()
    {
        TKDownloadTask task=TKDownloadManager.Instance().getTaskById(gameId);
        if(task==null)
        {
            AddNewTask();
        }
        else
        {
            TKDownloadTaskState state=task.getState();
            // The pause check comes first, so a task the manager reports as pausable is paused on
            // tap whatever its state. Only otherwise are Paused and Failed restarted, Complete
            // installed and Installed launched; other states ignore the tap.
            if(task.getCanPause())
            {
                TKDownloadManager.Instance().PauseTask(task);
            }
            else if(state== TKDownloadTaskState.Paused || state== TKDownloadTaskState.Failed)
            {
                TKDownloadManager.Instance().StartTask(task);
            }
            else if(state== TKDownloadTaskState.Complete)
            {
                TKPM.TryInstallApplication(task, mContext);
            }
            else if(state== TKDownloadTaskState.Installed)
            {
                TKPM.TryStartApplication(apkName, mContext);
            }
        }
    }
    public void configWithData(TKDownloadTask task)
    {
        // Adopts the task's id, so later events and taps follow this task.
        gameId=task.Id;
        // The cast requires the task's user object to be a TKAppInfo, which AddNewTask supplies
        // for the tasks it creates.
        Log.d("suggestiondownload", ((TKAppInfo)task.getUserObject()).Name +task.getState());
        switch (task.getState())
        {
            case Waiting:
            {
                custom_update_loading_text.setText("等待");
                custom_update_progressbar.setVisibility(VISIBLE);
                custom_update_progressbar.setProgress(0);
                custom_update_loading.setVisibility(VISIBLE);
                // The resource must be an animation drawable, because the next line casts the
                // background to AnimationDrawable.
                custom_update_loading.setBackgroundResource(R.drawable.download_loading_anim);
                AnimationDrawable anim = (AnimationDrawable) custom_update_loading.getBackground();
                anim.start();
                break;
            }
            case Downloading:
            {
                int progress = 0;
                if(task.getTotalSize() != 0){
                    progress =(int)task.getCompletePercent();
                }
                custom_update_loading_text.setText(progress + "%");
                custom_update_progressbar.setVisibility(VISIBLE);
                custom_update_progressbar.setProgress(progress);
                custom_update_loading.setVisibility(VISIBLE);
                custom_update_loading.setBackgroundResource(R.drawable.download_loading_anim);
                AnimationDrawable animation = (AnimationDrawable) custom_update_loading.getBackground();
                animation.start();
                break;
            }
            case Paused:
            {
                int progress = 0;
                if(task.getTotalSize() != 0){
                    progress =(int)task.getCompletePercent();
                }
                custom_update_progressbar.setVisibility(VISIBLE);
                custom_update_progressbar.setProgress(progress);
                custom_update_loading_text.setText("继续");
                custom_update_loading_text.setTextColor(Color.rgb(255, 255, 255));
                custom_update_loading.setVisibility(View.INVISIBLE);
                break;
            }
            // Failed leaves the button unchanged; a tap then restarts the task through
            // UpdateStatus.
            case Failed:
            {

                break;
            }
            // Installation is attempted on every Complete message received while registered, not
            // only the first.
            case Complete:
            {
                custom_update_loading.setVisibility(GONE);
                custom_update_progressbar.setVisibility(GONE);
                custom_update_loading_text.setText("安装");
                custom_update_loading_text.setTextColor(Color.rgb(255, 255, 255));
                custom_update_download_layout.setBackgroundResource(R.drawable.download_btn_bg);
                // 立即安装
                TKPM.TryInstallApplication(task, this.mContext);
                break;
            }
            // Installed switches to the highlighted background and primary-color text; a tap then
            // launches the app by apkName.
            case Installed:
            {
                custom_update_loading.setVisibility(GONE);
                custom_update_progressbar.setVisibility(GONE);
                custom_update_loading_text.setText("打开");
                custom_update_download_layout.setBackgroundResource(R.drawable.download_btn_hight_bg);
                custom_update_loading_text.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                break;
            }
        }
    }
}
