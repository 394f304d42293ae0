/*
 * Contract for reading the local version and for getting the server version later through a
 * callback.
 */
package com.dorrorel.im.ifs;

import com.lidroid.xutils.http.callback.DataCallBack;

public interface IAutoUpdate {
    void getServerVersion(DataCallBack<String> callBack);

    String getLocakVersion();
}
