/*
 * Event objects for download queue changes, task state changes and progress batches. The two
 * change events copy the task's Id when they are built, so a null task yields a null Id. The
 * progress event collects running tasks keyed by their Id.
 */
package dalmeno.download.newdownload;

import java.util.HashMap;
import java.util.Map;

/**
 * TKDownloadManager 通过 EventBus 发出的消息
 */
public class TKDownloadMessages {

    /// 任务加入或移除队列; task 为 null 表示整个列表
    public static class TKDownloadMessageTaskQueueChanged {
        public String Id;
        public TKDownloadTask task;
        /**
         * Both flags start false, so a receiver can tell an addition from a removal only when the
         * sender sets one of them.
         */
        public boolean isAdded = false;
        public boolean isRemoved = false;

        public TKDownloadMessageTaskQueueChanged(TKDownloadTask task) {
            this.task = task;
            // Id is copied once at construction and does not follow later changes to the task's
            // Id.
            this.Id = task == null ? null : task.Id;
        }
    }

    /// 任务状态变化; task 为 null 表示整个列表
    public static class TKDownloadMessageTaskStateChanged {
        public String Id;
        public TKDownloadTask task;

        public TKDownloadMessageTaskStateChanged(TKDownloadTask task) {
            this.task = task;
            this.Id = task == null ? null : task.Id;
        }
    }

    /// 下载中任务的进度
    public static class TKDownloadMessageTaskProgress {
        public Map<String, TKDownloadTask> tasks = new HashMap<>();

        public void AddTask(TKDownloadTask task) {
            // Keyed by Id, so adding a second task with the same Id replaces the first; a null
            // task throws a NullPointerException here.
            tasks.put(task.Id, task);
        }
    }
}
