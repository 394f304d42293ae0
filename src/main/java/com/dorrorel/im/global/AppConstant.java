/*
 * Builds the app's server URLs, local-storage keys and update-download paths as static values,
 * each server URL either passing through host() or derived from BASE_URL, so one system property
 * can redirect them all.
 */
package com.dorrorel.im.global;

import com.dorrorel.im.tools.ImUtils;

/**
 * Static fields initialize in textual order, so SERVER, declared above the fields that call
 * host(), is set before they use it; API_URL and IMAGE_URL copy BASE_URL's value once at load and
 * do not follow later reassignment of it.
 */
public class AppConstant {
    //服务器地址设置(系统属性 dorrorel.server, 如 http://127.0.0.1:18080), 未设置时用下面写明的地址
    public static final String SERVER = System.getProperty("dorrorel.server");

    //设置了 SERVER 时把地址的 scheme+host 换成 SERVER, 否则原样返回
    public static String host(String url) {
        if (SERVER == null || SERVER.length() == 0) return url;
        int i = url.indexOf('/', url.indexOf("//") + 2);
        return SERVER + (i < 0 ? "" : url.substring(i));
    }

    //应用程序USER
    public static String BASE_URL = host("http://www.matchapp.example/AppServer");
    public static String APP_USER = "app_im_user";
    public static String APP_FRIST_RUN = "app_frist_run";

    //更新位置
    public static String APP_VERSION = host("http://www.matchapp.example/sp/version.txt?t=");
    public static String APK_UPDATE_URL = host("http://www.matchapp.example/sp/match.apk");
    public static String APK_UPDATE_MSG = " 默契已更新， 是否现在更新？";
    public static String APK_SAVE_PATH = "/sdcard/Match/";
    /**
     * Evaluated once at class load, so the file name stays the same for the whole process.
     */
    public static String APK_SAVE_NAME = APK_SAVE_PATH + "match" + ImUtils.ranNumber(8) + ".apk";

    //平台服务器接口
    public static String API_URL =  BASE_URL + "/AppServer.aspx";
    //图片地址
    public static  String IMAGE_URL = BASE_URL + "/";
}
