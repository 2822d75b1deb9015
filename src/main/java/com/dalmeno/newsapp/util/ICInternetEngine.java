/*
 * Sends every API call as an asynchronous POST through one shared OkHttpClient and turns the JSON
 * reply into a success or an error callback on the main thread. getIntance builds the single
 * engine lazily. post builds a multipart body when files are given and a url-encoded form
 * otherwise. It appends "/api/" and the method name to the base URL, which it reads from
 * preferences on each call, and then enqueues the request. The reply text is read and the response
 * closed on OkHttp's worker thread, then parsed on the main looper. There a "code" of 0 goes to
 * onResult, and anything else, including text that is not JSON, goes to onError.
 */
package com.dalmeno.newsapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmeno.newsapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络引擎: the HTTP engine under DataHub, one OkHttpClient for the whole process.
 * Every call is a POST of form fields to {server_url}/api/{method}; the reply is
 * {"code":0,"data":...} on success, or {"code":<not 0>,"msg":"<reason>"} on failure.
 * Results are handed over on the main thread.
 */
public class ICInternetEngine {

    /**
     * Both methods are called on the main looper, through the Handler that post creates, never on
     * OkHttp's worker thread.
     */
    public interface EngineCallback {
        void onResult(JSONObject obj);
        void onError(String msg);
    }

    /**
     * Created on the first getIntance call and kept for the life of the process.
     */
    private static ICInternetEngine instance;

    /**
     * A single client serves all calls, so every request shares its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client;

    private ICInternetEngine() {
        client = new OkHttpClient();
    }

    /**
     * Synchronized, so two threads asking at the same moment still get the same instance.
     */
    public static synchronized ICInternetEngine getIntance(Context context) {
        if (instance == null) {
            instance = new ICInternetEngine();
        }
        return instance;
    }

    /**
     * The server's base URL, without a trailing slash: SharedPreferences "setting", key "server_url",
     * by default R.string.server_url (the stand-in on this machine).
     */
    public static String getServerUrl(Context context) {
        // Read again on every post, so a changed "server_url" takes effect on the next call
        // without rebuilding the engine, as the tests rely on.
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.server_url));
    }

    /**
     * Posts the fields to the method; the files, if any, go as multipart parts named by their keys.
     */
    public void post(Context context, String method, Map<String, String> fields, Map<String, File> files, final EngineCallback callback) {
        RequestBody body;
        // A null or empty files map selects the url-encoded form body; only a non-empty map
        // switches to multipart.
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // fields is iterated in both branches, so it must not be null, and a null value is
            // sent as an empty string rather than being dropped.
            for (Map.Entry<String, String> e : fields.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (Map.Entry<String, File> f : files.entrySet()) {
                // Each file part carries the file's own name as its filename and is sent as
                // application/octet-stream, whatever the file's real type.
                builder.addFormDataPart(f.getKey(), f.getValue().getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                builder.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = builder.build();
        }
        Request request = new Request.Builder().url(getServerUrl(context) + "/api/" + method).post(body).build();
        // Created on the calling thread and captured by the callback, so results are posted to the
        // UI thread whichever worker OkHttp runs the call on.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException, such as a refused connection or a timeout, reaches the caller
                // as the same fixed message, without the exception's detail.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and the status captured before close(), on the worker thread,
                // so the main thread does no I/O and the connection is released. The HTTP status
                // itself is never checked.
                final String text = response.body() == null ? "" : response.body().string();
                final int status = response.code();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(text);
                        } catch (JSONException e) {
                            // A reply that is not JSON, such as an empty body or an HTML error
                            // page, becomes an error naming the HTTP status; a 502 gives
                            // "服务器错误(502)".
                            callback.onError("服务器错误(" + status + ")");
                            return;
                        }
                        // A missing or non-numeric "code" reads as -1, so only an explicit 0
                        // counts as success, even when the HTTP status is an error.
                        if (obj.optInt("code", -1) == 0) {
                            callback.onResult(obj);
                        } else {
                            // The server's own "msg" is passed through when present, which is how
                            // screens can show the server's reason; otherwise the status-based
                            // message is used.
                            callback.onError(obj.optString("msg", "服务器错误(" + status + ")"));
                        }
                    }
                });
            }
        });
    }
}
