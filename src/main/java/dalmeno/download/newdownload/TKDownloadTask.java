/*
 * Tracks one download by wrapping a TKDownloader for a URL and save path and keeping its own
 * TKDownloadTaskState. Callers drive it through Start, Pause, Cancel and Stop, which go straight
 * to the downloader. The downloader reports back through the OnDownloader callbacks, which move
 * the state and tell this task's Delegate only when the state really changes. A cancel is reported
 * through OnTaskCanceled and leaves the state as it is. The delegate must be set through
 * delegate() before callbacks arrive or Pause is called, because it is called without a null
 * check.
 */
package dalmeno.download.newdownload;

import android.os.Environment;

import java.io.File;

public class TKDownloadTask implements TKDownloader.Delegate {


    interface Delegate {
        void OnStateChanged(TKDownloadTask task);

        void OnTaskCanceled(TKDownloadTask task);
    }

    public String Id;
    /**
     * Kept apart from the downloader; getTotalSize reports the downloader's length, not this
     * field.
     */
    public long _totalLength;
    private TKDownloadTaskState _state;
    public long addTime;
    public boolean needSave = false;
    private String _url;
    private String _savePath;
    private TKSerializableObject _userObject;
    private TKDownloader _downloader;
    private TKDownloadTask.Delegate _delegate;

    /**
     * Folders are created before the downloader exists. The state starts as Waiting even when
     * downloadedLength shows earlier progress.
     */
    public TKDownloadTask(String id, String url, String savePath, long totalLength, long downloadedLength, TKSerializableObject userObject) {
        Id = id;
        _state = TKDownloadTaskState.Waiting;
        _url = url;
        creatFolder();
        _savePath = savePath;
        _userObject = userObject;
        _downloader = new TKDownloader(url, savePath, totalLength, downloadedLength);
        _downloader.delegate(this);
    }

    /**
     * The downloader starts with both lengths at 0, so the total comes from the Content-Length
     * header of the first response.
     */
    public TKDownloadTask(String id, String url, String savePath, long totalLength, TKSerializableObject userObject) {
        this(id, url, savePath, 0, 0, userObject);
    }

    public TKSerializableObject getUserObject() {
        return _userObject;
    }

    public String getUrl() {
        return _url;
    }

    public String getSavePath() {
        return _savePath;
    }

    public long getTotalSize() {
        return _downloader.getTotalLength();
    }

    public long getCompletedSize() {
        return _downloader.getDownloadedLength();
    }

    public long get_totalLength() {
        return _totalLength;
    }

    public void set_totalLength(long _totalLength) {
        this._totalLength = _totalLength;
    }

    public float getCompletePercent() {
        return _downloader.getCompletedPercent();
    }

    public TKDownloadTaskState getState() {
        return _state;
    }

    /**
     * Sets the state without telling the delegate, unlike the callback paths.
     */
    public void setState(TKDownloadTaskState state) {
        this._state = state;
    }

    /**
     * Same as setState but returns this, so restored tasks can be built in one chained expression.
     */
    public TKDownloadTask setRawState(TKDownloadTaskState state) {
        _state = state;
        return this;
    }

    public TKDownloadTask setRawAddTime(long addTime) {
        this.addTime = addTime;
        return this;
    }

    public TKDownloadTask delegate(TKDownloadTask.Delegate delegate) {
        _delegate = delegate;
        return this;
    }

    /**
     * Returns whether the state moved, so repeated downloader events such as two pause reports
     * notify the delegate once.
     */
    private boolean changeState(TKDownloadTaskState state) {
        if (_state != state) {
            _state = state;
            return true;
        }

        return false;
    }

    public void Start() {

        _downloader.Start();
    }

    /**
     * The downloader only acts while a request is in flight, and then reports OnDownloaderPaused
     * itself. A Waiting task has no request, so it is paused and reported here.
     */
    public void Pause() {
        _downloader.Pause();


        // 如果是等待中就直接
        if (_state == TKDownloadTaskState.Waiting) {
            changeState(TKDownloadTaskState.Paused);
            _delegate.OnStateChanged(this);
        }
    }

    /**
     * The downloader deletes the partial file and zeroes its lengths, then calls
     * OnDownloaderCanceled, which reaches OnTaskCanceled.
     */
    public void Cancel() {
        _downloader.Cancel(false);
    }

    /**
     * Same reset of file and lengths, but the delegate hears nothing.
     */
    public void CancelWithoutNotification() {
        _downloader.Cancel(true);
    }

    /**
     * Drops the request without flushing buffered bytes, changing state or notifying anyone.
     */
    public void Stop() {
        _downloader.Stop();
    }

    public boolean getIsReadingData() {
        return _state == TKDownloadTaskState.Downloading;
    }

    public boolean getIsDownloading() {
        return _state == TKDownloadTaskState.Connecting || _state == TKDownloadTaskState.Downloading;
    }

    /**
     * Failed, Paused and the finished states are excluded, so only queued or active tasks count as
     * pausable.
     */
    public boolean getCanPause() {
        return _state == TKDownloadTaskState.Waiting || _state == TKDownloadTaskState.Connecting || _state == TKDownloadTaskState.Downloading;
    }

    /**
     * No delegate notification, so the caller must refresh any display itself.
     */
    public void setWaiting() {
        changeState(TKDownloadTaskState.Waiting);
    }


    public void OnDownloaderFailed(String msg) {
        if (changeState(TKDownloadTaskState.Failed)) {
            _delegate.OnStateChanged(this);
        }
    }


    public void OnDownloaderConnecting() {
        if (changeState(TKDownloadTaskState.Connecting)) {
            _delegate.OnStateChanged(this);
        }
    }


    public void OnDownloaderPaused() {
        if (changeState(TKDownloadTaskState.Paused)) {
            _delegate.OnStateChanged(this);
        }
    }


    public void OnDownloaderCompleted() {

        if (changeState(TKDownloadTaskState.Complete)) {
            _delegate.OnStateChanged(this);
        }
    }


    /**
     * The state is left unchanged; the delegate decides what to do with a cancelled task.
     */
    public void OnDownloaderCanceled() {
        _delegate.OnTaskCanceled(this);
    }


    /**
     * Fires once the response headers have been read and the total length is known.
     */
    public void OnResponseCompleted() {
        if (changeState(TKDownloadTaskState.Downloading)) {
            _delegate.OnStateChanged(this);
        }

    }


    /**
     * Requires the user object to be a TKAppInfo. Name and Id are joined with no separator, e.g.
     * Name "Game" and Id 42 give ".../sanguo/Download/Game42.apk".
     */
    public String GetLocalApkFilePath() {
        return Environment.getExternalStorageDirectory().toString() + "/sanguo/Download/" + ((TKAppInfo) getUserObject()).Name + ((TKAppInfo) getUserObject()).Id + ".apk";
    }

    /**
     * mkdir creates a single level, so the sanguo root must exist before Download and Icon are
     * made inside it. Any exception is swallowed.
     */
    public void creatFolder() {
        try {
            File rootDir = new File(Environment.getExternalStorageDirectory().toString() + "/sanguo/");
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }

            File downloadDir = new File(Environment.getExternalStorageDirectory().toString() + "/sanguo/Download");
            File iconDir = new File(Environment.getExternalStorageDirectory().toString() + "/sanguo/Icon");

            if (!downloadDir.exists()) {

                downloadDir.mkdir();
            }

            if (!iconDir.exists()) {

                iconDir.mkdir();
            }

        } catch (Exception e) {

        }
    }

}
