/*
 * Downloads one URL into the file at savePath and can resume. Start opens the file as a
 * RandomAccessFile at downloadedLength and asks TKAsyncHttpDownloader to begin from that byte. The
 * response headers set the total length, data chunks collect in a buffer that is written out once
 * it passes 16 KB, and completion compares the bytes written with the total. Only written bytes
 * count toward downloadedLength, so progress and the resume point advance in steps of one flush.
 * Every event is relayed to the Delegate, which must be set before Start.
 */
package dalmeno.download.newdownload;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import okhttp3.Headers;
import okhttp3.Response;

public class TKDownloader implements TKAsyncHttpDownloader.Delegate {

    private RandomAccessFile saveFileStream;
    private long totalFileLength;
    private long downloadedLength;
    private TKAsyncHttpDownloader httpDownloader;
    private String fileUrl;
    private String savePath;
    private File saveFile;

    public TKDownloader(String fileUrl, String savePath, long totalFileLength, long downloadedLength) {
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.totalFileLength = totalFileLength;
        this.downloadedLength = downloadedLength;
    }

    interface Delegate {
        void OnDownloaderFailed(String msg);

        void OnDownloaderConnecting();

        void OnDownloaderPaused();

        void OnDownloaderCompleted();

        void OnDownloaderCanceled();

        void OnResponseCompleted();
    }

    private TKDownloader.Delegate _delegate;

    public TKDownloader delegate(TKDownloader.Delegate delegate) {
        _delegate = delegate;
        return this;
    }

    /**
     * 获取需要下载的文件的总长度
     */
    public long getTotalLength() {
        return totalFileLength;
    }

    /**
     * 获取已经下载完成的文件长度
     */
    public long getDownloadedLength() {
        return downloadedLength;
    }

    /**
     * 获取需要下载的文件的完成百分比
     */
    public float getCompletedPercent() {
        // Long division truncates before the float conversion: 999 of 1000 bytes gives 99,
        // returned as 99.0.
        if (totalFileLength == 0) return 0.f;
        return downloadedLength * 100 / totalFileLength;
    }

    public void Start() {
        // A non-null httpDownloader marks a request in flight, so a second Start does nothing
        // until Pause, Stop, Cancel, failure or completion clears it.
        if (this.httpDownloader != null) {
            return;
        }

        if (checkSaveFile() == false) {
            return;
        }

        // Bytes left unflushed by Stop or a failure lie past downloadedLength, where the new
        // request starts, so they are dropped and fetched again.
        buffer.clear();
        TKAsyncHttpDownloader downloader = new TKAsyncHttpDownloader();
        // Resumes at the first byte not yet on disk. With 32768 bytes saved, the request starts at
        // offset 32768.
        downloader.url(fileUrl).delegate(this).startPosition(downloadedLength);
        _delegate.OnDownloaderConnecting();
        downloader.begin();
        this.httpDownloader = downloader;
    }


    /**
     * Flushes buffered bytes before reporting, so the next Start resumes right after them. Does
     * nothing when idle.
     */
    public void Pause() {
        if (this.httpDownloader != null) {
            this.httpDownloader.Cancel();
            this.httpDownloader = null;
            flushData(false);
            _delegate.OnDownloaderPaused();
        }
    }

    /**
     * reset runs even with no active request, so the partial file is always deleted. Errors from
     * it are ignored.
     */
    public void Cancel(boolean withoutNotification) {
        if (this.httpDownloader != null) {
            this.httpDownloader.Cancel();
            this.httpDownloader = null;
        }
        try {
            reset();
        } catch (Exception e) {

        }
        if (withoutNotification == false) {
            _delegate.OnDownloaderCanceled();
        }
    }


    public void Stop() {
        if (this.httpDownloader != null) {
            this.httpDownloader.Cancel();
            this.httpDownloader = null;
        }
    }

