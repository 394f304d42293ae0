/*
 * Async test request that takes a parameter map and gives back a String through the callback.
 */
package com.dorrorel.im.ifs;

import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public interface ITest {
    void getTest(DataCallBack<String> callBack, Map<String, String> param);
}
