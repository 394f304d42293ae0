/*
 * Generic async access that either posts a parameter map or fetches a URL, and hands back the
 * response string through the callback.
 */
package com.dorrorel.im.ifs;

import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public interface IData {
    void postData(DataCallBack<String> callBack, Map<String, String> param);

    void getUrl(DataCallBack<String> callBack, String url);
}
