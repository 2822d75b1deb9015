package dalmeno.download.newdownload;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TKAsyncHttpDownloader{

    /**
     * @param delegate 委托类型
     */
    public TKAsyncHttpDownloader delegate(Delegate delegate){
        this._delegate = delegate;
        return this;
    }

    /**
     * @param url 要下载的地址
     */
    public TKAsyncHttpDownloader url(String url){
        this._url = url;
        return this;
    }

    /**
     * @param startPosition 设置数据开始下载的数据位置，默认从头开始
     */
    public TKAsyncHttpDownloader startPosition(long startPosition){
        this._startFrom = startPosition;
        return this;
    }

    /**
     * Requests the bytes from the start position to the end. For example, a start of 5000 sends
     * "bytes=5000-". The request runs on an OkHttp background thread. Connect timeout is 10
     * seconds and read timeout is 20 seconds.
     */
    public TKAsyncHttpDownloader begin(){

        _httpClient =
        new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

        Request httpRequest =
        new Request.Builder().url(this._url).addHeader("RANGE", "bytes=" + this._startFrom + "-").build();

        _httpClientCall = _httpClient.newCall(httpRequest);

        _httpClientCall.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e){
                // Cancel clears the delegate, so callbacks that arrive after cancelling are
                // dropped. It is read once, since Cancel may clear it from another thread.
                Delegate delegate = _delegate;
                if ( delegate == null ){
                    return;
                }

                delegate.OnTKAsyncHttpFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                Delegate delegate = _delegate;
                if ( delegate == null ){
                    return;
                }

                if ( response.isSuccessful() == false ){
                    // A non-2xx status reports failure with a null exception, so delegates must
                    // accept null.
                    delegate.OnTKAsyncHttpFailed(null);
                }
                else{
                    delegate.OnTKAsyncHttpResponse(response);
                    // The whole body is read here on OkHttp's callback thread. This call returns
                    // only when the stream ends. OkHttp drops what onResponse throws, so a line
                    // lost mid-body is reported here as a failure.
                    try{
                        ReadResponseData(response);
                    }
                    catch ( IOException e ){
                        onFailure(call, e);
                    }
                }
            }
        });

        return this;
    }


    public void ReadResponseData(Response rs) throws IOException{

        InputStream inputStream = null;

        ResponseBody responseBody = rs.body();
        inputStream = responseBody.byteStream();
        int rcvCount = 0;
        while ( (rcvCount = inputStream.read(buffer)) > 0 ){
            Delegate delegate = _delegate;
            if ( delegate != null ){
                // The same buffer is reused for every chunk. Only the first dataSize bytes are
                // valid, and the delegate must copy them before returning.
                delegate.OnTKAsyncHttpData(buffer, rcvCount);
            }

        }

        inputStream.close();

        Delegate delegate = _delegate;
        if ( delegate != null ){
            // This runs only if the stream reached its end without an IOException.
            delegate.OnTKAsyncHttpComplete();
        }
    }

    /**
     * 取消下载
     */
    public void Cancel(){
        // The delegate is cleared first so that no callback fires while the call is being
        // cancelled. Must be called after begin().
        _delegate = null;
        _httpClientCall.cancel();
    }

    //= == =================== 代理 =============================
    public interface Delegate{

        /**
         * 收到Response后执行的代理
         *
         * @param response 响应
         */
        public void OnTKAsyncHttpResponse(final Response response);

        /**
         * 失败后执行的事件
         *
         * @param e 异常
         */
        public void OnTKAsyncHttpFailed(final Exception e);

        /**
         * 数据传输完成后执行的事件
         */
        public void OnTKAsyncHttpComplete();

        /**
         * 读取数据
         *
         * @param data 字节数据
         * @param dataSize 数据大小
         */
        public void OnTKAsyncHttpData(final byte[] data, int dataSize);

    }

    private Delegate _delegate;

    private String _url;

    private OkHttpClient _httpClient;

    private Call _httpClientCall;

    private long _startFrom = 0;

    private byte[] buffer = new byte[10240];

}
