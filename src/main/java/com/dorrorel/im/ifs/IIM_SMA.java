/*
 * Async fetch of one IM_SMA, built from a parameter map and delivered through the callback.
 */
package com.dorrorel.im.ifs;

import com.dorrorel.im.model.IM_SMA;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public interface IIM_SMA {
    void get(DataCallBack<IM_SMA> callBack, Map<String, String> param);
}
