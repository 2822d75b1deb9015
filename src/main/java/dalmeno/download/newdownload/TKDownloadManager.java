/*
 * Keeps the download queue for the current user in memory and allows at most three tasks to be
 * Connecting or Downloading at once. Each queue and state change is posted on the default
 * EventBus. Public methods change the task map under _taskListLock and then call
 * _startQueueWithoutLock, which fills free slots with Waiting tasks, newest first. Tasks report
 * back through the Delegate callbacks: a cancel removes the task and its database row, and a
 * completion refills the queue. A daemon Timer posts progress every 1.5 s and rewrites the user's
 * rows in TKDownloadDB on every second tick.
 */
package dalmeno.download.newdownload;

import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import dalmeno.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TKDownloadManager implements TKDownloadTask.Delegate {

    /************************************************************************/
    /* 单例                                                                  */
    /************************************************************************/

    public TKDownloadManager(){
        // A daemon timer thread, so the timer alone does not keep the process running.
        this.saveStateTimer = new Timer(true);
    }

    private static TKDownloadManager _Instance;

    /**
     * On the first call this creates the manager, schedules the timer, then opens TKDownloadDB.
     * TKDownloadDB.SetApplicationContext must already have been called, since the database helper
     * is built here.
     */
    public static TKDownloadManager Instance(){
        if ( _Instance == null ){
            _Instance = new TKDownloadManager();
            _Instance.scheduleUpdateDownloadState();
            _Instance.downloadDB = new TKDownloadDB();
        }
        return _Instance;
    }

    /************************************************************************/
    /* 对外 API                                                              */
    /************************************************************************/

    // 更换用户，保存老用户的下载记录，并停止所有下载, 之后加载新用户的下载记录
    public void SwitchUser(String newUserId){
        // Order matters here. The old user's tasks are saved first, because saveTasksWithoutLock
        // does nothing once stopAllWithoutLock has emptied the map. userId changes only after
        // that, so the load reads the new user's rows.
        synchronized( _taskListLock ){
            this.saveTasksWithoutLock();
            this.stopAllWithoutLock();

            this.userId = newUserId;
            this.loadStateWithoutLock();
        }
    }

    /// 加入下载队列
    public void AddTask(TKDownloadTask newTask){

        // A task whose Id is already in the map is ignored, so adding the same task twice does
        // nothing.
        if ( tasks.containsKey(newTask.Id) ){
            return;
        }

        synchronized( _taskListLock ){
            tasks.put(newTask.Id, newTask);

            newTask.delegate(this);

            // With startAll false, the new task is started only if it is Waiting and a slot is
            // free.
            _startQueueWithoutLock(false);

            sendTaskAdded(newTask);
        }

        // If the queue has just started the task, its state was already posted. One that is still
        // Waiting is announced here, outside the lock.
        if ( newTask.getState() == TKDownloadTaskState.Waiting ){
            sendTaskStateChanged(newTask);
        }
    }

    // 开始下载,如果超过3个，就等待中
    public void StartTask(TKDownloadTask task){
        // Counts Connecting and Downloading tasks. For example, with three active tasks the new
        // one is only marked Waiting and starts later when _startQueueWithoutLock finds a free
        // slot.
        if ( DownloadingReachLimitation() == true ){
            task.setWaiting();
        }
        else{
            task.Start();
        }

        sendTaskStateChanged(task);
    }

    public void StartTaskById(Object taskId){
        if ( tasks.containsKey(taskId) ){
            this.StartTask(tasks.get(taskId));
        }
    }

    public void StartAll(){
        synchronized( _taskListLock ){
            _startQueueWithoutLock(true);
        }
    }

    private void _startQueue(){
        synchronized( _taskListLock ){
            _startQueueWithoutLock(false);
        }
    }

    private void _startQueueWithoutLock(boolean startAll){

        ArrayList<TKDownloadTask> sortedTasks = new ArrayList<>();

        // Slots left equal three minus the tasks already active. For example, two active tasks
        // leave one free slot, and five active tasks leave -2, which starts nothing.
        int freeSlots = 3;
        for ( TKDownloadTask task : tasks.values() ){
            sortedTasks.add(task);
            TKDownloadTaskState taskState = task.getState();
            if ( TKDownloadTaskState.Downloading == taskState || TKDownloadTaskState.Connecting == taskState ){
                freeSlots--;
            }
        }

        // Newest first, so the most recently added Waiting tasks take free slots ahead of older
        // ones.
        Collections.sort(sortedTasks, new Comparator<TKDownloadTask>(){
            public int compare(TKDownloadTask task1, TKDownloadTask task2){
                // 按加入时间从新到旧
                return Long.compare(task2.addTime, task1.addTime);
            }
        });

        // 最多同时启动3个任务
        if ( freeSlots > 0 && startAll == false ){

            // Normal refill: Waiting tasks start in newest-first order until the free slots are
            // used up. Paused tasks stay as they are.
            for ( final TKDownloadTask task : sortedTasks ){

                if ( task.getState() == TKDownloadTaskState.Waiting ){
                    task.Start();
                    --freeSlots;
                    sendTaskStateChanged(task);
                    if ( freeSlots <= 0 ){
                        break;
                    }
                }
            }
        }

        // StartAll path: Waiting and Paused tasks resume newest first. For example, with one
        // active and four paused, two start and two become Waiting. freeSlots keeps dropping below
        // zero, which is harmless since only its sign is checked.
        if ( startAll ){
            for ( final TKDownloadTask task : sortedTasks ){
                TKDownloadTaskState taskState = task.getState();
                if ( TKDownloadTaskState.Waiting == taskState || TKDownloadTaskState.Paused == taskState ){
                    if ( freeSlots > 0 ){
                        task.Start();
                    }
                    else{
                        task.setWaiting();
                    }
                    --freeSlots;
                    sendTaskStateChanged(task);
                }
            }
        }

    }

    /// 暂停下载
    public void PauseTask(TKDownloadTask task){
        synchronized( _taskListLock ){
            // Pausing frees a slot, so the queue is refilled right after under the same lock.
            task.Pause();

            sendTaskStateChanged(task);

            _startQueueWithoutLock(false);
        }
    }

    /// 暂停下载
    public void PauseTaskById(Object taskId){
        if ( tasks.containsKey(taskId) ){
            this.PauseTask(tasks.get(taskId));
        }
    }

    /// 全部暂停下载 默认
    public void PauseAll(){
        synchronized( _taskListLock ){
            for ( TKDownloadTask task : tasks.values() ){
                final TKDownloadTaskState taskState = task.getState();
                // Waiting tasks are paused too, so a later refill does not restart them. A single
                // message with a null task then covers every change.
                if ( TKDownloadTaskState.Downloading == taskState || TKDownloadTaskState.Connecting == taskState ||
                     TKDownloadTaskState.Waiting == taskState ){

                    task.Pause();
                }
            }

            sendTaskStateChanged(null);
        }
    }

    /// 取消下载
    public void CancelTask(TKDownloadTask task){
        synchronized( _taskListLock ){
            task.Cancel();

            // The task leaves the map before the refill, so the queue can never pick it again and
            // its slot counts as free.
            tasks.remove(task.Id);

            sendTaskRemoved(task);

            _startQueueWithoutLock(false);
        }
    }

    /// 取消下载
    public void CancelTaskById(Object taskId){
        if ( tasks.containsKey(taskId) ){
            this.CancelTask(tasks.get(taskId));
        }
    }

    /// 清空下载
    public void CancelAll(){
        synchronized( _taskListLock ){
            for ( TKDownloadTask task : tasks.values() ){
                task.CancelWithoutNotification();
            }

            tasks.clear();
            // Their rows go too, as in OnTaskCanceled, since an empty map saves nothing.
            downloadDB.RemoveAllTaskInfo(userId);
            // A null task in the removal message means the whole queue changed.
            sendTaskRemoved(null);
        }
    }

    /// 将任务数据丢弃
    public void StopAll(){
        synchronized( _taskListLock ){
            this.stopAllWithoutLock();
        }
    }

    /**
     * Unlike CancelAll, this leaves the database rows alone, so LoadState or SwitchUser can later
     * restore these tasks.
     */
    private void stopAllWithoutLock(){
        for ( TKDownloadTask task : tasks.values() ){
            task.Stop();
        }
        tasks.clear();

        sendTaskRemoved(null);
    }

    // 取所有下载任务数
    public int AllTaskCount(){
        // Reads the map size without taking the lock.
        return tasks.size();
    }

    public TKDownloadTask getTaskById(String taskId){
        if ( tasks.containsKey(taskId) ){
            return tasks.get(taskId);
        }

        return null;
    }

    /**
     * Returns the first task whose TKAppInfo ApkName equals pkgName, or null if none does. The
     * search follows HashMap order, so which of several matches is returned is not fixed.
     */
    public TKDownloadTask GetDownloadTaskByPkgName(String pkgName){
        synchronized( _taskListLock ){
            ArrayList<TKDownloadTask> taskList = new ArrayList<>();
            Set<String> keys = tasks.keySet();
            for ( String key : keys ){
                taskList.add(tasks.get(key));
            }
            for ( int i = 0; i < taskList.size(); i++ ){
                String apkName = ( (TKAppInfo)taskList.get(i).getUserObject() ).ApkName;
                if ( apkName.equals(pkgName) ){
                    return taskList.get(i);
                }
            }
            return null;
        }
    }

    /// 所有下载任务
    public ArrayList<TKDownloadTask> AllTasks(){
        // The tasks are copied under the lock and sorted outside it, so the caller gets its own
        // list that later queue changes do not affect.
        ArrayList<TKDownloadTask> sortedTasks = new ArrayList<>();

        synchronized( _taskListLock ){
            for ( TKDownloadTask downloadTask : tasks.values() ){
                sortedTasks.add(downloadTask);
            }
        }

        Collections.sort(sortedTasks, new Comparator<TKDownloadTask>(){
            public int compare(TKDownloadTask task1, TKDownloadTask task2){
                // 按加入时间从新到旧
                return Long.compare(task2.addTime, task1.addTime);
            }
        });

        return sortedTasks;
    }

    /// 保存下载状态，可选择同时停止所有任务
    public void SaveState(boolean doStopAll){
        synchronized( _taskListLock ){
            this.saveTasksWithoutLock();

            if ( doStopAll ){
                this.stopAllWithoutLock();
            }
        }
    }

    /// 将当前用户的所有任务写入数据库
    public void saveTasksWithoutLock(){
        // An empty map returns before touching the database, so an in-memory queue that was
        // stopped or cleared keeps its saved rows.
        if ( tasks.size() == 0 ){
            return;
        }

        // clearCache
        downloadDB.RemoveAllTaskInfo(userId);

        ArrayList<TKDownloadTask> allTasks = new ArrayList<TKDownloadTask>();
        for ( TKDownloadTask downloadTask : tasks.values() ){
            allTasks.add(downloadTask);
        }

        // The user's rows are replaced wholesale: all are deleted above, then every current task
        // is inserted in one batch.
        downloadDB.InsertTasks(allTasks, userId);
    }

    public void LoadState(){
        synchronized( _taskListLock ){
            this.loadStateWithoutLock();
        }
    }

    private void loadStateWithoutLock(){
        // This local list shadows the field, and this.tasks is the map being filled.
        ArrayList<TKDownloadTask> tasks = downloadDB.LoadAllTaskInfo(userId);

        for ( TKDownloadTask task : tasks ){
            task.delegate(this);
            this.tasks.put(task.Id, task);
            sendTaskAdded(task);

            // A task saved while transferring has no running transfer after a reload, so it is put
            // back as Paused for the user or StartAll to resume.
            if ( task.getIsDownloading() ){
                task.Pause();
                task.setState(TKDownloadTaskState.Paused);
            }
        }
    }

    private void scheduleUpdateDownloadState(){
        this.saveStateTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                synchronized( _taskListLock ){
                    boolean updateSaveState = false;

                    // Each tick adds 1501. The first tick reaches 1501 and the second reaches
                    // 3002, which passes 3000, so the state is saved every second tick (about
                    // every 3 s) and the counter restarts at 0.
                    downloadingSaveToken += 1501;
                    if ( downloadingSaveToken > 3000 ){
                        updateSaveState = true;
                        downloadingSaveToken = 0;
                    }

                    // This one set is reused every tick. It is cleared, then refilled with the
                    // tasks currently reading data, so a progress message is sent only when
                    // something is transferring.
                    downloadingTasks.clear();
                    for ( TKDownloadTask task : tasks.values() ){
                        if ( task.getIsReadingData() == true ){
                            downloadingTasks.add(task);
                        }
                    }

                    if ( downloadingTasks.size() > 0 ){
                        sendTaskProgress(downloadingTasks);
                    }

                    if ( updateSaveState == true ){
                        saveTasksWithoutLock();
                    }
                }
            }
        }, 1500, 1500);
    }

    // 当前下载数已达到上限3个
    private boolean DownloadingReachLimitation(){
        synchronized( _taskListLock ){
            return DownloadingReachLimitationWithoutLock();
        }
    }

    // 当前下载数已达到上限3个
    private boolean DownloadingReachLimitationWithoutLock(){
        int downloadingCount = 0;

        for ( TKDownloadTask task : tasks.values() ){
            TKDownloadTaskState taskState = task.getState();
            if ( TKDownloadTaskState.Connecting == taskState || TKDownloadTaskState.Downloading == taskState ){
                ++downloadingCount;
            }
        }

        // True once three or more tasks are Connecting or Downloading, the same limit
        // _startQueueWithoutLock uses.
        return downloadingCount >= 3;
    }

    /************************************************************************/
    /* 下载任务协议                                                             */
    /************************************************************************/

    // *****************************************************************************************
    // 下载任务取消
    // *****************************************************************************************
    public void OnTaskCanceled(final TKDownloadTask task){
        synchronized( _taskListLock ){
            // The task is removed from the map only if it is still there. Its database row is
            // deleted either way.
            if ( tasks.containsValue(task) ){
                tasks.remove(task.Id);
            }
            downloadDB.RemoveTaskInfo(task.Id, userId);
        }

        // Posted after the lock is released.
        sendTaskRemoved(task);
    }

    // *****************************************************************************************
    // 下载状态发生变化
    // *****************************************************************************************
    public void OnStateChanged(final TKDownloadTask task){
        sendTaskStateChanged(task);

        // Only a completion refills the queue here. Other state changes are only posted.
        if ( task.getState() == TKDownloadTaskState.Complete ){
            _startQueue();
        }
    }

    /************************************************************************/
    /* 消息发送                                                                */
    /************************************************************************/

    private void sendTaskRemoved(final TKDownloadTask task){

        // The same message type serves adds and removals, and the flag tells them apart. A null
        // task means the whole queue.
        TKDownloadMessageTaskQueueChanged msg = new TKDownloadMessageTaskQueueChanged(task);

        msg.isRemoved = true;

        EventBus.getDefault().post(msg);
    }

    private void sendTaskAdded(final TKDownloadTask task){
        TKDownloadMessageTaskQueueChanged msg = new TKDownloadMessageTaskQueueChanged(task);

        msg.isAdded = true;

        EventBus.getDefault().post(msg);
    }

    private void sendTaskStateChanged(final TKDownloadTask task){
        TKDownloadMessageTaskStateChanged msg = new TKDownloadMessageTaskStateChanged(task);

        EventBus.getDefault().post(msg);
    }

    private void sendTaskProgress(final HashSet<TKDownloadTask> tasks){

        TKDownloadMessageTaskProgress msg = new TKDownloadMessageTaskProgress();

        for ( TKDownloadTask task : tasks ){
            msg.AddTask(task);
        }

        EventBus.getDefault().post(msg);
    }

    /************************************************************************/
    /* 数据定义                                                                 */
    /************************************************************************/

    private HashMap<String, TKDownloadTask> tasks = new HashMap<>();

    /**
     * Drives the progress and autosave task set up in scheduleUpdateDownloadState.
     */
    private Timer saveStateTimer;

    /**
     * Scratch set that the timer fills each tick with tasks reading data.
     */
    private HashSet<TKDownloadTask> downloadingTasks = new HashSet<TKDownloadTask>();

    private TKDownloadDB downloadDB;

    /**
     * Counts timer ticks toward the next autosave, going 0, 1501, then save and back to 0.
     */
    private long downloadingSaveToken = 0;

    /**
     * Guards the task map and the timer's work. Some lookups such as containsKey and size read the
     * map without it.
     */
    private final Object _taskListLock = new Object();

    /**
     * The user whose tasks are in memory. It is also the userID for every database read and write.
     */
    private String userId = "default";

}