    /**
     * Zeroing totalFileLength makes the next response read Content-Length again.
     */
    public void reset() throws IOException {
        if (saveFileStream != null) {
            saveFileStream.close();
            saveFileStream = null;
        }
        if (saveFile != null) {
            saveFile.delete();
            saveFile = null;
        }
        downloadedLength = 0;
        totalFileLength = 0;
    }

    /**
     * Reuses an open stream when there is one. A stream is reopened only when saveFile was
     * rebuilt. The seek places writes at the resume point. On failure Start returns without making
     * a request.
     */
    private boolean checkSaveFile() {
        try {
            if (saveFile == null) {
                saveFile = new File(this.savePath);
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }

                if (saveFileStream != null) {
                    saveFileStream.close();
                    saveFileStream = null;
                }
            }

            if (saveFileStream == null) {
                saveFileStream = new RandomAccessFile(saveFile, "rw");
            }

            if (downloadedLength > 0) {
                saveFileStream.seek(downloadedLength);
            }

            return true;
        } catch (IOException e) {
            _delegate.OnDownloaderFailed("无法保存文件");
            return false;
        }
    }

    /**
     * Writes happen once the buffer holds more than 16 KB. The buffer is twice that size, leaving
     * room for the chunk that crosses the threshold.
     */
    private int bufferSize = 16 * 1024;
    private ByteBuffer buffer = ByteBuffer.allocate(bufferSize * 2);

    /**
     * Writes bytes 0 to position and counts them as downloaded. The finally clears the buffer so
     * no byte is written twice, and on a write error the buffered bytes are dropped.
     */
    private void flushData(boolean closeStream) {
        try {
            int length = buffer.position();
            saveFileStream.write(buffer.array(), 0, length);
            downloadedLength += length;
            if (closeStream == true) {
                saveFileStream.close();
                saveFileStream = null;
            }
        } catch (Exception e) {
            _delegate.OnDownloaderFailed("无法写入文件");
            if (httpDownloader != null) {
                httpDownloader.Cancel();
                httpDownloader = null;
            }
        } finally {
            buffer.clear();
        }
    }

    @Override
    public void OnTKAsyncHttpResponse(Response response) {


            Headers headers = response.headers();
            // A nonzero total, from the constructor or an earlier response, is kept and the header
            // is not read.
            if (0 == totalFileLength) {

                if (headers.names().contains("Content-Length")) {
                    totalFileLength = Long.parseLong(headers.get("Content-Length"));//获取总长度

                    _delegate.OnResponseCompleted();
                } else {

                    _delegate.OnDownloaderFailed("无法获取文件长度");
                }
            } else {
                _delegate.OnResponseCompleted();
            }

    }


    @Override
    public void OnTKAsyncHttpData(byte[] data, int len) {
        Log.d("TKDowload", "OnTKAsyncHttpData " + len);
        buffer.put(data, 0, len);
        // Strict greater-than means, for example, that 8192-byte chunks flush on the third chunk,
        // at 24576 bytes, not at exactly 16384.
        if (buffer.position() > bufferSize) {
            flushData(false);
        }
    }


    @Override
    public void OnTKAsyncHttpFailed(Exception e) {
        // Buffered bytes are not written here; Start clears them before the next request.
        if (this.httpDownloader != null) {
            this.httpDownloader.Cancel();
            this.httpDownloader = null;
        }
        _delegate.OnDownloaderFailed(e != null ? e.getMessage() : "");
    }


    @Override
    public void OnTKAsyncHttpComplete() {
        // Closes the stream after the last write, then checks the length. For example, 980 bytes
        // written of 1000 deletes the file, zeroes both lengths and reports failure.
        flushData(true);
        if (this.httpDownloader != null) {
            this.httpDownloader.Cancel();
            this.httpDownloader = null;
        }
        if (downloadedLength != totalFileLength) {
            try {
                reset();
            } catch (Exception e) {
                Log.d("TKDownload", "重置下载失败 " + e.getMessage());
            }
            _delegate.OnDownloaderFailed("无法获取完整文件");
        } else {

            _delegate.OnDownloaderCompleted();
        }
    }
}
