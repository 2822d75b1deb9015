/*
 * Wraps a supplied OkHttp client after adding a network interceptor that logs at error level
 * before and after each request it proceeds with. Callers then reach that client through the
 * getter rather than through this object.
 */
package com.dalmeno.newsapp.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class CoreOkHttp extends OkHttpClient {

    private OkHttpClient mOkHttpClient;

    public CoreOkHttp(OkHttpClient client) {
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.e("TAG","intercept start");
                // The request passes through unchanged, so the interceptor only brackets it with
                // log lines.
                Response response = chain.proceed(chain.request());
                Log.e("TAG","end");
                return response;
            }
        });

        mOkHttpClient = client;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
