/*
 * Stand-in for com.lidroid.xutils.exception.HttpException of xUtils 2 (no registry serves xUtils 2).
 * The app only receives it in RequestCallBack.onFailure and calls toString() on it.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** A reply with a non-2xx status; the message names the status and its reason. */
    public HttpException(int statusCode, String reason) {
        super(statusCode + " " + reason);
    }

    /** An I/O error while sending or reading. */
    public HttpException(Throwable cause) {
        super(cause);
    }
}
