/*
 * Turns an OkHttp response into whatever value type the implementer picks.
 */
package com.dalmeno.newsapp.http;

import okhttp3.Response;

/**
 * 对okHttp请求得到的response结果进行处理
 * 外界可以通过获取到的response, 自己选择需要的数据类型
 */

public interface Parser<T> {
    T parse(Response response);
}
