/*
 * Application subclass that runs once per process. It publishes itself as a static instance,
 * restores the logged-in user saved by PrefsUtil, then initialises the HTTP helper, RongIM,
 * RongAppContext and ShareSDK. It also owns a lazily built Volley queue and the new APK file name
 * that UpdateManager reads when it starts a download.
 */
package com.dorrorel.im.global;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.PrefsUtil;
import com.lidroid.xutils.util.HttpParams;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;
import io.rong.imkit.RongIM;

/**
 * 应用程序入口：初始化网络地址、融云和分享
 */
public class App extends Application {
    private static App instance;
    private RequestQueue requestQueue;
    private String newApkName;
    private boolean download;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls, so anything invoked during initialisation can already reach
        // App.getInstance().
        instance = this;
        // 进程重启后直接回到主界面时，当前用户从本地恢复
        GlobalItem.imUsers = (IM_Users) new PrefsUtil(this, "config").getObject("user_info");
        HttpParams.get().initHttp(this, AppConstant.BASE_URL);
        RongIM.init(this);
        RongAppContext.init(this);
        ShareSDK.initSDK(this);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built and started on the first request only; later calls reuse it.
        if (requestQueue == null) {
            // 不经过 Volley.newRequestQueue：它引用的 Apache HttpClient 已不在系统中
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    public String getNewApkName() {
        return newApkName;
    }

    public void setNewApkName(String newApkName) {
        this.newApkName = newApkName;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
