package com.dorrorel.im.global;

import com.dorrorel.im.tools.ImUtils;

public class AppConstant {
    //应用程序USER
    public static String BASE_URL = "http://www.matchapp.example/AppServer";
    public static String APP_USER = "app_im_user";
    public static String APP_FRIST_RUN = "app_frist_run";

    //更新位置
    public static String APP_VERSION = "http://www.matchapp.example/sp/version.txt?t=";
    public static String APK_UPDATE_URL = "http://www.matchapp.example/sp/match.apk";
    public static String APK_UPDATE_MSG = " 默契已更新， 是否现在更新？";
    public static String APK_SAVE_PATH = "/sdcard/Match/";
    public static String APK_SAVE_NAME = APK_SAVE_PATH + "match" + ImUtils.ranNumber(8) + ".apk";

    //平台服务器接口
    public static String API_URL =  BASE_URL + "/AppServer.aspx";
    //图片地址
    public static  String IMAGE_URL = BASE_URL + "/";
}
