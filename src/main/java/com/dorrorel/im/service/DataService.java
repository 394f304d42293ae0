/*
 * Thin wrapper over xdao: postData sends a parameter map to AppServer.aspx through PostStr, and
 * getUrl fetches whatever URL it is given; both report only through the String callback.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.IData;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public class DataService extends BaseService implements IData {
	public DataService(Context context) {
		super(context);
		this.context = context;
	}

	public void postData(DataCallBack<String> callback, Map<String, String> param) {
		xdao.PostStr("AppServer.aspx", callback, param);
	}
	public void getUrl(DataCallBack<String> callback, String url) {
		xdao.GetUrl(url, callback);
	}
}
