/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo of xUtils 2 (no registry serves xUtils 2).
 * Carries the reply of a successful request to RequestCallBack.onSuccess: the HTTP status and the
 * body as text (never null, "" when empty).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final int statusCode;
    public T result;

    ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
