/*
 * Stand-in for com.lidroid.xutils.http.client.HttpRequest of xUtils 2 (no registry serves xUtils 2).
 * The app only uses its nested HttpMethod enum to pick GET or POST in HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
