/*
 * Stand-in for com.lidroid.xutils.HttpUtils of xUtils 2 (no registry serves xUtils 2, and the real
 * one is built on Apache HttpClient, which current Android lacks). Sends GET or form POST requests
 * with HttpURLConnection on a small background pool; the RequestCallBack runs on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    /** @param connTimeout connect and read timeout in ms */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** A request without parameters: the URL already carries any query. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** params may be null; a POST sends its body fields form-encoded, query fields go on the URL. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, timeout);
        POOL.execute(handler);
        return handler;
    }
}
