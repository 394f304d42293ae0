/*
 * Wraps one AMapLocationClient for a single location fix. The constructor configures and starts
 * it, and results go only to the listener passed in. stopLocation shuts it down for good, since
 * nothing here restarts it.
 */
package com.dorrorel.im.friend;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：创建即开始单次定位（带地址），结果交给传入的监听
 */
public class MapLocation {

    private AMapLocationClient locationClient;

    public MapLocation(Context context, AMapLocationListener listener) {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix, then the client stops requesting.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    /**
     * 停止定位并释放定位客户端
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Cleared so that a second stopLocation call does nothing.
            locationClient = null;
        }
    }
}
