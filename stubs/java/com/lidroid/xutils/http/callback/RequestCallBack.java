/*
 * Stand-in for com.lidroid.xutils.http.callback.RequestCallBack of xUtils 2 (no registry serves
 * xUtils 2). HttpUtils calls these on the main thread: onStart before the request, then either
 * onSuccess (2xx reply) or onFailure (I/O error or other status), unless the request was cancelled.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Progress hook; the app's overrides are empty and this stand-in reports no progress. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
