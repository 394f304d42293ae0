/*
 * Holds one static Gson instance and a default server-failure message shared by presenter
 * subclasses.
 */
package com.dorrorel.im.base;

import com.google.gson.Gson;

public abstract class BasePresenter {
    public static Gson mGson = new Gson();
    public static String SERVERFAILEDMSG = "服务器开小差,请稍后重试";

}
